package QueryAPI500;

public class Request {
    /**
     *
     *  @brief Request를 사용하면 하나 이상의 컬렉션에서 여러 필드를 사용해 문서를 검색할 수 있다.
     *
     *  Request에는 실제 검색을 위한 common, collection 정보가 있으며,
     *  검색 Request, UID Request, 형태소 분석 Request, 최근검색어 조회 Request,
     *  중복 문서 Request의 Body를 만들 수 있다.
     *
     *  @note Request는 최대 127개의 RequestCollection을 가질 수 있다. 단일 컬렉션 검색을 위해서는 하나의 RequestCollection을 가지면 된다.
     *  @note Request는 아래와 같은 형태로 생성한다.
     *
     *  @code
     *  QueryAPI500.Request request = new QueryAPI500.Request();
     *  request.addCollection("collection1");
     *  RequestCollection requestCollection = request.getRequestCollectionByName("collection1");
     *  ...
     *  @endcode
     *
     *  @note 이전에 설정한 컬렉션 정보를 지우려면 init()을 호출한다.
   */
		private QueryAPI500.CommonInfo commonInfo_ = new QueryAPI500.CommonInfo(); ///< CommonInfo, 공통 검색 정보(Encoding, Query Log 정보...)
    /**
     * Fixed capacity of 127 slots; addCollection and addAliasCollection refuse with -1 once
     * nCount_ reaches 127, and the count is later written as one signed byte, so 127 is the
     * largest count that stays positive on the wire.
     */
    private QueryAPI500.RequestCollection requestCollections_[] = new QueryAPI500.RequestCollection[Const.MAX_COLLECTION_NUM]; ///< 컬렉션 Request를 가진다.
    private String collections_[] = new String[Const.MAX_COLLECTION_NUM]; ///< 컬렉션 명을 가진다.
    private int nCount_; ///< 컬렉션 개수를 가진다.
	private String   body_;
    private QueryAPI500.Encode encode_ = new QueryAPI500.Encode();

    /**
     * @brief Request를 생성하고 init()으로 초기화한다.
    */
    public Request () {
    	init();
    }

    public void init() {
    	int i = 0;
    	body_ = null;
    	nCount_ = 0;
		for (i = 0; i < Const.MAX_COLLECTION_NUM; i++) {
			requestCollections_[i] = null;
			collections_[i] = null;
		}
	}
	
    /**
     * @brief body를 가져온다.
     *
     * @note makeBodyXXXXXRequest 메소드는 body를 빈 문자열로 초기화한다. 인코딩된 결과는 전달한 버퍼에 기록된다.
     *
     * @return Request Body
     */
    public String getBody()	{
		return body_;
	}

    /**
     * @brief make SearchQuery Request Body
     *
     * @note request에 설정된 정보를 encodeBuffer에 기록한다.
     *
     * @param encodeBuffer 인코딩 결과를 기록할 버퍼
     * @param mergeInfos 머지 컬렉션 정보
     * @return 기록된 크기, 컬렉션이 없으면 -1, 컬렉션을 얻지 못하면 -3, 오류 시 -100
     */
    public int makeBodySearchQueryRequest(byte[] encodeBuffer, QueryAPI500.MergeInfoTable mergeInfos) {

		int i;
		QueryAPI500.RequestCollection requestCollection = null;

		body_="";

		try {
				// Returns before the buffer is attached, so on -1 the buffer is untouched and
				// body_ is still the empty string set above.
				if (nCount_ < 1) return -1;
				encode_.set(encodeBuffer);
				encode_.setCharSet(commonInfo_.getEncoding());

	        	/* CommonPart */
	            appendCommonElement(true);

	            appendMergeCollectionElement(mergeInfos);

	            // The collection count is written as a single byte; the reader relies on exactly
	            // nCount_ collection blocks following in this order.
	            encode_.append1((byte)nCount_);	/* CollectionCount */

	            // Element order inside each collection block is the wire layout for a search
	            // request; reordering or skipping a call shifts every later field the server
	            // reads.
	            for (i = 0; i < nCount_; i++) {

	            	requestCollection = getRequestCollection(i);
	            	if (requestCollection == null) return -3;

	            	appendCollectionElementHeader(requestCollection);

	            	// false selects start and count from PageInfo rather than from the UID list.
	            	appendPageInfoElement(requestCollection, false);

	            	appendQueryAnalyzerElement(requestCollection);

	            	appendSortFieldElement(requestCollection);

	            	appendSearchFieldElement(requestCollection);

	            	appendDocumentFieldElement(requestCollection);

	            	appendDateRangeElement(requestCollection);

	            	appendQueryElement(requestCollection);

	            	appendGroupByElement(requestCollection);

	            	appendMultiGroupByElement(requestCollection);

	            	appendPropertyGroupElement(requestCollection);

	            	appendBoostElement(requestCollection);

	            	appendRankingElement(requestCollection);

	            	appendDuplicateDetectionElement(requestCollection);
	                appendCategoryGroupByElement(requestCollection);

				}

	            // The size is read from the encoder after the last collection, so it counts the
	            // common part, merge part and every collection block together.
	            return encode_.getSize();

		} catch(Exception e) {
			// Any exception raised in this method or in its append helpers collapses to -100.
			return -100;
		}
    }

