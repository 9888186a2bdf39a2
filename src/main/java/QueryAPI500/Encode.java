/*
 * Serializes values into a caller-supplied byte buffer at a running offset: strings become
 * null-terminated byte runs, ints take four bytes and single bytes take one. Call set first, and
 * setCharSet before appendString; getSize gives the number of bytes written so far.
 */
package QueryAPI500;

public class Encode
{
	public byte[] pBuffer_ = null;
	private int nOffset_ = 0;
	private String charset_;

	public void set( byte[] pBuffer )
	{
		pBuffer_ = pBuffer;
		nOffset_ = 0;
	}

	public void append( byte[] str, int nLength )
	{
		int i = 0;

		while( i < nLength ) {
			// Embedded zero bytes become spaces, so the only 0x00 in a run is the terminator; the
			// buffer must have room for nLength + 1 bytes.
			if( str[ i ] == 0x00 ) pBuffer_[ nOffset_++ ] = (byte)' ';   // 0x00 -> ' '(special space)
			else                   pBuffer_[ nOffset_++ ] = str[ i ];
			++i;
		}
		pBuffer_[ nOffset_++ ] = 0x00;                         // add '\0' terminator
	}

	public void setCharSet( String charset ){
		charset_ = charset;
	}

	public void appendString( String str ) throws Exception{
		if ( str == null ){
			append( null, 0 );
		}else{
			byte[] buffer;
			buffer = str.getBytes(charset_);
			append( buffer, buffer.length );
		}
	}

	public void append4( int value )
	{
		byte[] buffer;
		buffer = Conv.intToBytes( value );
		int i = 0;

		while( i < 4 ) {
			pBuffer_[ nOffset_++ ] = buffer[ i++ ];
		}
	}

	public void append1( byte value )
	{
		pBuffer_[ nOffset_++ ] = value;
	}

	public int getSize()
	{
		return nOffset_;
	}
}
