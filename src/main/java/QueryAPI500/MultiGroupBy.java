/*
 * Ordered list of up to Const.MAX_MULTIGROUPBY_FIELD_NUM group-by field names; extra adds are
 * dropped silently.
 */
package QueryAPI500;

public class MultiGroupBy
{
	private String[] fields_ = new String[ Const.MAX_MULTIGROUPBY_FIELD_NUM ];
	private int nCount_;

	public MultiGroupBy()
	{
		this.init();
	}

	public void init()
	{
		int i = 0;
		nCount_ = 0;

		while( i < Const.MAX_MULTIGROUPBY_FIELD_NUM ) {
			fields_[ i ] = null;
			++i;
		}
	}

	public void initFieldSet()
	{
		// Resets only the count; old references stay in the array, but getField's range check
		// hides them.
		nCount_ = 0;
	}

	public int getCount()
	{
		return nCount_;
	}

	public void add( String f )
	{
		if( nCount_ >= Const.MAX_MULTIGROUPBY_FIELD_NUM ) return;

		fields_[ nCount_++ ] = f;
	}

	public String getField( int idx )
	{
		if( idx < 0 || idx >= nCount_ ) return null;

		return fields_[ idx ];
	}
}