    /**
     * @brief make Uid Request Body
     *
     * @note request에 설정된 정보와 UID 목록을 encodeBuffer에 기록한다.
     *
     * @param encodeBuffer 인코딩 결과를 기록할 버퍼
     * @param mergeInfos 머지 컬렉션 정보
     * @return 기록된 크기, 컬렉션이 없으면 -1, 컬렉션을 얻지 못하면 -3, 오류 시 -100
     */
    public int makeBodyUidRequest(byte[] encodeBuffer, QueryAPI500.MergeInfoTable mergeInfos) {
		int i;
		QueryAPI500.RequestCollection requestCollection = null;

		body_="";

		try {
			if (nCount_ < 1) return -1;
			encode_.set(encodeBuffer);
			encode_.setCharSet(commonInfo_.getEncoding());

	        	/* CommonPart */
	            appendCommonElement(true);

	            appendMergeCollectionElement(mergeInfos);

	            encode_.append1((byte)nCount_);	/* CollectionCount */

	        	for (i = 0; i < nCount_; i++) {

	        		requestCollection = getRequestCollection(i);
	        		if (requestCollection == null) return -3;

	            	appendCollectionElementHeader(requestCollection);

	            	// UID requests send the full UID list in place of page info, then a smaller
	            	// set of elements than a search request.
	            	appendUidsElement(requestCollection);

	            	appendQueryAnalyzerElement(requestCollection);

	            	appendSearchFieldElement(requestCollection);

	            	appendDocumentFieldElement(requestCollection);

	            	appendQueryElement(requestCollection);
				}

	        	return encode_.getSize();

	} catch(Exception e) {
		return -100;
	}
    }

    /**
     * @brief make MorphemeAnalysis Request Body
     *
     * @note 형태소 분석에 필요한 정보를 encodeBuffer에 기록한다.
     *
     * @param encodeBuffer 인코딩 결과를 기록할 버퍼
     * @return 기록된 크기, 컬렉션이 없으면 -1, 컬렉션을 얻지 못하면 -3, 오류 시 -100
     */
    public int makeBodyMorphemeAnalysisRequest(byte[] encodeBuffer) {
		int i;
		QueryAPI500.RequestCollection requestCollection = null;

		body_ = "";

		try {
    	if (nCount_ < 1) return -1;

	        encode_.set(encodeBuffer);
			encode_.setCharSet(commonInfo_.getEncoding());

        	/* CommonPart */
		    appendCommonElement(true);

		    encode_.append1((byte)nCount_);	/* CollectionCount */

        	for (i = 0; i < nCount_; i++) {

        		requestCollection = getRequestCollection(i);
        		if (requestCollection == null) return -3;

            	appendCollectionElementHeader(requestCollection);

            	appendQueryAnalyzerElement(requestCollection);

            	appendSearchFieldElement(requestCollection);

            	appendQueryElement(requestCollection);
			}

        	return encode_.getSize();
    	} catch(Exception e) {
    		return -100;
    	}
    }

    /**
     * @brief make Recent Query List Body
     *
     * @note 최근 검색된 검색어 목록을 요청하는 정보를 encodeBuffer에 기록한다.
     *
     * @param encodeBuffer 인코딩 결과를 기록할 버퍼
     * @param recentQueryCount 최근 검색어 개수
     * @return 기록된 크기, 오류 시 -100
     */
    public int makeBodyRecentQueryListRequest(byte[] encodeBuffer, int recentQueryCount) {
    	body_="";

    	try {
			        encode_.set(encodeBuffer);
					encode_.setCharSet(commonInfo_.getEncoding());

					/* CommonPart */
		          appendCommonElement(false);

        	/* RecentQueryList Param */
		  encode_.append4(recentQueryCount);
        	return encode_.getSize();
		} catch(Exception e) {
			return -100;
		}
    }

