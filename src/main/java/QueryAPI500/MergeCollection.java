/*
 * Describes one merge collection: an id, up to Const.MAX_COLLECTION_NUM related collections with
 * unique ids, a result page window, and two separate lists of MergeField for multi-group-by and
 * category-group-by statistics. Each list grows by appending to its next free slot and is searched
 * linearly by id with exact compareTo matching. MergeInfoTable looks up a merge field before
 * calling the matching create method, so ids stay unique within each list.
 */
package QueryAPI500;

//=================================================
// MergeCollection
//=================================================
public class MergeCollection
{
	private String sId_;

	private RelatedCollection[] pRelatedCollections_ = new RelatedCollection[ Const.MAX_COLLECTION_NUM ];
	private int nCount_;
	/**
	 * Created once in the constructor and not reset by clear, so the page window survives a clear.
	 */
	private PageInfo pPageInfo_;

	private MergeField[] multiGroupByMergeFields_ = new MergeField[ Const.MAX_MULTIGROUPBY_FIELD_NUM ];
	private int nMultiGroupByMergeFieldCount_;

	private MergeField[] categoryGroupByMergeFields_ = new MergeField[ Const.MAX_CATEGORYGROUPBY_FIELD_NUM ];
	private int nCategoryGroupByMergeFieldCount_;

	public MergeCollection()
	{
		pPageInfo_ = new PageInfo();
		init( Const.MAX_COLLECTION_NUM,
				Const.MAX_MULTIGROUPBY_FIELD_NUM,
				Const.MAX_CATEGORYGROUPBY_FIELD_NUM
		);
	}

	//=================================================
	// clear
	//=================================================
	public void clear()
	{
		// Only the first count slots of each array can be non-null, so passing the current counts
		// resets everything that was filled; sId_ is reset too.
		init( nCount_,
				nMultiGroupByMergeFieldCount_,
				nCategoryGroupByMergeFieldCount_
		);
	}

	//=================================================
	// setId, getId
	//=================================================
	public void setId( String id )
	{
		sId_ = id;
	}

	public String getId()
	{
		return sId_;
	}

	//=================================================
	// size
	//=================================================
	public int size()
	{
		return nCount_;
	}

	//=================================================
	// addRelatedCollection, getRelatedCollection[ById]
	//=================================================
	public int addRelatedCollection( String relatedCollectionId )
	{
		RelatedCollection pRelatedCollection = null;

		// Capacity is checked before the duplicate lookup, so even an id already present returns
		// -1 when the list is full.
		if( nCount_ >= Const.MAX_COLLECTION_NUM ) return -1;
		if( relatedCollectionId == null )                      return -2;

		// An id already present is ignored and still returns 0; only a new id takes the next slot.
		if( getIndex( relatedCollectionId ) < 0 ) {
			if( (pRelatedCollections_[ nCount_ ] = new RelatedCollection()) == null ) return -3;

			pRelatedCollection = pRelatedCollections_[ nCount_ ];
			pRelatedCollection.setId( relatedCollectionId );

			++nCount_;
		}

		return 0;
	}

	public RelatedCollection getRelatedCollection( int i )
	{
		if( i >= 0 && i < nCount_ ) {
			return pRelatedCollections_[ i ];
		}

		return null;
	}

	public RelatedCollection getRelatedCollectionById( String relatedCollectionId )
	{
		int nIndex = 0;

		if( (nIndex = getIndex( relatedCollectionId )) >= 0 ) {
			return pRelatedCollections_[ nIndex ];
		}

		return null;
	}

	//=================================================
	// setPageInfo, getResultStart, getResultCount
	//=================================================
	public void setPageInfo( int start, int count )
	{
		pPageInfo_.set( start, count );
	}

	public int getResultStart()
	{
		return pPageInfo_.getStart();
	}

	public int getResultCount()
	{
		return pPageInfo_.getCount();
	}

	//=================================================
	// init
	//=================================================
	private void init( int relatedCollectionCount,
			           int multiGroupByMergeFieldCount,
			           int categoryGroupByMergeFieldCount )
	{
		int i = 0;
		sId_ = null;


		i = 0;
		while( i < relatedCollectionCount ) {
			pRelatedCollections_[ i ] = null;
			++i;
		}
		nCount_ = 0;


		i = 0;
		while( i < multiGroupByMergeFieldCount ) {
			multiGroupByMergeFields_[ i ] = null;
			++i;
		}
		nMultiGroupByMergeFieldCount_ = 0;


		i = 0;
		while( i < categoryGroupByMergeFieldCount) {

			categoryGroupByMergeFields_[ i ] = null;
			++i;
		}
		nCategoryGroupByMergeFieldCount_ = 0;
	}

