/*
 * Records one query-level error plus up to Const.MAX_COLLECTION_NUM per-collection errors keyed by
 * collection id. The first nonzero setError wins until clear. setCollectionError creates
 * collection entries on demand, and the getters find them by a linear id scan that reports 0 or
 * null when the id is absent.
 */
package QueryAPI500;

/*============================================================================
  ERROR MANAGER:
=============================================================================*/

//===============================================
// Query Server에러
//===============================================
public class ErrorManager
{
	private int nErr_;  //Error 번호
	private String sErrMsg_; //Error message

	//===============================================
	// Collection Error
	//===============================================
	private int nCount_;

	/**
	 * Slots 0..nCount_-1 hold entries in insertion order; later slots stay null.
	 */
	private CollectionError[] pCollectionErrors_ = new CollectionError[ Const.MAX_COLLECTION_NUM ];

	//===============================================
	// constructor & init
	//===============================================
	public ErrorManager()
	{
		init( Const.MAX_COLLECTION_NUM );

	}

	private void init( int c )
	{
		nErr_ = 0;
		sErrMsg_ = null;


		int i = 0;
		while( i < c ) {
			pCollectionErrors_[ i ] = null;

			++i;
		}
		nCount_ = 0;
	}

	//===============================================
	// clear
	//===============================================
	public void clear()
	{
		// Only the first nCount_ slots can be non-null, so clearing those is enough to reset the
		// table.
		init( nCount_ );
	}

	//===============================================
	// setError, getError, getErrorMsg
	//===============================================
	public void setError( int err, String msg )
	{
		// Keeps the first error: once a nonzero code is stored, later calls are ignored until
		// clear, while a call with err 0 leaves later errors free to be stored.
		if( nErr_ != 0 ) return;

		nErr_ = err;
		sErrMsg_ = msg;
	}

	public int getError()
	{
		return nErr_;
	}

	public String getErrorMsg()
	{
		return sErrMsg_;
	}

	//===============================================
	// setCollectionError, getCollectionError, getCollectionErrorMsg
	//===============================================
	public void setCollectionError( String c, int err, String msg )
	{
		CollectionError pCollectionError = null;
		// A null id or message drops the call silently; so does a full table, where
		// createCollectionError returns null.
		if( c == null || msg == null ) return;

		if( (pCollectionError = getCollectionErrorObj( c )) == null ) {
			if( (pCollectionError = createCollectionError( c )) == null ) return;
		}

		pCollectionError.setError( err, msg );
	}

	public int getCollectionError( String c )
	{
		CollectionError pCollectionError = null;

		if( (pCollectionError = getCollectionErrorObj( c )) != null ) {
			return pCollectionError.getError();
		}

		return 0;
	}

	public String getCollectionErrorMsg( String c )
	{
		CollectionError pCollectionError = null;

		if( (pCollectionError = getCollectionErrorObj( c )) != null ) {
			return pCollectionError.getErrorMsg();
		}

		return null;
	}

	//===============================================
	// getCollectionErrorObj
	//===============================================
	private CollectionError getCollectionErrorObj( String c )
	{
		int i = 0;
		CollectionError pCollectionError = null;

		while( i < nCount_ ) {
			pCollectionError = pCollectionErrors_[ i ];

			// Ids are matched exactly with compareTo, so c must be non-null whenever any entry
			// exists.
			if( pCollectionError.getId().compareTo( c ) == 0 ) return pCollectionError;

			++i;
		}

		return null;
	}

	//===============================================
	// createCollectionError
	//===============================================
	private CollectionError createCollectionError( String c )
	{
		CollectionError pCollectionError = null;

		// Capacity check; the new entry takes the next free slot and nCount_ grows by one.
		if( nCount_ >= Const.MAX_COLLECTION_NUM ) return null;

		if( (pCollectionErrors_[ nCount_ ] = new CollectionError()) == null ) return null;

		pCollectionError = pCollectionErrors_[ nCount_ ];

		pCollectionError.setId( c );

		++nCount_;

		return pCollectionError;
	}
}
