/*
 * Shared package-private constants: limits that size the fixed arrays used elsewhere, buffer
 * sizes, integer true and false flags, and numeric codes for request and result kinds.
 */
package QueryAPI500;

public class Const {
    static final String VERSION_STR = "5.0.0";
    static final int VERSION_NUM = 5000;
    static final int MAX_RESULT_NUM = 1000;
    static final int MAX_UID_NUM = 1000;
    static final int MAX_CHARSET_NUM = 9;
    static final int MAX_COLLECTION_NUM = 127;
    static final int MAX_SEARCH_FIELD_NUM = 32;
    static final int MAX_SORT_FIELD_NUM = 128;
    static final int MAX_DOCUMENT_FIELD_NUM = 256;
    static final int MAX_MULTIGROUPBY_FIELD_NUM = 256;
    /**
     * Sizes the slot array in CategoryGroupBy. addItem returns -1 once this many distinct field
     * names are stored.
     */
    static final int MAX_CATEGORYGROUPBY_FIELD_NUM = 256;
    /**
     * Length of each CategoryGroupField depth array and sort-type array.
     */
    static final int MAX_CATEGORY_DEPTH = 32;
    static final int MAX_CATEGORY_QUERY_NUM = 128;
    
    static final int BASIC_BUFFER_SIZE = 10 * 1024;         // 10K
    static final int DUMMY_SIZE_PER_COLLECTION = 2 * 1024;  // 2K
    
    static final int MAX_RECV_BUFFER_SIZE = 10 * 1024 * 1024; // 10M
    
    static final int MAX_QUERYSET_SIZE = 100;
    
    /**
     * The largest signed 32-bit value. The unsigned bound below, 2^32 - 1 = 4294967295, does not
     * fit in an int, so it is held in a long.
     */
    static final int MAX_INT_VALUE = 2147483647;
    static final long MAX_UNSIGNED_INT_VALUE = 4294967295L;
    
    /**
     * Integer flags for settings stored as int, such as CommonInfo's query-log setting.
     */
    static final int INT_TRUE = 1;
    static final int INT_FALSE = 0;
    
    // QUERY REQUEST TYPE
    static final int SEARCH_QUERY_REQUEST = 1;
    /**
     * Request codes match the result codes of the same kind; for example, UID_REQUEST and
     * UID_RESULT are both 2.
     */
    static final int UID_REQUEST = 2;
    static final int MORPHEME_ANALYSIS_REQUEST = 3;
    static final int RECENT_QUERY_LIST_REQUEST = 4;
    static final int DUPLICATE_DOCUMENTS_REQUEST = 5;
    static final int REJECT_QUERY_REQUEST = 6;
    
    // RESULT TYPE
    static final int SEARCH_QUERY_RESULT = 1;
    static final int UID_RESULT = 2;
    static final int MORPHEME_ANALYSIS_RESULT = 3;
    static final int RECENT_QUERY_LIST_RESULT = 4;
    static final int DUPLICATE_DOCUMENTS_RESULT = 5;
    static final int REJECT_QUERY_RESULT = 6;
    
    static final String CONST_EMPTY_STR = "";
    static final String NO_ERR_STR = "No error";
    
   
}
