/*
 * Keeps up to Const.MAX_QUERYSET_SIZE query strings in the order added, appended by add and read
 * back by index.
 */
package QueryAPI500;

public class QuerySet {
	private String []querys_ = new String[Const.MAX_QUERYSET_SIZE];
	private int nCount_;
	
	public QuerySet() {
		init();
	}
	
	public void init() {
	    int i;

	    nCount_ = 0;
	    for (i = 0; i < Const.MAX_QUERYSET_SIZE; i++)
	        querys_[i] = null;
	}
	
	/**
	 * Returns -1 for null, -2 when full and 0 once the string is stored.
	 */
	public int add(String sQuery) {
	    if (sQuery == null)
	        return -1;

	    if (nCount_ >= Const.MAX_QUERYSET_SIZE)
	        return -2;

	    querys_[nCount_++] = sQuery;
	    return 0;		
	}
	
	public int getCount() {
		return nCount_;
	}
	
	public String get(int nIndex) {
		if ((nIndex<0)||(nIndex>=nCount_))
			return null;
		
		return querys_[nIndex];
	}
}