     /**
      * @brief make Duplicate Document Request Body
      *
      * @note 중복 문서 요청 정보를 encodeBuffer에 기록한다.
      *
      * @param encodeBuffer 인코딩 결과를 기록할 버퍼
      * @return 기록된 크기, 컬렉션이 없으면 -1, 컬렉션을 얻지 못하면 -3, 오류 시 -100
      */
     public int makeBodyDuplicateDocumentsRequest(byte[] encodeBuffer) {
 		int i;
 		QueryAPI500.RequestCollection requestCollection = null;

 		body_="";

 		try {
 	    	if (nCount_ < 1) return -1;
 		        encode_.set(encodeBuffer);
 				encode_.setCharSet(commonInfo_.getEncoding());

 	        	/* CommonPart */
 	        	appendCommonElement(true);

 	        	encode_.append1((byte)nCount_);	/* CollectionCount */

 	        	for (i = 0; i < nCount_; i++) {

 	        		requestCollection = getRequestCollection(i);
 	        		if (requestCollection == null) return -3;

 	            	appendCollectionElementHeader(requestCollection);

 	            	appendPageInfoElement(requestCollection, false);

 	            	// Only the first UID is sent here, unlike the UID request, which sends all of
 	            	// them.
 	            	appendUidElement(requestCollection);

 	            	appendQueryAnalyzerElement(requestCollection);

 	        		appendSortFieldElement(requestCollection);

 	        		appendSearchFieldElement(requestCollection);

 	        		appendDocumentFieldElement(requestCollection);

			    	appendBoostElement(requestCollection);

			    	appendRankingElement(requestCollection);
 	            }

 	        	return encode_.getSize();
 		} catch(Exception e) {
 			return -100;
 		}
     }

	    /**
	     * @brief Request를 구성할 요청 컬렉션을 추가한다.(alias 적용)
	     *
	    \code
	     int code = 0;
	     ...
	     Request request = new Request();
	     code = request.addAliasCollection(sAlias, sRequestCollectionId); // 새로운 컬렉션 요청을 추가한다
	     if(code < 0) return; // 오류처리
	     ...
	    \endcode
	     *
	     * @param sAlias alias 컬렉션 ID (컬렉션 이름으로 사용된다)
	     * @param sRequestCollectionId 요청 컬렉션 ID
	     * @return 0이 아니면 실패, 그 외에는 성공
	     * @see addCollection(String sRequestCollectionId)
	     */
		public int addAliasCollection(String sAlias, String sRequestCollectionId) {
			if (nCount_ >= Const.MAX_COLLECTION_NUM) return -1;

			// A duplicate alias is not an error: the call returns 0 without adding anything or
			// changing the id of the existing entry.
			if (getRequestCollectionByName(sAlias) == null) {

				requestCollections_[nCount_] = new QueryAPI500.RequestCollection();

				// The object was just created with new, so this branch is not reached in practice
				// and -2 is not returned here.
				if (requestCollections_[nCount_] == null) {
					return -2;
				} else {
					collections_[nCount_] = sAlias;
					requestCollections_[nCount_].setId(sRequestCollectionId);
					requestCollections_[nCount_].setAlias(sAlias);
					//request의 컬렉션 개수를 +1
					nCount_++;
				}

			}
			return 0;
		}

	    /**
	     * @brief Request를 구성할 요청 컬렉션을 추가한다.
	     *
	    \code
	     int code = 0;
	     ...
	     Request request = new Request();
	     code = request.addCollection("sRequestCollectionId"); // 새로운 컬렉션 요청을 추가 한다
	     if(code < 0) return; // 오류처리
	     ...
	    \endcode
	     *
	     * @param sRequestCollectionId 요청 컬렉션 ID
	     * @return 0 이 아니면 실패, 그 외에는 성공
	     * @see addAliasCollection(String sAlias, String sRequestCollectionId)
	     */
    public int addCollection (String sRequestCollectionId) {
		if (nCount_ >= Const.MAX_COLLECTION_NUM) return -1;

		// Adding an id that is already present returns 0 and leaves the existing RequestCollection
		// unchanged, so callers cannot tell a duplicate from a fresh add by the return code.
		if (getRequestCollectionByName(sRequestCollectionId) == null) {

			requestCollections_[nCount_] = new QueryAPI500.RequestCollection();

			if (requestCollections_[nCount_] == null) {
				return -2;
			} else {
				collections_[nCount_] = sRequestCollectionId;
				requestCollections_[nCount_].setId(sRequestCollectionId);
				//request의 컬렉션 개수를 +1
				nCount_++;
			}
		}
		return 0;
    }

