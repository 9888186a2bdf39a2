/*
 * Pairs one category name with its document count, starting null and zero.
 */
package QueryAPI500;

class ResultCategory {
  public String cname_;
  public int count_;
  public ResultCategory() {
    cname_ = null;
    count_ = 0;
  }
}
