/*
 * Holds a minimum value, a maximum value and a document count, all 0 until set; set overwrites all
 * three together and the getters return them unchanged.
 */
package QueryAPI500;

public class Property
{
	private int nMinValue_;
	private int nMaxValue_;
	private int nDocumentCount_;

	public Property()
	{
		this.init();
	}

	public void init()
	{
		nMinValue_ = 0;
		nMaxValue_ = 0;
		nDocumentCount_ = 0;
	}

	public void set( int min, int max, int cnt )
	{
		nMinValue_ = min;
		nMaxValue_ = max;
		nDocumentCount_ = cnt;
	}

	public int getMinValue()
	{
		return nMinValue_;
	}

	public int getMaxValue()
	{
		return nMaxValue_;
	}

	public int getDocumentCount()
	{
		return nDocumentCount_;
	}
}