    /**
     * @brief Request Common 정보를 가져온다.
     *
     * @note common 정보를 설정 또는 추가하기 위한 방법이다.
     *
     * @return CommonInfo, 공통 검색 정보(Encoding, Query Log 정보...)
     */
    public QueryAPI500.CommonInfo getCommonInfo() {
    		return commonInfo_;
    }

    /**
     * @brief 컬렉션 개수를 반환한다.
     *
     * @return 컬렉션 개수
     */
    public int getCollectionCount () {
    		return nCount_;
    }

    /**
     * @brief index에 해당하는 컬렉션 명을 얻는다
     *
     * @param index 컬렉션 Index
     * @return index가 지정한 위치에 있는 컬렉션명, index가 범위를 벗어나면 null 반환
     */
    public String getCollectionName (int index) {
		if (index < 0 || index >= nCount_) return null;
		return collections_[index];
    }

    /**
     * @brief index에 해당하는 컬렉션 request를 얻는다
     *
     * @param index 컬렉션 Index
     * @return index가 지정한 위치에 있는 RequestCollection, index가 범위를 벗어나면 null을 반환
     */
    public QueryAPI500.RequestCollection getRequestCollection (int index) {
        if (index < 0 || index >= nCount_) return null;
        return requestCollections_[index];
    }

	   /**
	    * @brief 이름으로 Request를 구성할 요청 컬렉션을 얻는다.
	    *
	    * @note 컬렉션 이름이 정확히 일치해야 한다. alias로 추가한 컬렉션은 alias 이름으로 찾는다.
	    *
	    * @code
	    * Request request = new Request();
	    * RequestCollection requestCollection = request.getRequestCollectionByName(collectionName);
	    * ...
	    * @endcode
	    *
	    * @param collectionName 요청할 컬렉션 명
	    * @return collection Request, 없으면 null
	    */
		public QueryAPI500.RequestCollection getRequestCollectionByName (String collectionName) {
	    	int i;
	    	for (i = 0; i < nCount_; i++) {
		   		// Only the first nCount_ slots are read, so the null entries left by init() are
		   		// never compared; a null collectionName still throws from compareTo once any
		   		// collection exists.
		   		if (collections_[i].compareTo(collectionName) == 0) {
		   			return requestCollections_[i];
		   		}
	   		}
	   		return null;
   	}

		/**
		 * @brief Request Body에 Common 정보를 set 한다.
		 *
		 * @param needTraceLog 사용되지 않는다. TraceLog 정보는 항상 기록된다.
		 * */
		private void appendCommonElement (boolean needTraceLog) {
		    int traceLogTimeout;
		    String str;
		    String query, corrQuery;

			try{
				encode_.appendString(commonInfo_.getEncoding());

			   /* QueryLogList */
				encode_.append1((byte)commonInfo_.getQueryLog());

			   /* TraceLog */
				if ((traceLogTimeout = commonInfo_.getTraceLogTimeout()) >= 0) {
				    // Flag byte 1 marks that a four-byte timeout follows; a negative timeout sends
				    // only the 0 flag byte.
				    encode_.append1((byte)1);
				    encode_.append4(traceLogTimeout);
				} else {
				    encode_.append1((byte)0);
				}

			   /* OperatorType */
	            encode_.append1(commonInfo_.isOrOperator()?(byte)1:(byte)0);

			   encode_.append4(commonInfo_.getTimeout());

			   /* SessionList */
			   if (commonInfo_.hasSessions()) {

			       // Presence flag 1 is followed by exactly three strings in the order session1,
			       // session2, session3.
			       encode_.append1((byte)1);

			       str = commonInfo_.getSession1();
			       encode_.appendString(str);
			       str = commonInfo_.getSession2();
			       encode_.appendString(str);
			       str = commonInfo_.getSession3();
			       encode_.appendString(str);

			   } else {

			      encode_.append1((byte)0);

			   }

			   /* QueryList */
			   if ((query = commonInfo_.getQuery()) != null) {
			       encode_.append1((byte)1);
			       str = query;
			       encode_.appendString(str);
			   } else {
			       encode_.append1((byte)0);
			   }

			   /* SpellCorrection */
			   if ((corrQuery = commonInfo_.getSpellCorrectionQuery()) != null) {
			       // The spell correction flag is followed by the corrected query and then a
			       // four-byte value from getUnder().
			       encode_.append1((byte)1);
			       encode_.appendString(corrQuery);
			       encode_.append4(commonInfo_.getUnder());
			   } else {
				   encode_.append1((byte)0);
			   }
			}catch(Exception e){
				throw new RuntimeException(e);
			}
		}

