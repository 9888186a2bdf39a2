/*
 * Stores up to 32 field/value string pairs in insertion order; add rejects nulls with -1 and a
 * full set with -2.
 */
package QueryAPI500;

public class MorphemeAnalysisResult
{
	private String[] fields_ = new String[ 32 ];
	private String[] values_ = new String[ 32 ];
	private int nFieldCount_;

	public MorphemeAnalysisResult()
	{
		this.init();
	}

	public void init()
	{
		int i = 0;
		nFieldCount_ = 0;

		while( i < 32 ) {
			fields_[ i ] = null;
			values_[ i ] = null;
			++i;
		}
	}

	public int add( String f, String v )
	{
		if( f == null || v == null ) return -1;

		if( nFieldCount_ >= 32 ) return -2;

		fields_[ nFieldCount_ ] = f;
		values_[ nFieldCount_ ] = v;
		nFieldCount_++;

		return 0;
	}

	public String get( String f )
	{
		int i = 0;
		while( i < nFieldCount_ ) {
			// Duplicate field names are kept and the first one added wins; f must be non-null once
			// any pair exists.
			if( fields_[ i ].compareTo( f ) == 0 ) {
				return values_[ i ];
			}
			i++;
		}

		return null;
	}
}
