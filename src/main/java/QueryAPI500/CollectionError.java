/*
 * Records the error code and message reported for one collection id. A fresh or cleared instance
 * has no id, code 0 and a null message.
 */
package QueryAPI500;

public class CollectionError {
    private String sId_;
    private int nErr_;
    private String sErrMsg_;

    /* constructor */
    public CollectionError() {
        init();
    }

    /**
     * Does the same as the private init(), so an instance can be reused for another collection.
     */
    public void clear() {
        init();
    }
    
  ////////////////////////////////////////////////////////////
    // internal methods
  ////////////////////////////////////////////////////////////
    private void init() {
        sId_ = null;
        nErr_ = 0;
        sErrMsg_ = null;
    }
    
    public void setId(String sId) {
        sId_ = sId;
    }
    
    public String getId() {
        return sId_;
    }
    
    /**
     * Code and message are always set together. getError() stays 0 until this is called.
     */
    public void setError(int nErr, String sErrMsg) {
        nErr_ = nErr;
        sErrMsg_ = sErrMsg;
    }
    
    public int getError() {
        return nErr_;
    }
    
    public String getErrorMsg() {
        return sErrMsg_;
    }
}
