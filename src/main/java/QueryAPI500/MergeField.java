/*
 * Named set of distinct (collection id, field) pairs kept in two parallel arrays that share one
 * index, holding up to Const.MAX_COLLECTION_NUM pairs. Pairs are appended in order and found by a
 * linear exact match; clear empties only the used slots and also drops the id.
 */
package QueryAPI500;

//========================================================
// MergeField
//========================================================
public class MergeField
{
	private String sId_;

	private String[] pCollectionIds_ = new String[ Const.MAX_COLLECTION_NUM ];
	private String[] pFields_ = new String[ Const.MAX_COLLECTION_NUM ];
	private int nCount_;

	public MergeField()
	{
		init( Const.MAX_COLLECTION_NUM );
	}

	public void clear()
	{
		init( nCount_ );
	}

	public void init( int c )
	{
		int i = 0;
		sId_ = null;


		i = 0;
		while( i < c ) {
			pCollectionIds_[ i ] = null;
			pFields_[ i ] = null;
			++i;
		}
		nCount_ = 0;
	}

	public void setId( String id )
	{
		sId_ = id;
	}

	public String getId()
	{
		return sId_;
	}

	public int getCount()
	{
		return nCount_;
	}

	public int addCollectionField( String collectionId, String field )
	{
		// The full check comes first, and after it a pair already present is skipped; both adding
		// and skipping return 0.
		if( nCount_ >= Const.MAX_COLLECTION_NUM ) return -1;

		if( getIndex( collectionId, field ) < 0 ) {
			pCollectionIds_[ nCount_ ] = collectionId;
			pFields_[ nCount_ ] = field;
			++nCount_;
		}

		return 0;
	}

	public String getCollectionId( int i )
	{
		if( i >= 0 && i < nCount_ ) {
			return pCollectionIds_[ i ];
		}

		return null;
	}

	public String getField( int i )
	{
		if( i >= 0 && i < nCount_ ) {
			return pFields_[ i ];
		}

		return null;
	}

	public int getIndex( String collectionId, String field )
	{
		int i = 0;

		// -1 means a null argument and -2 means the pair is absent; a match needs both strings
		// equal at the same index.
		if( collectionId == null || field == null ) return -1;

		i = 0;
		while( i < nCount_ ) {
			if(    pCollectionIds_[ i ].compareTo( collectionId ) == 0
					&& pFields_       [ i ].compareTo( field )        == 0 ) return i;
			++i;
		}

		return -2;
	}
}
