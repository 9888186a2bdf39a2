package QueryAPI500;

import java.util.HashMap;

/**
 * Grouped category results keyed by field name. The raw map stores ResultCategoryGroupField
 * values, so every lookup casts.
 */
public class CategoryGroupResult {

    private HashMap fcmap_;
    
    /* constructor */
    public CategoryGroupResult() {
        fcmap_ = new HashMap();
    }
    

    /**
     * Allocate category result
     * 
     * @param fieldName_    Field name to add
     * @param depth         Each depth in above field
     * @param categoryCount Number of categories to allocate in above depth
     * @return              ResultCategoryGroupField class
     */
    ResultCategoryGroupField allocResultCategory(String fieldName_, int depth, int categoryCount) {

        ResultCategoryGroupField fieldConverted;
        fieldConverted = (ResultCategoryGroupField)fcmap_.get(fieldName_);


        // Reuses the entry already stored for this field, so several depths collect under one
        // object.
        if(fieldConverted == null) {
            fieldConverted = new ResultCategoryGroupField();
        }

        if(fieldConverted.fieldName_ == null) {
            fieldConverted.fieldName_ = fieldName_;
        }

        // A depth's category array is built only once. A later call with a different categoryCount
        // keeps the first array and its length.
        if(fieldConverted.depthDataList_[depth].resultCategoryList_ == null) {
            fieldConverted.depthDataList_[depth].resultCategoryList_ = new ResultCategory[categoryCount];
            // Every slot is filled, so callers can write into any entry without null checks.
            for(int i = 0; i < categoryCount; i++) {
                fieldConverted.depthDataList_[depth].resultCategoryList_[i] = new ResultCategory();
            }
        }

        // For an existing entry this put is redundant; for a new one it registers the field.
        fcmap_.put(fieldName_, fieldConverted);  

        return fieldConverted;  
    }

    /**
     * get field
     * 
     * @param fieldName     Field name to look up
     * @return              ResultCategoryGroupField class
     */
    ResultCategoryGroupField getField(String fieldName) {
        return (ResultCategoryGroupField)fcmap_.get(fieldName);
    }

    /**
     * get depth data
     * 
     * @param fieldName     Field name to look up
     * @param depth         Each depth in above field
     * @return              ResultCategoryGroupPerDepth class
     */
    ResultCategoryGroupPerDepth getDepth(String fieldName, int depth) {
        ResultCategoryGroupField fieldConverted = null;
        if(null == (fieldConverted = getField(fieldName)))
        {
            return null;
        }
        // depth is not range-checked here and must be a valid index into depthDataList_.
        return fieldConverted.depthDataList_[depth];
    }

    /**
     * get category data
     * 
     * @param fieldName     Field name to look up
     * @param depth         Each depth in above field
     * @param index         Each category index in above depth
     * @return              Category data
     */
    ResultCategory getCategory(String fieldName, int depth, int index) {

        ResultCategoryGroupPerDepth depthConverted = null;
        if(null == (depthConverted = getDepth(fieldName, depth))) {
            return null;
        }
        // An index at or past categoryCount_ yields null. A non-negative index is expected.
        if(depthConverted.categoryCount_ <= index) {
            return null;
        }

        return depthConverted.resultCategoryList_[index];
    }

}
