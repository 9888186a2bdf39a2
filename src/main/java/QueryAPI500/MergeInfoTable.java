/*
 * Registry of merge collections, each grouping related collections whose results are combined. A
 * related collection id may appear under at most one merge collection in the whole table. Callers
 * first register merge and related collections with addMergeCollection. addMergeDocumentField,
 * setResultTotalCountInMerge and the group-by field adders then find both by id and return a
 * negative code if either is missing. Codes are 0 for success and distinct negatives per failure,
 * so callers compare against zero.
 */
package QueryAPI500;

//========================================================
// MergeInfoTable
//========================================================
public class MergeInfoTable
{
	/**
	 * Filled from slot 0 in order; slots at or past nCount_ are null.
	 */
	private MergeCollection[] pMergeCollections_ = new MergeCollection[ Const.MAX_COLLECTION_NUM ];
	private int nCount_;

    //========================================================
    // constructor / init
    //========================================================
	public MergeInfoTable()
	{
		init( Const.MAX_COLLECTION_NUM );
	}

    //========================================================
    // clear
    //========================================================
	public void clear()
	{
		// Only the first nCount_ slots are in use, so clearing them is a full reset.
		init( nCount_ );
	}

    //========================================================
    // size
    //========================================================
	public int size()
	{
		return nCount_;
	}

	//========================================================
    // addMergeCollection, getMergeCollection[ById]
    //========================================================
	public int addMergeCollection( String mergeCollectionId, String relatedCollectionId )
	{
		int nIndex = 0;
		MergeCollection pMergeCollection = null;


		// When the table is full, adding to an existing merge collection is still allowed and only
		// a new id fails. A null id gets -1 here on a full table because getIndex returns -1 for
		// it, and otherwise gets -2 below.
		if( nCount_ >= Const.MAX_COLLECTION_NUM && getIndex( mergeCollectionId ) < 0 ) return -1;
		if( mergeCollectionId == null || relatedCollectionId == null ) return -2;
		// Rejects any related id already registered under any merge collection, this one included,
		// so re-adding the same pair yields -3 rather than MergeCollection's silent 0.
		if( hasDupRelatedCollection( relatedCollectionId ) ) {
			return -3;
		}

		// Finds or creates the merge collection, and a new one takes the next slot. Example: on an
		// empty table, add("M","A") creates M at 0, then add("M","B") reuses it, so M holds two
		// related collections.
		if( (nIndex = getIndex( mergeCollectionId )) >= 0 ) {
			pMergeCollection = pMergeCollections_[ nIndex ];
		}
		else {

			if( (pMergeCollections_[ nCount_ ] = new MergeCollection()) == null ) return -4;

			pMergeCollection = pMergeCollections_[ nCount_ ];
			pMergeCollection.setId( mergeCollectionId );

			++nCount_;
		}

		// The result comes from MergeCollection: 0 on success, -1 when that merge collection
		// already holds Const.MAX_COLLECTION_NUM related collections.
		return pMergeCollection.addRelatedCollection( relatedCollectionId );
	}


	public boolean hasDupRelatedCollection( String relatedCollectionId )
	{
        // Scans every related collection of every merge collection; equals with a null id is
        // false, so a null never counts as a duplicate.
        for (int i = 0; i < nCount_; ++i) {
            for (int j = 0; j < pMergeCollections_[i].size(); ++j) {
                RelatedCollection relatedCollection = pMergeCollections_[i].getRelatedCollection(j);
                if (relatedCollection == null)                            continue;
                if (relatedCollection.getId().equals(relatedCollectionId)) return true;
            }
        }
		return false;
	}

	//========================================================
    // addMergeDocumentField, getMergeDocumentField
    //========================================================
	public int addMergeDocumentField( String mergeCollectionId, String documentField, String relatedCollectionId, String mergeField )
	{
		int nIndex = 0;
		MergeCollection pMergeCollection = null;
		RelatedCollection pRelatedCollection = null;

		if( mergeCollectionId == null
			|| documentField == null
			|| relatedCollectionId == null
			|| mergeField == null ) return -1;

		// Both the merge collection and the related collection must already exist, and -2 and -3
		// report which lookup failed. Otherwise the result is RelatedCollection.addMergeField's,
		// with mergeField passed before documentField.
		if( (nIndex = getIndex( mergeCollectionId )) >= 0 ) {
			pMergeCollection = pMergeCollections_[ nIndex ];
		}
		else                                                                           return -2;

		if( (pRelatedCollection = pMergeCollection.getRelatedCollectionById( relatedCollectionId )) != null ) {
			return pRelatedCollection.addMergeField( mergeField, documentField );
		}

		return -3;
	}

	public String getMergeDocumentField( String mergeCollectionId, String relatedCollectionId, String documentField )
	{
		int nIndex = 0;
		MergeCollection pMergeCollection = null;
		RelatedCollection pRelatedCollection = null;


		if( mergeCollectionId == null
			|| relatedCollectionId == null
			|| documentField == null ) return null;

		// Returns null whenever either id is unknown; otherwise it returns whatever
		// RelatedCollection.getMergeField gives for documentField.
		if( (nIndex = getIndex( mergeCollectionId )) >= 0 ) {
			pMergeCollection = pMergeCollections_[ nIndex ];
		}
		else return null;

		if( (pRelatedCollection = pMergeCollection.getRelatedCollectionById( relatedCollectionId )) != null ) {
			return pRelatedCollection.getMergeField( documentField );
		}

		return null;
	}

