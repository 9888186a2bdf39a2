/*
 * Holds grouped search results as an array of DocumentSet plus totals passed in by the caller.
 * createGroups allocates a fresh DocumentSet per group and stores the totals as given;
 * getDocumentCount instead sums the documents actually held in the groups.
 */
package QueryAPI500;

public class GroupResult
{
	private DocumentSet[] groups_;
	private int nGroupCount_;
	private int nTotalGroupCount_;
	private int nTotalDocumentCount_;

	public GroupResult()
	{
		this.init();
	}

	public void init()
	{
		groups_ = null;
		nGroupCount_ = 0;
		nTotalGroupCount_ = 0;
		nTotalDocumentCount_ = 0;
	}

	public int createGroups( int groupCount, int nTotalGroupCount, int nTotalDocumentCount )
	{
		int i = 0;
		// With groupCount 0 or less no array is made, so groups_ keeps its prior value (null after
		// init) and getDocumentSet finds nothing.
		if( groupCount > 0 ) {
			if( (groups_ = new DocumentSet[ groupCount ]) == null ) return -1;

			i = 0;
			while( i < groupCount ) {
				if( (groups_[ i ] = new DocumentSet()) == null ) return -2;
				++i;
			}
		}

		nGroupCount_ = groupCount;
		nTotalGroupCount_ = nTotalGroupCount;
		nTotalDocumentCount_ = nTotalDocumentCount;

		return 0;
	}

	public DocumentSet getDocumentSet( int idx )
	{
		if( idx >= 0 && idx < nGroupCount_ ) {
			return groups_[ idx ];
		}

		return null;
	}

	public int getGroupCount()
	{
		return nGroupCount_;
	}

	public int getTotalGroupCount()
	{
		return nTotalGroupCount_;
	}

	public int getDocumentCount()
	{
		int i = 0;
		int total = 0;
		DocumentSet pDocumentSet = null;

		i = 0;
		while( i < nGroupCount_ ) {
			pDocumentSet = groups_[ i ];
			// Example: groups holding 3 and 5 documents give 8, independent of
			// nTotalDocumentCount_.
			total += pDocumentSet.getDocumentCount();
			++i;
		}

		return total;
	}

	public int getTotalDocumentCount()
	{
		return nTotalDocumentCount_;
	}
}
