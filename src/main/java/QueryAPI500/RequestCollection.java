/*
 * Holds one search request's settings for a single collection: its id and optional alias,
 * sub-expression objects such as paging, sort, grouping and boost, a bounded UID list with
 * searcher ids, ranking fields with scores, a rank range and a duplicate-check mode. The
 * sub-expression getters return the held objects themselves, so callers fill them in place. The
 * UID and ranking lists are parallel arrays filled by add methods that stop at a capacity, with a
 * count marking the valid leading slots. init resets the scalars and lists but not the
 * sub-expression objects.
 */
package QueryAPI500;

public class RequestCollection {

  private String id_;                                              /* Collection Name */
  /**
   * Null means no alias, which is exactly what hasAlias reports.
   */
  private String alias_;

  private PageInfo pageInfo_ = new PageInfo();                     /* Paging Info */
  private QueryAnalyzer queryAnalyzer_ = new QueryAnalyzer();
  private SortField sortField_ = new SortField();                  /* Sort Exp */
  private SearchField searchField_ = new SearchField();            /* Search Exp  */
  private DocumentField documentField_ = new DocumentField();      /* return Field */
  private DateRange dateRange_ = new DateRange();                  /* Date Range */
  private Query query_ = new Query();                              /* Query Exp */
  private GroupBy groupBy_ = new GroupBy();                        /* GroupBy Exp */
  private MultiGroupBy multiGroupBy_ = new MultiGroupBy();        /* Multi Group Exp */
  private CategoryGroupBy categoryGroupBy_ = new CategoryGroupBy(); /* Category Group Exp */
  private PropertyGroup propertyGroup_ = new PropertyGroup();       /* Property Group Exp */
  private Boost boost_ = new Boost();                              /* Boost Exp */

  private int nUid_;
  private String searcherId_;
  private int nUidCount_;
  /**
   * Parallel to searcherIds_: slot i of each comes from the same addUid call, and only the first
   * nUidCount_ slots are meaningful.
   */
  private long uids_[] = new long[Const.MAX_UID_NUM];
  private String searcherIds_[] = new String[Const.MAX_UID_NUM];
  private SortField duplicateDetectionCriterionField_ = new SortField();

  private String rankingType_;
  private String rankingOption_;
  private int nRankingPercent_;

  /**
   * Parallel to nRankingScores_ with 128 slots each, but addRankingField caps by
   * Const.MAX_SEARCH_FIELD_NUM, so that constant must be at most 128 for its stores to stay in
   * bounds.
   */
  private String pRankingFields_[] = new String[128];
  private int nRankingScores_[] = new int[128];
  private int nRankingFieldCount_;

  private int nMinRank_;
  private int nMaxRank_;

  /**
   * 0 until a setter runs; setCheckDuplicate stores 1, setCheckDuplicateWithoutFiltering stores 2,
   * and init returns it to 0.
   */
  private byte bCheckDuplicate_;

  public RequestCollection(){
    init();
  }

  /**
   * Also run by the constructor; searcherIds_ slots are not blanked but are unreachable through
   * the getters once nUidCount_ is 0.
   */
  public void init() {
    int lp;
    alias_ = null;
    id_ = null;
    nUid_ = 0;
    searcherId_ = null;
    nUidCount_ = 0;
    for (lp=0; lp < uids_.length; lp++) uids_[lp] = 0;
    rankingType_ = null;
    rankingOption_ = null;
    nRankingPercent_ = 0;

    for (lp=0; lp<pRankingFields_.length; lp++) {
      pRankingFields_[lp] = null;
      nRankingScores_[lp] = 0;
    }
    nRankingFieldCount_ = 0;

    nMinRank_ = 0;
    nMaxRank_ = 0;
    bCheckDuplicate_ = 0;
  }

  public void setId(String id) {
    id_ = id;
  }
  public String getId() {
    return id_;
  }
  public boolean hasAlias() {
	  if (this.alias_ != null) {
		  return true;
	  } else {
		  return false;
	  }
  }
  public void setAlias(String alias) {
	  alias_ = alias;
  }
  public String getAlias() {
    return alias_;
  }
  public PageInfo getPageInfo() {
    return pageInfo_;
  }
  public QueryAnalyzer getQueryAnalyzer() {
    return queryAnalyzer_;
  }
  public SortField getSortField() { return sortField_; }
  public SearchField getSearchField() { return searchField_; }
  public DocumentField getDocumentField() { return documentField_; }
  public DateRange getDateRange() { return dateRange_; }
  public Query getQuery() { return query_; }
  public GroupBy getGroupBy() { return groupBy_; }
  public MultiGroupBy getMultiGroupBy() { return multiGroupBy_; }
  public CategoryGroupBy getCategoryGroupBy() { return categoryGroupBy_; }
  public PropertyGroup getPropertyGroup() { return propertyGroup_; }
  public Boost getBoost() { return boost_; }
  public SortField getDuplicateDetectionCriterionField() { return duplicateDetectionCriterionField_; }

