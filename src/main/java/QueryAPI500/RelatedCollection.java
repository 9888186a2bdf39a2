/*
 * Maps field names to merge field names for one collection id in two parallel arrays of 256 slots,
 * where slot i of each belongs together. Lookups scan the first nCount_ slots in order and stop at
 * the first equal field. A result total count is stored beside them.
 */
package QueryAPI500;

public class RelatedCollection {
	private String sId_;
	private String[] pFields_ = new String[256];
	private String[] pMergeFields_ = new String[256];
	private int nCount_;
	private int nResultTotalCount_;

	public RelatedCollection() {
		init(256);
	}
	
	/**
	 * Nulls only the slots in use, which is enough because addMergeField writes only below
	 * nCount_; the id and total count are reset as well.
	 */
	public void clear() {
		init(nCount_);
	}
	
	public void setId(String sCollectionId) {
		sId_ = sCollectionId;
	}
	
	public String getId() {
		return sId_;
	}
	
	/**
	 * A field already present keeps its first merge field; the new pair is dropped but the call
	 * still returns 0. A null field or a full table of 256 returns -1.
	 */
	public int addMergeField(String sField, String sMergeField) {
	    if (sField == null || nCount_ >= 256)
	        return -1;
	
	    if (getIndex(sField) < 0)
	    {
	        pFields_[nCount_] = sField;
	        pMergeFields_[nCount_] = sMergeField;
	        nCount_++;
	    }
	
	    return 0;		
	}
	
	public String getMergeField(String sField) {
	    int nIndex = 0;
	
	    if ((nIndex = getIndex(sField)) >= 0)
	        return pMergeFields_[nIndex];
	
	    return null;
	}
	
	public void setResultTotalCount(int nResultTotalCount) {
		nResultTotalCount_ = nResultTotalCount;
	}
	
	public int getResultTotalCount() {
		return nResultTotalCount_;
	}
	
	private void init(int nSize) {
	    int i;

	    sId_ = null;
	
	    for (i = 0; i < nSize; i++) {
	        pFields_[i] = null;
	        pMergeFields_[i] = null;
	    }
	
	    nCount_ = 0;
	    nResultTotalCount_ = 0;
	}
	
	/**
	 * Returns the slot of a field equal by compareTo, -1 for null and -2 when absent; the callers
	 * here only test for a value below zero.
	 */
	private int getIndex(String sField) {
	    int i;

	    if (sField == null)
	        return -1;
	
	    for (i = 0; i < nCount_; i++)
	        if (pFields_[i].compareTo(sField) == 0)
	            return i;
	
	    return -2;
	}
}
