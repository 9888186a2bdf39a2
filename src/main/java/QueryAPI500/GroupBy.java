/*
 * Holds a group-by field name with a count and an owned SortField; init resets all three, and
 * hasField reports whether set has been given a non-null field.
 */
package QueryAPI500;

public class GroupBy
{
	String sField_;
	int nCount_;
	SortField sortField_ = new SortField();

	public GroupBy()
	{
		this.init();
	}

	public void init()
	{
		sortField_.initSortField();
		sField_ = null;
		nCount_ = 0;
	}

	public boolean hasField()
	{
		if( sField_ != null ) return true;

		return false;
	}

	public void set( String f, int n )
	{
		sField_ = f;
		nCount_ = n;
	}

	public String getField()
	{
		return sField_;
	}

	public int getCount()
	{
		return nCount_;
	}

	public SortField getSortField()
	{
		return sortField_;
	}
}
