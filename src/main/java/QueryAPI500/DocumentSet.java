/*
 * Holds the documents returned for a request: an array of nCount Document objects plus a separate
 * total count, which may differ from the array length. createDocuments allocates the array,
 * getDocument reads it with bounds checks, and getDocumentIndex searches it by uid.
 */
package QueryAPI500;

public class DocumentSet {
    private Document[] documents_;
    private int nDocumentCount_;
    private int nTotalDocumentCount_;
    
    public DocumentSet() {
        init();
    }

    public void init()
    {
        documents_ = null;
        nDocumentCount_ = 0;
        nTotalDocumentCount_ = 0;
    }

    /**
     * Returns -1 for negative counts without changing any state. With nCount 0 no array is
     * created: documents_ keeps whatever it held, but the count becomes 0, so getDocument returns
     * null for every index.
     */
    public int createDocuments(int nCount, int nTotal)
    {
        int i;
        if (nCount < 0 || nTotal < 0) {
            return -1;
        }
        
        if (nCount > 0) {
            documents_ = new Document[nCount];
            if (documents_ == null) { return -2; }
            
            for (i = 0; i < nCount; i++) {
                documents_[i] = new Document();
                if (documents_[i] == null) {
                    return -3;
                }
            }
        }
        
        nDocumentCount_ = nCount;
        nTotalDocumentCount_ = nTotal;

        return 0;
    }

    public Document getDocument(int nIndex)
    {
        // An index that is out of range returns null, and so does any index when no documents were
        // created.
        if (nIndex < 0 || nIndex >= nDocumentCount_) { return null; }
        
        return documents_[nIndex];
    }

    public int getDocumentCount()
    {
        return nDocumentCount_;
    }

    public int getTotalDocumentCount()
    {
        return nTotalDocumentCount_;
    }

    public int getDocumentIndex(int nUid)
    {
        int i;
        
        // Linear search that compares the int argument with each document's long uid. Returns the
        // first matching position, or -1 if none matches.
        for (i = 0; i < nDocumentCount_; i++) {
            if (documents_[i].getUid() == nUid) { return i; }
        }
        
        return -1;
    }
    
}