		private void appendMergeCollectionElement (QueryAPI500.MergeInfoTable mergeInfoTable) {
		    int mergeCollectionCount, count;
		    int i, j;
		    String str;
		    String id, field;
		    QueryAPI500.MergeCollection mergeCollection;
		    int pairCount;
		    String collection;
		    QueryAPI500.MergeField mergeField;
			try{
			    mergeCollectionCount = mergeInfoTable.size();
			    // Merge entry count, like every nested count in this method, is truncated to one
			    // byte; sizes above 255 wrap and no longer match the entries that follow.
			    encode_.append1((byte)mergeCollectionCount);

			   for (i = 0; i < mergeCollectionCount; i++) {
				   mergeCollection = mergeInfoTable.getMergeCollection(i);

			    	   count = mergeCollection.size();
			    	   str = mergeCollection.getId();
			    	   encode_.appendString(str);
			    	   encode_.append4(mergeCollection.getResultStart());
			    	   encode_.append4(mergeCollection.getResultCount());
			    	   encode_.append1((byte)count);

			    	   // Only the ids of related collections are sent, one string each, after
			    	   // their byte count.
			    	   for (j = 0; j < count; j++) {
			    		   id = mergeCollection.getRelatedCollection(j).getId();
			    		   encode_.appendString(id);
			    }

				    /* MultiGroupBy */
			    	   count = mergeCollection.getMultiGroupByMergeFieldCount();
			    	   encode_.append1((byte)count);
	
			    	 for (j = 0; j < count; j++) {
			    		 mergeField = mergeCollection.getMultiGroupByMergeField(j);
	
			    		 str = mergeField.getId();
			    		 encode_.appendString(str);
	
			    		 pairCount = mergeField.getCount();
	
			    		 	encode_.append1((byte)pairCount);
			    		 // Each merge field writes pairs in collection-then-field order, pairCount
			    		 // pairs in all.
			    		 for (int k = 0; k < pairCount; k++) {
			    			 collection = mergeField.getCollectionId(k);
			    			 field = mergeField.getField(k);
			    			 encode_.appendString(collection);
			    			 encode_.appendString(field);
			    		 } // k
			    	 } // j
				    /* CategoryGroupBy */
				     count = mergeCollection.getCategoryGroupByMergeFieldCount();
				     encode_.append1((byte)count);
	
				     for (j = 0; j < count; j++) {
				    	 mergeField = mergeCollection.getCategoryGroupByMergeField(j);
				    	 str = mergeField.getId();
				    	 encode_.appendString(str);
	     			    pairCount = mergeField.getCount();
				    	 	encode_.append1((byte)pairCount);
				    	 for (int k = 0; k < pairCount; k++) {
				    		 collection = mergeField.getCollectionId(k);
				    		 field = mergeField.getField(k);
				    		 encode_.appendString(collection);
				    		 encode_.appendString(field);
				    	 }
				     }
			      } // i
			}catch(Exception e){
				throw new RuntimeException(e);
			}

		}

		private void appendCollectionElementHeader (QueryAPI500.RequestCollection requestCollection)  {
			try{
			   	/* Id */
			   	encode_.appendString(requestCollection.getId());

				/* Alias */
			    if (requestCollection.hasAlias()) {

			        encode_.append1((byte)1);
			        encode_.appendString(requestCollection.getAlias());

			    } else {

			        encode_.append1((byte)0);

			    }

			    // A constant zero byte closes every collection header regardless of the alias
			    // flag.
			    encode_.append1((byte)0);
			}catch(Exception e){
				throw new RuntimeException(e);
			}
		}


		private void appendPageInfoElement (QueryAPI500.RequestCollection requestCollection, boolean useUid) {
		    QueryAPI500.PageInfo pageInfo;
		    int start;
		    int count;
			try{
			    // Callers in this class always pass false, so the UID branch with start 0 is not
			    // used here.
			    if (useUid) {
			        start = 0;
			        count  = requestCollection.getUidCount();

			    } else {
			        pageInfo = requestCollection.getPageInfo();
			        start = pageInfo.getStart();
			        count = pageInfo.getCount();

			    }

			    encode_.append4(start);
			    encode_.append4(count);
			}catch(Exception e){
				throw new RuntimeException(e);
			}
		}

