package QueryAPI500;

/**
 * Category results for one field, indexed directly by depth 0 to 32.
 */
class ResultCategoryGroupField {

  public String fieldName_;
  public ResultCategoryGroupPerDepth depthDataList_[];

  public ResultCategoryGroupField() {
    fieldName_ = null;
    depthDataList_ = new ResultCategoryGroupPerDepth[33];
    int lp;
    for (lp=0; lp<depthDataList_.length; lp++) {
      depthDataList_[lp] = new ResultCategoryGroupPerDepth();
    }
  }

  /**
   * Requires depth 0 to 32 and a non-null, large enough resultCategoryList_ at that depth.
   * ResultCategoryGroupPerDepth's constructor leaves that list null, so it must be allocated
   * before any add. Depth 0 is never recorded in depth_, since it equals the unset value.
   */
  int addResult(int depth, String cname, int count) {
    int categoryCount;
    if (depthDataList_[depth].depth_ == 0) depthDataList_[depth].depth_ = depth;
    categoryCount = depthDataList_[depth].categoryCount_;
    depthDataList_[depth].categoryCount_++;
    depthDataList_[depth].resultCategoryList_[categoryCount].cname_ = cname;
    depthDataList_[depth].resultCategoryList_[categoryCount].count_ = count;
    return 0;
  }
}
