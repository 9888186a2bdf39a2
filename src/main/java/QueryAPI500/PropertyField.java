/*
 * Holds a min and max value pair and an array of Property objects, which createProperties must
 * fill before getProperty returns anything; until then the count is 0 and every index gives null.
 */
package QueryAPI500;

public class PropertyField {
	private Property[] properties_;
	private int nPropertyCount_;
	private int nMinValue_;
	private int nMaxValue_;
	
	public PropertyField() {
		init();
	}
	
	public void init() {
		properties_ = null;
		nPropertyCount_ = 0;
		nMinValue_ = 0;
		nMaxValue_ = 0;
	}
	
	public void set(int nMinValue, int nMaxValue) {
		nMinValue_ = nMinValue;
		nMaxValue_ = nMaxValue;
	}
	
	public int getPropertyCount() {
		return nPropertyCount_;
	}
	
	public int getMinValue() {
		return nMinValue_;
	}
	
	public int getMaxValue() {
		return nMaxValue_;
	}
	
	/**
	 * A count of zero or less returns -1 and leaves the earlier array and count as they were;
	 * otherwise both are replaced and the call returns 0.
	 */
	public int createProperties(int nPropertyCount) {
	    if (nPropertyCount <= 0)
	        return -1;

	    properties_ = new Property[nPropertyCount];

	    if (properties_ == null)
	        return -1;


	    for (int i = 0; i < nPropertyCount; i++) {
	        properties_[i] = new Property();
	        if (properties_[i] == null)
	            return -1;
	    }

	    nPropertyCount_ = nPropertyCount;

	    return 0;		
	}
	
	public Property getProperty(int nIndex) {
		if ((nIndex < 0) || (nIndex >= nPropertyCount_))
			return null;
		
		return properties_[nIndex];
	}
}