	//=================================================
	// getIndex
	//=================================================
	private int getIndex( String relatedCollectionId )
	{
		int i = 0;
		RelatedCollection pRelatedCollection = null;

		// Returns -1 for a null id and -2 for an unknown one, so callers test only for a negative
		// result.
		if( relatedCollectionId == null ) return -1;

		i = 0;
		while( i < nCount_ ) {
			pRelatedCollection = pRelatedCollections_[ i ];
			if( pRelatedCollection.getId().compareTo( relatedCollectionId ) == 0 ) return i;
			++i;
		}

		return -2;
	}

	public int getMultiGroupByMergeFieldCount() { return nMultiGroupByMergeFieldCount_;}

	public int getIndexMultiGroupByMergeField( String sId )
	{
		int i;
		MergeField pMergeField;

		i = 0;
		while( i < nMultiGroupByMergeFieldCount_ )
		{
			pMergeField = multiGroupByMergeFields_[ i ];
			// sId must be non-null once any entry exists, because String.compareTo throws
			// NullPointerException on a null argument.
			if( pMergeField.getId().compareTo( sId ) == 0 ) return i;
			++i;
		}
		return -1;
	}

	/**
	 * No range check: pass an index from getIndexMultiGroupByMergeField or
	 * createMultiGroupByMergeField; an index past the count but inside the array gives null, and
	 * one past the array throws.
	 */
	public MergeField getMultiGroupByMergeField( int i ) { return multiGroupByMergeFields_[ i ];}

	public int createMultiGroupByMergeField( String mergeStatsId )
	{
		MergeField pMergeField;

		// Does not check for an existing id, so callers look it up first. Returns the index of the
		// new entry, e.g. 0 for the first, after which the count becomes 1.
		if( nMultiGroupByMergeFieldCount_ >= Const.MAX_MULTIGROUPBY_FIELD_NUM ) return -1;

		if( (multiGroupByMergeFields_[ nMultiGroupByMergeFieldCount_]
			= new MergeField()) == null ) return -2;

		pMergeField = multiGroupByMergeFields_[ nMultiGroupByMergeFieldCount_ ];

		pMergeField.setId( mergeStatsId );

		return nMultiGroupByMergeFieldCount_++;
	}


	public String getMergeFieldMultiGroupBy( String collectionId, String field )
	{
		int i = 0;
		MergeField pMergeField = null;

		if( collectionId == null || field == null ) return null;

		i = 0;
		while( i < nMultiGroupByMergeFieldCount_ ) {
			pMergeField = multiGroupByMergeFields_[ i ];

			// Returns the id of the first merge field, in creation order, that holds this exact
			// (collection, field) pair; null when none does.
			if( pMergeField.getIndex( collectionId, field ) >= 0 ) {
				return pMergeField.getId();
			}
			++i;
		}

		return null;
	}

	public int getCategoryGroupByMergeFieldCount() { return nCategoryGroupByMergeFieldCount_;}

	public int getIndexCategoryGroupByMergeField( String sId )
	{
		int i;
		MergeField pMergeField;

		i = 0;
		while( i < nCategoryGroupByMergeFieldCount_ )
		{

			pMergeField = categoryGroupByMergeFields_[ i ];
			if( pMergeField.getId().compareTo( sId ) == 0 ) return i;
			++i;
		}

		return -1;
	}

	public MergeField getCategoryGroupByMergeField( int i )
	{
		// Same contract as getMultiGroupByMergeField, applied to the category list.
		return categoryGroupByMergeFields_[ i ];
	}

	public int createCategoryGroupByMergeField( String sId )
	{
		MergeField pMergeField;

		// Mirrors createMultiGroupByMergeField on the category list, which has its own capacity
		// Const.MAX_CATEGORYGROUPBY_FIELD_NUM and its own indexes.
		if( nCategoryGroupByMergeFieldCount_ >= Const.MAX_CATEGORYGROUPBY_FIELD_NUM ) return -1;

		if( (categoryGroupByMergeFields_[ nCategoryGroupByMergeFieldCount_]
			= new MergeField()) == null ) return -2;

		pMergeField = categoryGroupByMergeFields_[ nCategoryGroupByMergeFieldCount_ ];

		pMergeField.setId( sId );

		return nCategoryGroupByMergeFieldCount_++;
	}

	public String getMergeFieldCategoryGroupBy( String collectionId, String field )
	{
		int i = 0;
		MergeField pMergeField = null;

		if( collectionId == null || field == null ) return null;

		i = 0;
		while( i < nCategoryGroupByMergeFieldCount_ ) {

			pMergeField = categoryGroupByMergeFields_[ i ];

			if( pMergeField.getIndex( collectionId, field ) >= 0 ) {
				return pMergeField.getId();
			}

			++i;
		}

		return null;
	}
}