	//========================================================
    // getMergeCollection[ById]
    //========================================================
	public MergeCollection getMergeCollection( int i )
	{
		if( i >= 0 && i < nCount_ ) {
			return pMergeCollections_[ i ];
		}

		return null;
	}

	public MergeCollection getMergeCollectionById( String mergeCollectionId )
	{
		MergeCollection pMergeCollection = null;
		int i = 0;

		if( mergeCollectionId == null ) return null;

		i = 0;
		while( i < nCount_ ) {
			pMergeCollection = pMergeCollections_[ i ];
			if( pMergeCollection.getId().compareTo( mergeCollectionId ) == 0 ) return pMergeCollection;
			++i;
		}

		return null;
	}

    //========================================================
    // setResultTotalCountInMerge
    //========================================================
	public int setResultTotalCountInMerge( String mergeCollectionId, String relatedCollectionId, int resultTotalCount )
	{
		int nIndex = 0;
		MergeCollection pMergeCollection = null;
		RelatedCollection pRelatedCollection = null;


		// A null mergeCollectionId also lands here, since getIndex gives -1 for null.
		if( (nIndex = getIndex( mergeCollectionId )) >= 0 ) {
			pMergeCollection = pMergeCollections_[ nIndex ];
		}
		else return -1;

		if( (pRelatedCollection = pMergeCollection.getRelatedCollectionById( relatedCollectionId )) != null ) {
			pRelatedCollection.setResultTotalCount( resultTotalCount );
		}
		else return -2;

		return 0;
	}

    //========================================================
    // addMergeMultiGroupByField, addMergeCategoryGroupByField
    //========================================================
	public int addMergeMultiGroupByField( String mergeCollectionId,
			                              String mergeStatsId,
			                              String collectionId,
			                              String field )
	{
		int nIndex = 0;
		MergeCollection pMergeCollection = null;
		MergeField pMergeField = null;
		int nMergeFieldIdx = 0;

		if( (nIndex = getIndex( mergeCollectionId )) >= 0 ) {
			pMergeCollection = pMergeCollections_[ nIndex ];
		}
		else {
			return -1;
		}

		// Reuses the merge field with this mergeStatsId or creates one. -2 means the
		// multi-group-by list is full, and -3 means the merge field already holds its maximum of
		// pairs.
		if( (nMergeFieldIdx = pMergeCollection.getIndexMultiGroupByMergeField( mergeStatsId )) < 0 ) {
			if( (nMergeFieldIdx = pMergeCollection.createMultiGroupByMergeField( mergeStatsId )) < 0 ) {
				return -2;
			}
		}
		pMergeField = pMergeCollection.getMultiGroupByMergeField( nMergeFieldIdx );

		if( pMergeField.addCollectionField( collectionId, field ) < 0 ) {
			return -3;
		}

		return 0;
	}

	public int addMergeCategoryGroupByField( String mergeCollectionId,
			                                 String mergeStatsId,
			                                 String collectionId,
			                                 String field )
	{
		int nIndex = 0;
		MergeCollection pMergeCollection = null;
		MergeField pMergeField = null;
		int nMergeFieldIdx = 0;

		if( (nIndex = getIndex( mergeCollectionId )) >= 0 ) {
			pMergeCollection = pMergeCollections_[ nIndex ];
		}
		else {
			return -1;
		}

		// Same steps as addMergeMultiGroupByField, but on the separate category-group-by list, so
		// one mergeStatsId can exist in both lists independently.
		if( (nMergeFieldIdx = pMergeCollection.getIndexCategoryGroupByMergeField( mergeStatsId )) < 0 ) {
			if( (nMergeFieldIdx = pMergeCollection.createCategoryGroupByMergeField( mergeStatsId )) < 0 ) {
				return -2;
			}
		}
		pMergeField = pMergeCollection.getCategoryGroupByMergeField( nMergeFieldIdx );

		if( pMergeField.addCollectionField( collectionId, field ) < 0 ) {
			return -3;
		}

		return 0;
	}

	//========================================================
    // getIndex
    //========================================================
	public int getIndex( String mergeCollectionId )
	{
		int i = 0;
		MergeCollection pMergeCollection = null;

		// Returns the slot index, -1 for a null id or -2 when absent; matching is exact via
		// compareTo.
		if( mergeCollectionId == null ) return -1;

		i = 0;
		while( i < nCount_ ) {
			pMergeCollection = pMergeCollections_[ i ];
			if( pMergeCollection.getId().compareTo( mergeCollectionId ) == 0 ) return i;
			++i;
		}

		return -2;
	}

	//========================================================
    // init
    //========================================================
	private void init( int c )
	{
		int i = 0;

		// Clear values
		i = 0;
		while( i < c ) {
			pMergeCollections_[ i ] = null;
			++i;
		}
		nCount_ = 0;
	}
}
