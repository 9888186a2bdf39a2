/*
 * Holds a start offset and a count for a result page; both are 0 until set.
 */
package QueryAPI500;

public class PageInfo
{
	private int nStart_;
	private int nCount_;

	public PageInfo()
	{
		this.init();
	}

	public void init()
	{
		nStart_ = 0;
		nCount_ = 0;
	}

	public void set( int s, int c )
	{
		nStart_ = s;
		nCount_ = c;
	}

	public int getStart()
	{
		return nStart_;
	}

	public int getCount()
	{
		return nCount_;
	}
}
