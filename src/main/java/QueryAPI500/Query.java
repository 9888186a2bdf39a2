/*
 * Collects the parts of a search request: collection, prefix, filter and authority query strings,
 * plus field and query pairs for categories up to Const.MAX_CATEGORY_QUERY_NUM. Each setter and
 * addCategoryQuery also raises the hasQuery flag, which stays up until init() runs, so a caller
 * can tell whether anything was set at all. The has...Query methods instead test their own string
 * for null.
 */
package QueryAPI500;

public class Query {
	private String sCollectionQuery_;
	private String sPrefixQuery_;
	private String sFilterQuery_;
	private String sAuthorityQuery_;
	private String sAuthTargetField_;
	private String sAuthCollection_;
	private String sAuthReferField_;
	private String[] sCategoryQueryField_;
	private String[] sCategoryQuery_;
	private int nCategoryQueryCount_;
	private int nJoinOperator_;
	private boolean bHasQuery_;
	
	public Query() {
		init();
	}
	
	public void init() {
		sCollectionQuery_ = null;
		sPrefixQuery_ = null;
		sFilterQuery_ = null;
		sAuthorityQuery_ = null;
		sAuthTargetField_ = null;
		sAuthCollection_ = null;
		sAuthReferField_ = null;
		resetCategoryQuery();
		// The join operator defaults to 1, and only setPrefixQuery changes it.
		nJoinOperator_ = 1;
		bHasQuery_ = false;
	}
	
	public boolean hasQuery() {
		return bHasQuery_;
	}
	
	public boolean hasCollectionQuery() {
		if (sCollectionQuery_ != null)
			return true;
		else
			return false;
	}
	
	/**
	 * Passing null still marks the query as set, so hasQuery() can be true while
	 * hasCollectionQuery() is false.
	 */
	public void setCollectionQuery(String sQuery) {
		sCollectionQuery_ = sQuery;
		
		if (bHasQuery_ == false)
			bHasQuery_ = true;
	}
	
	public String getCollectionQuery() {
		return sCollectionQuery_;
	}
	
	public boolean hasPrefixQuery() {
		if (sPrefixQuery_ != null)
			return true;
		else
			return false;
    }
    
    public void setPrefixQuery(String sQuery, int nJoinOperator) {
        sPrefixQuery_ = sQuery;
        nJoinOperator_ = nJoinOperator;

        if (bHasQuery_ == false)
            bHasQuery_ = true;
    }
	
	public String getPrefixQuery() {
		return sPrefixQuery_;
	}
	
	public int getJoinOperator() {
		return nJoinOperator_;
	}
	
	public boolean hasFilterQuery() {
		if (sFilterQuery_ != null)
			return true;
		else
			return false;
	}
	
	public void setFilterQuery(String sQuery) {
		sFilterQuery_ = sQuery;
		
		if (bHasQuery_ == false)
			bHasQuery_ = true;
	}
	
	public String getFilterQuery() {
		return sFilterQuery_;
	}
	
	public boolean hasAuthorityQuery() {
		if (sAuthorityQuery_ != null)
			return true;
		else
			return false;
	}
	
	public void setAuthorityQuery(String sTargetField, String sCollection, String sReferField, String sQuery) {
		sAuthorityQuery_ = sQuery;
		
		if (bHasQuery_ == false)
			bHasQuery_ = true;

		sAuthTargetField_ = sTargetField;
		sAuthCollection_ = sCollection;
		sAuthReferField_ = sReferField;
	}
	
	public String getAuthorityQuery() {
		return sAuthorityQuery_;
	}
	
	public String getAuthTargetField() {
		return sAuthTargetField_;
	}
	
	public String getAuthCollection() {
		return sAuthCollection_;
	}
	
	public String getAuthReferField() {
		return sAuthReferField_;
	}
	
	public int getCategoryQueryCount() {
		return nCategoryQueryCount_;
	}
	
	/**
	 * Allocates fresh arrays rather than clearing the old ones, so every category pair is dropped.
	 */
	public void resetCategoryQuery() {
	    sCategoryQueryField_ = new String[Const.MAX_CATEGORY_QUERY_NUM];

	    sCategoryQuery_ = new String[Const.MAX_CATEGORY_QUERY_NUM];

	    nCategoryQueryCount_ = 0;
	}
	
	/**
	 * Field and query are stored at the same index in the two arrays; callers must keep the count
	 * below Const.MAX_CATEGORY_QUERY_NUM, since one more add throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void addCategoryQuery(String sField, String sQuery) {
	    sCategoryQueryField_[nCategoryQueryCount_] = sField;
	    sCategoryQuery_[nCategoryQueryCount_] = sQuery;
	    nCategoryQueryCount_++;

	    if (bHasQuery_ == false)
	        bHasQuery_ = true;
	}
	
	/**
	 * Indexes straight into the array: an index from the count up to the capacity gives null, and
	 * one outside the capacity throws.
	 */
	public String getCategoryQueryField(int nIndex) {
		return sCategoryQueryField_[nIndex];
	}
	
	public String getCategoryQuery(int nIndex) {
		return sCategoryQuery_[nIndex];
	}
}
