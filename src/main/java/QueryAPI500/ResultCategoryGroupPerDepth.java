/*
 * Holds one depth's categories; the list starts null and must be set before adding.
 */
package QueryAPI500;

class ResultCategoryGroupPerDepth {
  public int depth_;
  public int categoryCount_;
  public ResultCategory[] resultCategoryList_;

  public ResultCategoryGroupPerDepth() {
    depth_ = 0;
    categoryCount_ = 0;
    resultCategoryList_ = null;
  }
}
