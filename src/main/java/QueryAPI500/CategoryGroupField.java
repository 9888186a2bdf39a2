package QueryAPI500;

/**
 * One grouping field with its requested depths. depthList_[i] and sortType_[i] describe the same
 * entry, and each array holds at most MAX_CATEGORY_DEPTH (32) entries.
 */
class CategoryGroupField {
    /**
     * field name
     */
    public String name_ = null;
    /**
     * depth count
     */
    public int depthCount_ = 0;
    /**
     * depth list
     */
    public int[] depthList_ = new int[Const.MAX_CATEGORY_DEPTH];
    /**
     * sort type
     */
    public int[] sortType_ = new int[Const.MAX_CATEGORY_DEPTH];

    public CategoryGroupField() {

    }
    
    /* methods */
    
    /**
     * Set each category field
     * 
     * @param name          Field name to add
     * @param depth         Each depth in above field
     * @param sortType      Sorting type for field with same depth
     * @return integer, SUCCESS is 0, FAIL is -1                 
     */
    public int setField(String name, int depth, int sortType) {
        int i;
        // The first call fixes the name, and later calls never rename the field.
        if (name_ == null) {
            name_ = name;
        }
        // Each depth may appear once per field. A repeat is rejected and the lists stay unchanged.
        for(i = 0; i < depthCount_; i++) {
            if (depthList_[i] == depth){
                System.out.println("depth was redundant");
                return -1;
            }
        }
        depthList_[depthCount_] = depth;
        sortType_[depthCount_] = sortType;
        depthCount_++;
        return 0;
    }
}
