/*
 * Fixed list of up to 256 field names, each with an optional display length; extra adds are
 * dropped silently and out-of-range reads return null or 0.
 */
package QueryAPI500;

public class FieldSet
{
	private String[] fields_ = new String[ 256 ];
	private int[] displayLengths_ = new int[ 256 ];
	private int nCount_;

	public void initFieldSet()
	{
		int i = 0;
		nCount_ = 0;

		while( i < 256 ) {
			fields_[ i ] = null;
			displayLengths_[ i ] = 0;
			++i;
		}
	}

	public int getCount()
	{
		return nCount_;
	}

	public void add( String f )
	{
		if( nCount_ >= 256 ) return;

		// A plain add leaves this slot's display length at 0, since initFieldSet or construction
		// zeroed it.
		fields_[ nCount_++ ] = f;
	}

	public void addWithDisplay( String s, int d )
	{
		if( nCount_ >= 256 ) return;

		fields_[ nCount_ ] = s;
		displayLengths_[ nCount_ ] = d;
		++nCount_;
	}

	public String get( int idx )
	{
		if( idx < 0 || idx >= nCount_ ) return null;

		return fields_[ idx ];
	}

	public int getDisplay( int idx )
	{
		if( idx < 0 || idx >= nCount_ ) return 0;

		return displayLengths_[ idx ];
	}
}
