/*
 * Collects category group-by fields in a fixed array of Const.MAX_CATEGORYGROUPBY_FIELD_NUM slots,
 * all created up front, and fills each one through CategoryGroupField.setField.
 */
package QueryAPI500;

public class CategoryGroupBy {
    /**
     * field count
     */
    public int fieldCount_;
    /**
     * field list
     */
    public CategoryGroupField[] fieldList_ = new CategoryGroupField[Const.MAX_CATEGORYGROUPBY_FIELD_NUM];
    
    /* constructor */
    public CategoryGroupBy() {
        for(int i = 0; i < fieldList_.length; i++) {
            fieldList_[i] = new CategoryGroupField();
        }
        fieldCount_ = 0;
    }
    
    /**
     * Looks for the slot whose name equals name, or else takes the next free slot. Returns -1 when
     * all slots are in use, otherwise whatever setField returns, so a repeated name adds another
     * depth to the same field.
     */
    public int addItem(String name, int depth, int sortType) {
        int i;
        for (i = 0; i < fieldCount_; ++i) {
            if(name.equals(fieldList_[i].name_)) {
                break;
            }
        }
        if (i < fieldCount_) {
            //field is exist
        } else if (i >= Const.MAX_CATEGORYGROUPBY_FIELD_NUM) {
            //exceed the maximum field
            System.out.println("error: excced maximum category field number");
            return -1;
        } else {
            // The count grows before setField runs, so the slot at index i becomes one of the
            // counted fields.
            fieldCount_++;
        }
        return fieldList_[i].setField(name, depth, sortType);
    }


}