		private void appendQueryAnalyzerElement (QueryAPI500.RequestCollection requestCollection) {
			QueryAPI500.QueryAnalyzer queryAnalyzer;
			queryAnalyzer = requestCollection.getQueryAnalyzer();
			try{
			    /* La */
				encode_.append1(queryAnalyzer.isLa() ? (byte)1 : (byte)0);

			    /* IgnoreCase */
				encode_.append1(queryAnalyzer.isIgnoreCase() ? (byte)1 : (byte)0);

			    /* Original */
				encode_.append1(queryAnalyzer.isOriginal() ? (byte)1 : (byte)0);

			    /* synonym */
				encode_.append1((byte)(queryAnalyzer.isSynonym() ? 1 : 0));

			}catch(Exception e){
				throw new RuntimeException(e);
			}
		}

		private void appendSortFieldElement (QueryAPI500.RequestCollection requestCollection) {
		    int i;
		   	QueryAPI500.SortField sortField;
		   	int count;
		   	String field;
		   	int order;
			sortField = requestCollection.getSortField();
		   	count = sortField.getCount();
			try{
			    	encode_.append1((byte)count);
				for (i = 0; i < count; i++) {
				   	field = sortField.get(i);
				   	order = sortField.getOrder(i);
	
				   	encode_.appendString(field);
				   	encode_.append1((byte)order);
				}
			}catch(Exception e){
				throw new RuntimeException(e);
			}
		}

		private void appendSearchFieldElement (QueryAPI500.RequestCollection requestCollection) {
		    int i;
		   	QueryAPI500.SearchField searchField;
	    	String field;
	    	int count;

			searchField = requestCollection.getSearchField();
	   	    count = searchField.getCount();
			try{
				encode_.append1((byte)count);
				for (i = 0; i < count; i++) {
				    field = searchField.get(i);
				    encode_.appendString(field);
				}
			}catch(Exception e){
				throw new RuntimeException(e);
			}
		}

		private void appendDocumentFieldElement (QueryAPI500.RequestCollection requestCollection) {
		    int i;
		    QueryAPI500.DocumentField documentField;
		    String field;
		    int display;
		    int count;
			documentField = requestCollection.getDocumentField();

			/* DocCount */
		    count = documentField.getCount();
			try{
			    	encode_.append1((byte)count);
			    	// Highlight and snippet bytes are present only when at least one document
			    	// field exists; the reader must skip them on count 0.
			    	if (count > 0) {
			        /* Highlight */
			    		encode_.append1(documentField.isHighlight() ? (byte)1 : (byte)0);
	
			        /* Snippet */
			    		encode_.append1(documentField.isSnippet() ? (byte)1 : (byte)0);

			    	}

			    	for (i = 0; i < count; i++) {

			        	field = documentField.get(i);
			        	display = documentField.getDisplay(i);

			        	encode_.appendString(field);
			        	// Each document field carries its display value as four bytes after the
			        	// field name.
			        	encode_.append4(display);

			    	}
			}catch(Exception e){
				throw new RuntimeException(e);
			}
		}

		private void appendDateRangeElement (QueryAPI500.RequestCollection requestCollection) {
		    String start, end;
		    QueryAPI500.DateRange dateRange;
			dateRange = requestCollection.getDateRange();
			try{
			    if (dateRange.hasDate()) {
			        encode_.append1((byte)1);
			        start = dateRange.getStart();
			        end = dateRange.getEnd();
	
			        encode_.appendString(start);
			        encode_.appendString(end);
				} else {
				    encode_.append1((byte)0);

				}
			}catch(Exception e){
				throw new RuntimeException(e);
			}
		}

		private void appendQueryElement (QueryAPI500.RequestCollection requestCollection) {
		  	QueryAPI500.Query query;
		  	String str;
		  	int i;
		  	int count;
		  	query = requestCollection.getQuery();
			try{
			    /* CollectionQuery */
			  	str = query.getCollectionQuery();
			  	// Each optional query part follows the same pattern: a 0/1 presence byte and, only
			  	// on 1, its payload.
			  	encode_.append1(str != null ? (byte)1 : (byte)0);
			  	if (str != null) encode_.appendString(str);

			    /* PrefixQuery */
			  	str = query.getPrefixQuery();
			  	encode_.append1(str != null ? (byte)1 : (byte)0);
			  	if (str != null) {
			    	encode_.appendString(str);
			    	// The join operator byte is sent only when a prefix query exists.
			    	encode_.append1((byte)query.getJoinOperator());
			  	}


			    /* Filter */
			  	str = query.getFilterQuery();
			  	encode_.append1(str != null ? (byte)1 : (byte)0);
			  	if (str != null) encode_.appendString(str);


			    /* AuthorityQuery */
			  	str = query.getAuthorityQuery();
			  	encode_.append1(str != null ? (byte)1 : (byte)0);
			  	if (str != null) {

			  		// The authority query is written last, after its target field, collection and
			  		// refer field.
			  		encode_.appendString(query.getAuthTargetField());
			  		encode_.appendString(query.getAuthCollection());
			  		encode_.appendString(query.getAuthReferField());
			  		encode_.appendString(str);
			  	}

			    /* Category */
			    	count = query.getCategoryQueryCount();
			    	encode_.append1((byte)count);

			    	for (i = 0; i < count; i++) {
			  		encode_.appendString(query.getCategoryQueryField(i));
			  		encode_.appendString(query.getCategoryQuery(i));
			    }
			}catch(Exception e){
				throw new RuntimeException(e);
			}
		}