  /**
   * Stores a single UID and searcher id, separate from the list built by addUid.
   */
  public void setUid(int nUid, String searcherId) {
    nUid_ = nUid;
    searcherId_ = searcherId;
  }

  public int getUid() {
    return nUid_;
  }

  public String getSearcherId() {
    return searcherId_;
  }

  public int getUidCount() {
    return nUidCount_;
  }

  /**
   * Once Const.MAX_UID_NUM entries are held, further calls are dropped without any signal, so
   * callers that need to know compare getUidCount before and after.
   */
  public void addUid(long nUid, String searcherId) {
    if (nUidCount_ >= Const.MAX_UID_NUM) {
      return;
    }
    uids_[nUidCount_] = nUid;
    searcherIds_[nUidCount_] = searcherId;
    nUidCount_++;
  }

  /**
   * Returns -1 for a position outside 0 to getUidCount()-1, so a stored UID of -1 reads the same
   * as a miss.
   */
  public long getUidByIndex(int nPos) {
    if ((nPos < 0)||(nPos >= nUidCount_)) {
      return -1;
    }
    return uids_[nPos];
  }

  public String getSearcherIdByIndex(int nPos) {
    if ((nPos < 0)||(nPos >= nUidCount_)) {
      return null;
    }
    return searcherIds_[nPos];
  }

  /**
   * True only for a minimum of at least 0 and a maximum above 0: setRankRange(0, 10) gives true,
   * while the post-init 0 and 0, or setRankRange(5, 0), give false.
   */
  public boolean hasRankRange() {
	  if ((nMinRank_ >= 0)&&(nMaxRank_ > 0)) {
		  return true;
	  } else {
		  return false;
	  }
  }

  public int setRankingInfo(String rankingType, String rankingOption, int rankingPercent) {
    rankingType_ = rankingType;
	rankingOption_ = rankingOption;
	nRankingPercent_ = rankingPercent;
    return 0;
  }

  public String getRankingType() {
    return rankingType_;
  }

  public String getRankingOption() {
	return rankingOption_;
  }

  public int getRankingPercent() {
	return nRankingPercent_;
  }

  public int getRankingFieldCount() {
    return nRankingFieldCount_;
  }

  /**
   * Resets only the count; old names and scores stay in the arrays, unreachable through the
   * getters, until later adds overwrite them from slot 0.
   */
  public void initRankingField() {
    nRankingFieldCount_ = 0;
  }

  /**
   * Returns 0 after storing the pair at the next free slot, or -1 without storing once the count
   * reaches Const.MAX_SEARCH_FIELD_NUM.
   */
  public int addRankingField(String rankingField, int rankingScore) {
    if (nRankingFieldCount_ >= Const.MAX_SEARCH_FIELD_NUM) {
      return -1;
    }
    pRankingFields_[nRankingFieldCount_] = rankingField;
    nRankingScores_[nRankingFieldCount_] = rankingScore;
    nRankingFieldCount_++;
    return 0;
  }

  public String getRankingField(int nPos) {
    if ((nPos < 0)||(nPos >= nRankingFieldCount_)) {
      return null;
    }
    return pRankingFields_[nPos];
  }

  /**
   * Out-of-range positions give 0, the same as a stored score of 0.
   */
  public int getRankingScore(int nPos) {
    if ((nPos < 0)||(nPos >= nRankingFieldCount_)) {
      return 0;
    }
    return nRankingScores_[nPos];
  }

  public void setRankRange(int nMinRank, int nMaxRank) {
    nMinRank_ = nMinRank;
    nMaxRank_ = nMaxRank;
  }

  public int getMinRank() {
    return nMinRank_;
  }

  public int getMaxRank() {
    return nMaxRank_;
  }

  public void setCheckDuplicate() {
    bCheckDuplicate_ = 1;
  }

  public void setCheckDuplicateWithoutFiltering() {
    bCheckDuplicate_ = 2;
  }

  public byte getCheckDuplicate() {
    return bCheckDuplicate_;
  }
}
