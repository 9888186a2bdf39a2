/*
 * Holds an optional start and end date string. A range counts as set only when both ends are
 * non-null, and init() clears both.
 */
package QueryAPI500;

public class DateRange {
    private String sStart_;
    private String sEnd_;
    
    public DateRange() {
        init();
    }
    
    public void init() {
        sStart_ = null;
        sEnd_ = null;
    }
    

  ////////////////////////////////////////////////////////////
  // methods
  ////////////////////////////////////////////////////////////
    public boolean hasDate() {
        if (sStart_ != null && sEnd_ != null)
            return true;
        return false;
    }
    
    /**
     * Stores both values as given. Nothing checks their order or whether they are null.
     */
    public void set(String sStart, String sEnd) {
        sStart_ = sStart;
        sEnd_ = sEnd;
    }
    
    public String getStart() {
        return sStart_;
    }
    
    public String getEnd() {
        return sEnd_;
    }
}
