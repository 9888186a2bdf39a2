/*
 * Reads values one after another from a byte buffer given to set(): zero-terminated strings,
 * 4-byte big-endian ints and single bytes. Every read moves a shared offset forward, and getSize()
 * reports how many bytes have been read so far. readString decodes text with the charset from
 * setCharSet.
 */
package QueryAPI500;

public class Decode {
    public byte[] pBuffer_;
    private long nOffset_ = 0;
    private String charset_;
    
    public Decode() {
        pBuffer_ = null;
    }
    
    /**
     * Resets the offset to 0, so reading starts at the beginning of the new buffer.
     */
    public void set(byte[] pBuffer) {
        nOffset_ = 0;
        pBuffer_ = pBuffer;
    }
    
    public void setCharSet(String charset) {
        charset_ = charset;
    }
    

    
    /**
     * Scans forward to the next zero byte. A lone zero returns null and skips one byte. Otherwise
     * it copies the bytes before the terminator and moves past the terminator too; for example,
     * 'a','b',0 moves the offset forward by 3.
     */
    public byte[] read() {
        byte[] sStr = null;
        int nLen = 0;
        
        while (pBuffer_[(int)(nOffset_ + nLen)] != 0) {
            nLen++;
        }

        if (nLen == 0) {
            nOffset_++;
            return null;
        }
        
        sStr = new byte[nLen];
        
        for (int i = 0; i < nLen; i++) {
            sStr[i] = pBuffer_[(int)(nOffset_ + i)];
        }
        
        nOffset_ += nLen + 1;
        return sStr;
    }
    
    public String readString() throws Exception {
        byte[] sStr = read();
        // A string with no bytes before its terminator comes back as "" rather than null.
        if (sStr == null)
            return "";
        return new String(sStr, charset_);
    }
    
    public int read4() {
        byte[] buffer = new byte[4];
        
        // parsing for network byte order
        for (int i = 0; i < 4; i++) {
            buffer[i] = pBuffer_[(int)(nOffset_ + i)];
        }
        nOffset_ += 4;
        
        return Conv.bytesToInt(buffer);
    }
    
    public byte read1() {
        byte nVal = pBuffer_[(int)nOffset_];
        nOffset_ += 1;
        
        return nVal;
    }

    public int getSize() {
        return (int)nOffset_;
    }
}