		private void appendGroupByElement (QueryAPI500.RequestCollection requestCollection) {
		   	QueryAPI500.GroupBy groupBy;
		   	QueryAPI500.SortField sortField;
		   	String str;
		   	int count;
		   	int i;
		   	String field;
		   	int order;
		   	groupBy = requestCollection.getGroupBy();
			try{
			   	if (groupBy.hasField()) {

			   		encode_.append1((byte)1);
			   		str = groupBy.getField();
			   		count = groupBy.getCount();
			   		encode_.appendString(str);
			   		// The group count goes out as four bytes, while the sort field count just
			   		// below uses one byte.
			   		encode_.append4(count);

			   		sortField = groupBy.getSortField();
			   		count = sortField.getCount();
			   		encode_.append1((byte)count);

			   		for (i = 0; i < count; i++) {
			   			field = sortField.get(i);
			   			order = sortField.getOrder(i);

			   			encode_.appendString(field);
			   			encode_.append1((byte)order);
			   		}

			   	} else {
			   		encode_.append1((byte)0);
			   	}
			}catch(Exception e){
				throw new RuntimeException(e);
			}
		}


		private void appendMultiGroupByElement (QueryAPI500.RequestCollection requestCollection) {
		    QueryAPI500.MultiGroupBy multiGroupBy;
		    int i;
		    int count;
		    String field;
			multiGroupBy = requestCollection.getMultiGroupBy();
			count = multiGroupBy.getCount();
			try{
			  	encode_.append1((byte)count);

			    for (i = 0; i < count; i++) {
			    	field = multiGroupBy.getField(i);
			    	encode_.appendString(field);
			    }
			}catch(Exception e){
				throw new RuntimeException(e);
			}
		}

		private void appendCategoryGroupByElement (QueryAPI500.RequestCollection requestCollection) {
		   	QueryAPI500.CategoryGroupBy categoryGroupBy;
		    int i, j;

		    categoryGroupBy = requestCollection.getCategoryGroupBy();
				try{
					// This element uses four-byte counts for fields and depths, unlike the
					// one-byte counts elsewhere, and reads the fields of CategoryGroupBy directly.
					encode_.append4(categoryGroupBy.fieldCount_);
	
					for (i = 0; i < categoryGroupBy.fieldCount_; i++) {
						encode_.appendString(categoryGroupBy.fieldList_[i].name_);
						encode_.append4(categoryGroupBy.fieldList_[i].depthCount_);
							for (j = 0; j < categoryGroupBy.fieldList_[i].depthCount_; j++) {
								encode_.append4(categoryGroupBy.fieldList_[i].depthList_[j]);
								// Each depth is paired with its sort type, so depthList_ and
								// sortType_ must both hold at least depthCount_ entries.
								encode_.append1((byte)categoryGroupBy.fieldList_[i].sortType_[j]);
							}
					}
				}catch(Exception e){
					throw new RuntimeException(e);
				}
		    
		}


		private void appendPropertyGroupElement (QueryAPI500.RequestCollection requestCollection) {
		    QueryAPI500.PropertyGroup propertyGroup;
		    String field;
		    int minValue, maxValue, groupCount;
		    propertyGroup = requestCollection.getPropertyGroup();
		    try{
			    if ((field = propertyGroup.getField()) != null) {
			        encode_.append1((byte)1);

			        minValue = propertyGroup.getMinValue();
			        maxValue = propertyGroup.getMaxValue();
			        groupCount = propertyGroup.getGroupCount();

			        encode_.appendString(field);
			        encode_.append4(minValue);
			        encode_.append4(maxValue);
			        encode_.append4(groupCount);
			    } else {
			    		encode_.append1((byte)0);
			    }
		    }catch(Exception e){
		    	throw new RuntimeException(e);
		    }
		}


