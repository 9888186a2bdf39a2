/*
 * Field set that also records up to Const.MAX_SORT_FIELD_NUM integer sort orders, kept in the
 * order they were added.
 */
package QueryAPI500;

public class SortField extends FieldSet {
	private int orders_[] = new int[Const.MAX_SORT_FIELD_NUM];
	private int nOrderCount_;
	
	public SortField(){
		initSortField();
	}
	
	public void initSortField(){
		initFieldSet();
		nOrderCount_ = 0;
		for(int i=0; i<Const.MAX_SORT_FIELD_NUM; i++){
			orders_[i] = 0;
		}
	}
	
	public void addOrder(int newOrder){
		// Once full, extra orders are dropped silently rather than thrown.
		if(nOrderCount_ >= Const.MAX_SORT_FIELD_NUM){
			return;
		}
		orders_[nOrderCount_++] = newOrder;
	}
	
	public int getOrder(int orderIndex) {
		// Out-of-range indexes, including slots never added, return -1.
		if (orderIndex < 0 || orderIndex >= nOrderCount_)
			return -1;
		else
			return orders_[orderIndex];
	}
}
