/*
 * Stores a field name with a min value, max value and group count, set once and then read back
 * through getters.
 */
package QueryAPI500;

public class PropertyGroup {
	private String field_;
	private int nMinValue_;
	private int nMaxValue_;
	private int nGroupCount_;
	
	public PropertyGroup() {
		init();
	}
	
	public void init() {
		field_ = null;
		nMinValue_ = 0;
		nMaxValue_ = 0;
		nGroupCount_ = 0;
	}
	
	/**
	 * Only a call made while field_ is null takes effect; later calls are ignored until init()
	 * clears it, and a null field leaves it open to the next call.
	 */
	public void set(String field, int nMinValue, int nMaxValue, int nGroupCount) {
		if (field_ != null)
			return;
		
		field_ = field;
		nMinValue_ = nMinValue;
		nMaxValue_ = nMaxValue;
		nGroupCount_ = nGroupCount;
	}
	
	public String getField() {
		return field_;
	}
	
	public int getMinValue() {
		return nMinValue_;
	}
	
	public int getMaxValue() {
		return nMaxValue_;
	}
	
	public int getGroupCount() {
		return nGroupCount_;
	}
}
