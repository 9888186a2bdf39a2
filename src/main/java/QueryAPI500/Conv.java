/*
 * Converts ints and shorts to and from big-endian (network byte order) byte arrays, most
 * significant byte first. Decode.read4 uses bytesToInt.
 */
package QueryAPI500;

public class Conv {
    
  ////////////////////////////////////////////////////////////
  // internal methods
  ////////////////////////////////////////////////////////////
    
    static byte[] intToBytes(int value) {
        byte[] bytes = new byte[4];
        
        // For example, 0x01020304 gives the bytes 0x01, 0x02, 0x03, 0x04.
        bytes[0] = (byte)((value >>> 24) & 0x000000FF);
        bytes[1] = (byte)((value >>> 16) & 0x000000FF);
        bytes[2] = (byte)((value >>> 8) & 0x000000FF);
        bytes[3] = (byte)((value) & 0x000000FF);
        
        return bytes;
    }
    
    static byte[] shortToBytes(short value) {
        byte[] bytes = new byte[2];
        
        bytes[0] = (byte)((value >>> 8) & 0x000000FF);
        bytes[1] = (byte)((value) & 0x000000FF);
        
        
        return bytes;
    }
    
    static int bytesToInt(byte[] bytes)
    {
        // Masking each byte with 0xFF stops sign extension, so byte 0xFF adds 255 rather than -1.
        // Only the first four bytes are read.
        return ((bytes[0] & 0x000000FF) << 24) |
               ((bytes[1] & 0x000000FF) << 16) |
               ((bytes[2] & 0x000000FF) << 8) | (bytes[3] & 0x000000FF);
    }
    
    static short BytesToShort(byte[] bytes)
    {
        // The cast keeps the low 16 bits, so bytes 0xFF, 0xFE give 0xFFFE, which is (short)-2.
        return (short)(((bytes[0] & 0x000000FF) << 8) | (bytes[1] & 0x000000FF));
    }

    
}
