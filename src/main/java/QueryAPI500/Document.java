/*
 * Represents one result document: uid, rank, a date string, weight, duplicate count, collection
 * and searcher ids, and a map from field name to value. init() resets every value and empties the
 * map, so an instance can be reused. The constructor creates the map before calling init() because
 * init() calls clear on it.
 */
package QueryAPI500;

import java.util.HashMap;

public class Document {

    private long nUid_;
    private long nRank_;
    private String strDate_;
    private int nWeight_;
    private HashMap fvmap_;
    private int nDuplicateDocumentCount_;
    private String collectionId_;
    private String searcherId_;
    
    public Document() {
        fvmap_ = new HashMap();
        init();
    }

    public void init()
    {
        nUid_ = 0;
        nRank_ = 0;
        strDate_ = null;
        nWeight_ = 0;
        nDuplicateDocumentCount_ = 0;
        searcherId_ = null;
        collectionId_ = null;
        fvmap_.clear();
    }

    /**
     * Sets the four core values together. Values not passed here keep what they held before.
     */
    public void setBasicProperties(long nUid, long nRank, String strDate, int nWeight)
    {
        nUid_ = nUid;
        nRank_ = nRank;
        strDate_ = strDate;
        nWeight_ = nWeight;
    }

    public long getUid() { return nUid_; }
    public long getRank() { return nRank_; }
    public String getDate() { return strDate_; }
    public int getWeight() { return nWeight_; }

    /**
     * Stores the pair only when both are non-null and then returns 0. Otherwise it returns -1 and
     * leaves the map unchanged. A repeated field name replaces the earlier value.
     */
    public int addFieldValue(String sField, String sValue)
    {
        if (sField != null && sValue != null)
        {
            fvmap_.put(sField, sValue);
            return 0;
        }
        
        return -1;
    }

    public String getFieldValue(String sField)
    {
         // Returns null for a field that was never added.
         return (String)fvmap_.get(sField);
    }

    public void setDuplicateDocumentCount(int nDuplicateDocumentCount)
    {
        nDuplicateDocumentCount_ = nDuplicateDocumentCount;
    }

    public int getDuplicateDocumentCount()
    {
        return nDuplicateDocumentCount_;
    }

    public void setCollectionId(String collectionId)
    {
        collectionId_ = collectionId;
    }

    public String getCollectionId()
    {
        return collectionId_;
    }

    public void setSearcherId(String searcherId)
    {
        searcherId_ = searcherId;
    }

    public String getSearcherId()
    {
        return searcherId_;
    }
}
