/*
 * Holds four analysis flags, with case ignoring on and the other three off by default, and set()
 * replaces all of them together.
 */
package QueryAPI500;

public class QueryAnalyzer {
	private boolean bLa_;
	private boolean bIgnoreCase_;
	private boolean bOriginal_;
	private boolean bSynonym_;

	public QueryAnalyzer() {
		init();
	}
	
	public void init() {
		bLa_ = false;
		bIgnoreCase_ = true;
		bOriginal_ = false;
		bSynonym_ = false;
	}
	
	/**
	 * Each call overwrites all four flags, so changing one means passing the current values of the
	 * other three.
	 */
	public void set(boolean bLa, boolean bIgnoreCase, boolean bOriginal, boolean bSynonym) {
		bLa_ = bLa;
		bIgnoreCase_ = bIgnoreCase;
		bOriginal_ = bOriginal;
		bSynonym_ = bSynonym;
	}
	
	public boolean isLa() {
		return bLa_;
	}
	
	public boolean isIgnoreCase() {
		return bIgnoreCase_;
	}
	
	public boolean isOriginal() {
		return bOriginal_;
	}
	
	public boolean isSynonym() {
		return bSynonym_;
	}
}
