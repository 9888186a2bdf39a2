/*
 * Holds an optional boost setting for a query, made of two parts: a query string with an integer
 * option, and a category given by field, match type, id and value. Both parts start unset. Callers
 * check hasQuery() or hasCategory() before using the getters, which otherwise return null and 0.
 */
package QueryAPI500;

public class Boost {
    private String sQuery_;
    private int nOption_;
    
    private String sCategoryId_;
    private String sCategoryField_;
    private String sCategoryMatchType_;
    private String sCategoryValue_;
    
    public Boost() {
        init();
    }

    /**
     * Resets both parts to the unset state. The constructor calls it, and it can be called again
     * to reuse the object.
     */
    public void init()
    {
        sQuery_ = null;
        nOption_ = 0;
        sCategoryId_ = null;
        sCategoryField_ = null;
        sCategoryMatchType_ = null;
        sCategoryValue_ = null;
    }
    
    public boolean hasQuery()
    {
        if (sQuery_ != null) return true;
        return false;
    }
    
    public void setQuery(String sQuery, int nOption)
    {
        sQuery_ = sQuery;
        nOption_ = nOption;
    }
    
    public String getQuery()
    {
        return sQuery_;
    }
    
    public int getOption()
    {
        return nOption_;
    }

    public boolean hasCategory()
    {
        // True only when all four category values are non-null, so a setCategory call with any
        // null argument leaves the category reported as absent.
        if (sCategoryId_ != null && sCategoryField_ != null && sCategoryMatchType_ != null && sCategoryValue_ != null) return true;
        return false;
    }
    
    public void setCategory(String sField, String sMatchType, String sId, String sValue)
    {
        sCategoryField_ = sField;
        sCategoryMatchType_ = sMatchType;
        sCategoryId_ = sId;
        sCategoryValue_ = sValue;   
    }
    
    public String getCategoryId()
    {
        return sCategoryId_;
    }
    
    public String getCategoryField()
    {
        return sCategoryField_;
    }
    
    public String getCategoryMatchType()
    {
        return sCategoryMatchType_;
    }
    
    public String getCategoryValue()
    {
        return sCategoryValue_;
    }
}