		private void appendBoostElement (QueryAPI500.RequestCollection requestCollection) {
	    	QueryAPI500.Boost boost;
	    	String str;
	    	String cId, cField, cType, cValue;
	        boost = requestCollection.getBoost();

	        /* Boost */
	        str = boost.getQuery();
			try{
			  	encode_.append1(str != null ? (byte)1 : (byte)0);
			  	if (str != null) {
			    	encode_.appendString(str);
			    	encode_.append1((byte)boost.getOption());
			  	}

		        /* BoostCategory */
		        if (boost.hasCategory()) {

		            cId  = boost.getCategoryId();
		            cField = boost.getCategoryField();
		            cType  = boost.getCategoryMatchType();
		            cValue = boost.getCategoryValue();

		            encode_.append1((byte)1);
		            // The category value is written before id, field and match type, which differs
		            // from the order the getters are called above.
		            encode_.appendString(cValue);
	
		            encode_.appendString(cId);
	
		            encode_.appendString(cField);
	
		            encode_.appendString(cType);

		        } else {

		        		encode_.append1((byte)0);

		        }
			}catch(Exception e){
				throw new RuntimeException(e);
			}
		}

		

		private void appendRankingElement (QueryAPI500.RequestCollection requestCollection) {
			int i;
		    int minRank, maxRank;
		    String type, option;
		    int percent;
		    int count;
		    type = requestCollection.getRankingType();
		    option = requestCollection.getRankingOption();
		    percent = requestCollection.getRankingPercent();
		    try{
			    /* VectorRanking */
			    if (type != null && option != null) {
			        encode_.append1((byte)1);

			        encode_.appendString(type);
			        encode_.appendString(option);
			        encode_.append4(percent);
			    } else {
			        encode_.append1((byte)0);
			    }

			    /* ExtraRanking */
			    count = requestCollection.getRankingFieldCount();
			    encode_.append1((byte)count);

			    for (i = 0; i < count; i++) {
			        String field;
			        int score;

			        field = requestCollection.getRankingField(i);
			        score = requestCollection.getRankingScore(i);
			        encode_.appendString(field);
			        encode_.append4(score);
			    }


			    /* RankRange */
			    if (requestCollection.hasRankRange()) {
			        encode_.append1((byte)1);

			        minRank = requestCollection.getMinRank();
			        maxRank = requestCollection.getMaxRank();
			        encode_.append4(minRank);
			        encode_.append4(maxRank);
			    } else {
			        encode_.append1((byte)0);
			    }
		    }catch(Exception e){
		    	throw new RuntimeException(e);
		    }
		}


		private void appendDuplicateDetectionElement (QueryAPI500.RequestCollection requestCollection) {
		  	QueryAPI500.SortField sortField;
		  	String field;
		  	int count, order;
		  	int i;
	    	sortField = requestCollection.getDuplicateDetectionCriterionField();
	    	count = sortField.getCount();
		    try{
		    	// The duplicate check flag is written as returned by getCheckDuplicate, ahead of
		    	// the criterion fields.
		    	encode_.append1(requestCollection.getCheckDuplicate());
			    encode_.append1((byte)count);
	
			    for (i = 0; i < count; i++) {
			    	field = sortField.get(i);
			    	order = sortField.getOrder(i);
	
			        /* Name */
			        encode_.appendString(field);
	
			        /* sort_type */
			        encode_.append1((byte)order);
			    }
		    }catch(Exception e){
		    	throw new RuntimeException(e);
		    }
		}


		private void appendUidElement (QueryAPI500.RequestCollection requestCollection) {
		    long uid = 0;
		    String cId;
			try{
			    if (requestCollection.getUidCount() > 0) {

			    	// A four-byte count of 1 precedes the single UID entry; 0 means no UID
			    	// follows.
			    	encode_.append4(1);
			    	uid = requestCollection.getUidByIndex(0);
			    	cId = requestCollection.getSearcherIdByIndex(0);
			    	// The long UID is narrowed to int, so only its low 32 bits are sent.
			    	encode_.append4((int) uid);
			    	encode_.appendString(cId);

			    } else {
			    	encode_.append4(0);
			    }
			}catch(Exception e){
				throw new RuntimeException(e);
			}
		}

		private void appendUidsElement (QueryAPI500.RequestCollection requestCollection) {
			int i;
			int count;
			count = requestCollection.getUidCount();
			try{
				encode_.append4(count);

				for (i = 0; i < count; i++) {
					// Each UID is narrowed to its low 32 bits and followed by its searcher id
					// string.
					encode_.append4((int) requestCollection.getUidByIndex(i));
					encode_.appendString( requestCollection.getSearcherIdByIndex(i));
				}
			}catch(Exception e){
				throw new RuntimeException(e);
			}
		}

}
