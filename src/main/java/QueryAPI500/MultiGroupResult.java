/*
 * Maps each field name to one value; adding a field again replaces its value, nulls return -1, and
 * a lookup of an absent field gives null.
 */
package QueryAPI500;

import java.util.HashMap;

public class MultiGroupResult
{
	private HashMap fvmap_ = new HashMap();

	public MultiGroupResult()
	{
		this.init();
	}

	public void init()
	{
	}

	public int addFieldValue( String f, String v )
	{
		if( f == null || v == null ) return -1;

		fvmap_.put( f, v );

		return 0;
	}

	public String getFieldValue( String f )
	{
		return (String)(fvmap_.get( f ));
	}
}
