/*
 * Field set for searching whose init just resets the inherited field set.
 */
package QueryAPI500;

public class SearchField extends FieldSet {
	public SearchField(){
		init();
	}
	
	public void init(){
		initFieldSet();
	}
}
