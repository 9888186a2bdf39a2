/*
 * Groups one result's id and alias with six sub-result objects, each created once with the
 * instance and returned by reference, so callers fill them in place rather than replacing them.
 */
package QueryAPI500;

public class ResultCollection {
	private String id_;
	private String alias_;
	private MorphemeAnalysisResult morphemeAnalysisResult_ = new MorphemeAnalysisResult();
	private GroupResult groupResult_ = new GroupResult();
	private DocumentSet documentSet_ = new DocumentSet();
	private MultiGroupResult multiGroupResult_ = new MultiGroupResult();
	private CategoryGroupResult categoryGroupResult_ = new CategoryGroupResult();
	private PropertyField propertyField_ = new PropertyField();
	public ResultCollection(){
		init();
	}

	/**
	 * Clears only id and alias to null; the six sub-result objects keep whatever contents they
	 * already hold.
	 */
	public void init(){
		id_ = null;
		alias_ = null;
	}
	
	public void setId(String id) { id_ = id; }
	public String getId() { return id_; }
	
	public void setAlias(String alias) { alias_ = alias; }
	public String getAlias() { return alias_; }
	
	/**
	 * Returns the same instance on every call, and there is no setter to swap it.
	 */
	public MorphemeAnalysisResult getMorphemeAnalysisResult() {
		return morphemeAnalysisResult_;
	}
	
	public GroupResult getGroupResult() {
		return groupResult_;
	}
	
	public DocumentSet getDocumentSet() {
		return documentSet_;
	}
	
	public MultiGroupResult getMultiGroupResult() {
		return multiGroupResult_;
	}
	
	public CategoryGroupResult getCategoryGroupResult() {
		return categoryGroupResult_;
	}
	
	public PropertyField getPropertyField() {
		return propertyField_;
	}
}
