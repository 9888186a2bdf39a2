/*
 * Decodes binary response buffers into result objects through one shared Decode cursor:
 * per-collection ResultCollection entries kept in two maps, a recent-query set, a suggested query,
 * or a plain string body. Each public parse method loads the buffer and character set into
 * decode_, reads elements strictly in layout order, and returns decode_.getSize() on success or a
 * negative code on failure. Because every read advances the same cursor, dropping or reordering
 * one read shifts every later field. init clears the body, suggested query and recent-query set
 * but not the collection maps, so entries from earlier parses remain until a new collection with
 * the same key replaces them.
 */
package QueryAPI500;

import java.util.HashMap;

public class Result {
  /**
   * Collections that arrive with an alias are stored here under the alias; those without one go in
   * collmap_ under their name, so each entry lands in only one map.
   */
  private HashMap aliasmap_ = new HashMap();
  private HashMap collmap_ = new HashMap();

  private QuerySet recentQuerySet_ = new QuerySet();
  private String suggestedQuery_;
  private String body_;

  private Decode decode_ = new Decode();

  public Result() {
    init();
  }

  public void init() {
    body_ = null;
    suggestedQuery_ = null;
    recentQuerySet_.init();
  }

  public String getBody() {
	return body_;
  }
  /**
   * Checks the alias map first, so a key present in both maps resolves to the aliased collection.
   */
  public ResultCollection getResultCollectionByName(String collectionName) {
	if (collectionName == null) return null;
    ResultCollection resultCollection = null;
    resultCollection = (ResultCollection)aliasmap_.get(collectionName);
    if (resultCollection == null){
      resultCollection = (ResultCollection)collmap_.get(collectionName);
    }
    return resultCollection;
  }

  public QuerySet getRecentQuerySet() {
    return recentQuerySet_;
  }

  public String getSuggestedQuery() {
    return this.suggestedQuery_;
  }

  /**
   * Layout: suggested-query element, merge element, a one-byte collection count, that many skipped
   * totals, then one block per collection. Returns -2 if the suggested query fails, -3 if the
   * merge element or a collection header fails, -1 on any escaped exception, or a sub-element's
   * own negative code.
   */
  public int parseSearchQueryResult(byte queryResultBuffer[], String charSet, MergeInfoTable mergeInfoTable, ErrorManager errorManager){
	int retCode = 0, nCollectionCount = 0, i = 0, groupFlag = 0;
    ResultCollection resultCollection = null;
    try {
      decode_.set(queryResultBuffer);
      decode_.setCharSet(charSet);

      retCode = this.extractSuggestedQueryElement();
      if (retCode < 0) {
        return -2;
      }

      retCode = this.extractMergeCollectionElement(mergeInfoTable);
      if (retCode < 0) {
        return -3;
      }

      nCollectionCount = decode_.read1();

      /* per-collection totals, skipped */
      for (i = 0; i < nCollectionCount; i++) {
        // Read only to move the cursor past the totals; their values are not kept.
        decode_.read4();
      }

      for (i = 0; i < nCollectionCount; i++) {
        /* Collection Name */
        resultCollection = this.extractCollectionElement();
        if (resultCollection == null) {
          return -3;
        }

        // -2 means the collection reported an error now recorded in errorManager; the loop goes
        // straight to the next collection header, so the layout carries no further data for a
        // failed collection.
        retCode = this.extractErrorElement(resultCollection, errorManager);
        if (retCode < 0) {
          if (retCode == -2) {
            continue;
          }
          return retCode;
        }

        retCode = this.extractMorphemeAnalysisElement(resultCollection);
        if (retCode < 0) {
          return retCode;
        }

        retCode = this.extractPropertyGroupElement(resultCollection);   /* Property Group Expression */
        if (retCode < 0) {
          return retCode;
        }

        retCode = this.extractMultiGroupElement(resultCollection);   /* Multi Group Expression */
        if (retCode < 0) {
          return retCode;
        }

        retCode = this.extractCategoryGroupElement(resultCollection);
        if (retCode < 0) {
          return retCode;
        }

        // 1 selects grouped results, each group with its own document set; any other value means
        // one flat document set.
        groupFlag = decode_.read1();
        if (groupFlag == 1) {
          retCode = this.extractGroupResultElement(resultCollection, mergeInfoTable);
          if (retCode < 0) {
            return retCode;
          }
        } else {
          retCode = this.extractDocumentSetElement(resultCollection, mergeInfoTable);
          if (retCode < 0) {
            return retCode;
          }
        }
      }
    } catch (Exception E) {
      return -1;
    }
    return decode_.getSize();
  }

  /**
   * Same per-collection walk as parseSearchQueryResult, but with no suggested-query or merge
   * element before the count and no property, multi or category group elements; the group flag is
   * read and discarded, so documents are always decoded as one flat set. A header failure gives -2
   * here instead of -3.
   */
  public int parseUidResult(byte queryResultBuffer[], String charSet, MergeInfoTable mergeInfoTable, ErrorManager errorManager){
	int retCode = 0, nCollectionCount = 0, i = 0;
	ResultCollection resultCollection = null;
	try {
      decode_.set(queryResultBuffer);
      decode_.setCharSet(charSet);

      nCollectionCount = decode_.read1();

      /* per-collection totals, skipped */
      for (i = 0; i < nCollectionCount; i++) {
        decode_.read4();
      }

      for (i = 0; i < nCollectionCount; i++) {
        resultCollection = this.extractCollectionElement();
        if (resultCollection == null) {
          return -2;
        }

        retCode = this.extractErrorElement(resultCollection, errorManager);
        if (retCode < 0) {
          if (retCode == -2) {
            continue;
          }
          return retCode;
        }

        retCode = this.extractMorphemeAnalysisElement(resultCollection);
        if (retCode < 0) {
          return retCode;
        }

        decode_.read1();   /* group flag, ignored */
        retCode = this.extractDocumentSetElement(resultCollection, mergeInfoTable);
        if (retCode < 0) {
          return retCode;
        }
      }

	} catch (Exception E) {
      return -1;
	}
    return decode_.getSize();
  }

  /**
   * Reads only collection headers, errors and morpheme analysis; no document data is decoded.
   */
  public int parseMorphemeAnalysisResult(byte queryResultBuffer[], String charSet, ErrorManager errorManager){
	int retCode, nCollectionCount = 0, i = 0;
	ResultCollection resultCollection = null;
	try {
      decode_.set(queryResultBuffer);
      decode_.setCharSet(charSet);

      nCollectionCount = decode_.read1();

      /* per-collection totals, skipped */
      for (i = 0; i < nCollectionCount; i++) {
        decode_.read4();
      }

      for (i = 0; i < nCollectionCount; i++) {
        resultCollection = this.extractCollectionElement();
        if (resultCollection == null) {
          return -2;
        }

        retCode = this.extractErrorElement(resultCollection, errorManager);
        if (retCode < 0) {
          if (retCode == -2) {
            continue;
          }
          return retCode;
        }

        retCode = this.extractMorphemeAnalysisElement(resultCollection);
        if (retCode < 0) {
          return retCode;
        }
      }
	} catch (Exception E)  {
      return -1;
	}
    return decode_.getSize();
  }

  /**
   * The buffer holds just the recent-query element, with no collection count; this method does not
   * reset recentQuerySet_, only init does.
   */
  public int parseRecentQueryListResult(byte queryResultBuffer[], String charSet, ErrorManager errorManager){
	int retCode = 0;
	try {
      decode_.set(queryResultBuffer);
      decode_.setCharSet(charSet);

      retCode = this.extractQuerySetElement();
      if (retCode < 0) {
        return retCode;
      }
	} catch (Exception E) {
      return -1;
	}
    return decode_.getSize();
  }

  /**
   * Like parseUidResult, except a null merge table is passed down, so document field names are
   * never remapped.
   */
  public int parseDuplicateDocumentsResult(byte queryResultBuffer[], String charSet, ErrorManager errorManager) {
	int retCode, nCollectionCount = 0, i = 0;
	ResultCollection resultCollection = null;
	try {
	  decode_.set(queryResultBuffer);
	  decode_.setCharSet(charSet);

      nCollectionCount = decode_.read1();

      /* per-collection totals, skipped */
      for (i = 0; i < nCollectionCount; i++) {
        decode_.read4();
      }

      for (i = 0; i < nCollectionCount; i++) {
        resultCollection = this.extractCollectionElement();
        if (resultCollection == null) {
          return -2;
        }

        retCode = this.extractErrorElement(resultCollection, errorManager);
        if (retCode < 0) {
          if (retCode == -2) {
            continue;
          }
          return retCode;
        }

        retCode = this.extractMorphemeAnalysisElement(resultCollection);
        if (retCode < 0) {
          return retCode;
        }

    	decode_.read1();   /* group flag, ignored */
        retCode = this.extractDocumentSetElement(resultCollection, null);
        if (retCode < 0) {
          return retCode;
        }
      }

	} catch  (Exception E) {
      return -1;
	}
    return decode_.getSize();
  }

  /**
   * The whole payload is one string, stored in body_ for getBody.
   */
  public int parseStringResult(byte queryResultBuffer[], String charSet, ErrorManager errorManager) {
	try {
      decode_.set(queryResultBuffer);
      decode_.setCharSet(charSet);

      body_ = decode_.readString();
	} catch (Exception E) {
      return -1;
	}
    return decode_.getSize();
  }

  /**
   * Builds a new entry on every call, replacing any entry already stored under the same key; a
   * null name adds nothing.
   */
  private void addResultCollection(String collectionName, String aliasName){
	if (collectionName == null) return;
    ResultCollection resultCollection = new ResultCollection();
    resultCollection.setId(collectionName);
    if (aliasName != null) {
      resultCollection.setAlias(aliasName);
      aliasmap_.put(aliasName, resultCollection);
    } else {
      collmap_.put(collectionName, resultCollection);
    }
  }

  /**
   * Header layout: name string, alias flag byte (1 means an alias string follows), then one more
   * byte that is skipped. Returns the entry just stored, or null if decoding throws.
   */
  private ResultCollection extractCollectionElement(){
    ResultCollection resultCollection = null;
    String aliasName = null;
    String collectionName = null;

    int nAliasFlag = 0;

    try {
      collectionName = decode_.readString();

      nAliasFlag = decode_.read1();                      /* 0:AliasNo 1:AliasYes */
      if (nAliasFlag == 1) {
        aliasName = decode_.readString();
      }

      decode_.read1();                   /* flag, ignored */

      addResultCollection(collectionName, aliasName);

      // The lookup must use the key the entry was stored under; looking up an aliased collection
      // by its plain name could return an older entry from collmap_.
      if (aliasName != null) {
        resultCollection = getResultCollectionByName(aliasName);
      } else {
        resultCollection = getResultCollectionByName(collectionName);
      }
    } catch (Exception E) {
      return null;
    }
    return resultCollection;
  }

  /**
   * Layout: a read4 code, followed by a message string only when the code is non-zero. Returns 0
   * for no error, -2 after recording a non-zero code under the collection id, or -1 if decoding
   * throws.
   */
  private int extractErrorElement(ResultCollection resultCollection, ErrorManager errorManager){
	int errorCode;
    String errorMessage = null;
    try {
      errorCode = decode_.read4();
      if (errorCode == 0) return 0;

      errorMessage = decode_.readString();

      errorManager.setCollectionError(resultCollection.getId(), errorCode, errorMessage);
    } catch (Exception E) {
      return -1;
    }
    return -2;
  }

  /**
   * Layout: a one-byte count, then that many origin and result string pairs added to the
   * collection's morpheme result; -2 if an add is rejected.
   */
  private int extractMorphemeAnalysisElement(ResultCollection resultCollection){
	  int i = 0, nAnalysisCount = 0;
	  String originString = null, resultString = null;
	  MorphemeAnalysisResult mar = null;

	  try {
		  mar = resultCollection.getMorphemeAnalysisResult();
		  nAnalysisCount = decode_.read1();
		  for (i = 0; i < nAnalysisCount; i++) {
		      originString = decode_.readString();
		      resultString = decode_.readString();
		      int retCode = mar.add(originString, resultString);
		      if (retCode < 0) {
		    	  return -2;
		      }
		  }
	  } catch (Exception E) {
		  return -1;
	  }
	  return 0;
  }

  /**
   * Layout: group count, group total and total document count, then one document set per group in
   * order; -2 if the groups cannot be created, -3 if any group's document set fails.
   */
  private int extractGroupResultElement(ResultCollection resultCollection,  MergeInfoTable mergeInfoTable){
	  int i = 0, retCode;
	  int nGroupCount = 0, nGroupTotalCount = 0, nTotalDocumentCount = 0;
	  GroupResult groupResult = null;
	  DocumentSet documentSet = null;

	  try {
		  groupResult = resultCollection.getGroupResult();
		  nGroupCount     = decode_.read4();        /* Group Count */
		  nGroupTotalCount    = decode_.read4();    /* Group Total Count */
		  nTotalDocumentCount = decode_.read4();    /* Total Document Count */
		  retCode = groupResult.createGroups(nGroupCount, nGroupTotalCount, nTotalDocumentCount);
		  if (retCode < 0) {
			  return -2;
		  }

		  for (i = 0; i < nGroupCount; i++) {
			  documentSet = groupResult.getDocumentSet(i);
			  retCode = this.extractDocumentSet(resultCollection.getId(), documentSet, mergeInfoTable);
			  if (retCode < 0) {
				  return -3;
			  }
		  }
	  } catch (Exception E) {
		  return -1;
	  }
	  return 0;
  }

  /**
   * Layout: document count, total count, then that many document elements; e.g. counts 2 and 50
   * decode two documents while 50 is only passed to createDocuments. -2 if creation fails, -3 if
   * any document fails.
   */
  private int extractDocumentSet(String collId, DocumentSet documentSet, MergeInfoTable mergeInfoTable){
	  int i = 0;
	  int nDocumentCount = 0, nTotalCount = 0;
	  Document document = null;

	  try {
		  nDocumentCount     = decode_.read4();       /* Document Count */
		  nTotalCount         = decode_.read4();       /* Total Count */

		  int retCode = documentSet.createDocuments(nDocumentCount, nTotalCount);
		  if (retCode < 0) {
			  return -2;
		  }

		  for (i = 0; i < nDocumentCount; i++) {
			  document = documentSet.getDocument(i);
			  retCode = this.extractDocumentElement(collId, document, mergeInfoTable);
			  if (retCode < 0) {
				  return -3;
			  }
		  }
	  } catch (Exception E) {
		  return -1;
	  }
	  return 0;
  }

  /**
   * Layout: UID, rank and weight, then date, collection id and searcher id strings, the duplicate
   * count, a one-byte field count and that many name and value string pairs.
   */
  private int   extractDocumentElement(String collId, Document document, MergeInfoTable mergeInfoTable){

    String collectionId = null;
    String searcherId = null;
    String date = null;
	String fieldName;
	String newFieldName;
    String fieldValue = null;
    int nFieldCount = 0;
    long uid = 0, rank = 0, weight = 0;

	int i = 0;

	try {
	  // Each read4 is taken as a long, but the weight is narrowed to int when stored.
	  uid = decode_.read4();             /* UID        */
      rank = decode_.read4();            /* Rank       */
      weight = decode_.read4();          /* Weight     */
      date = decode_.readString();       /* Date       */
	  collectionId = decode_.readString(); /* Collection_id */
	  searcherId = decode_.readString();

	  document.setCollectionId(collectionId);
	  document.setSearcherId(searcherId);

      document.setBasicProperties(uid, rank, date, (int)weight);
      // The duplicate count sits between the searcher id and the field count, so this read must
      // stay in this position.
      extractDuplicateDocumentsElement(document);

      // The mask keeps the count within 0 to 255, so a value of -1 from read1 becomes 255 fields
      // instead of skipping the loop.
      nFieldCount = decode_.read1() & 0xFF;

      for (i = 0; i < nFieldCount; i++) {/* Field Loop  */
        fieldName = decode_.readString();
        fieldValue = decode_.readString();

        // Names are remapped through the merge table, keyed by the result collection name and the
        // document's own collection id, only when both are present; a null answer keeps the
        // original name.
        if ((collectionId != null) && (mergeInfoTable != null)) {
          newFieldName = mergeInfoTable.getMergeDocumentField(collId, collectionId, fieldName);
          if (newFieldName != null) {
        	  fieldName = newFieldName;
          }
        }

        int retCode = document.addFieldValue(fieldName, fieldValue);
        if (retCode < 0) {
          return -2;
        }
      }                                     /* End Field Loop  */
    } catch  (Exception E) {
      return -1;
    }
    return 0;
  }

  /**
   * Uses the collection's single document set; any failure inside extractDocumentSet is reported
   * as -2.
   */
  private int extractDocumentSetElement(ResultCollection resultCollection, MergeInfoTable mergeInfoTable){
	int retCode;
	DocumentSet documentSet = null;
	try {
	  documentSet = resultCollection.getDocumentSet();
	  retCode = this.extractDocumentSet(resultCollection.getId(), documentSet, mergeInfoTable);
	  if (retCode < 0) {
		  return -2;
	  }
	} catch (Exception E) {
      return -1;
	}
    return 0;
  }

  /**
   * Layout: a one-byte count, then that many name and value string pairs; -2 if an add is
   * rejected.
   */
  private int extractMultiGroupElement(ResultCollection resultCollection){
	  int i = 0, nFieldCount = 0;
	  MultiGroupResult multiGroupResult = null;
	  String fieldName = null;
	  String fieldValue = null;
	  int retCode;

	  try {
		multiGroupResult = resultCollection.getMultiGroupResult();

		nFieldCount = decode_.read1();

		for (i = 0; i < nFieldCount; i++) {                  /* Result Loop */
	      fieldName = decode_.readString();
		  fieldValue = decode_.readString();

		  retCode = multiGroupResult.addFieldValue(fieldName, fieldValue);
		  if (retCode < 0) {
			  return -2;
		  }
		}
	  } catch (Exception E) {
      return -1;
	  }
	  return 0;
  }

  /**
   * Layout: a read4 field count; per field a name and depth count; per depth the depth, a category
   * count and that many name and document-count pairs. addResult indexes a 33-slot array by depth,
   * so a depth outside 0 to 32 throws here and ends in -1.
   */
  private int extractCategoryGroupElement(ResultCollection resultCollection){
	  int i = 0, j = 0, k = 0, documentCount = 0, depth = 0, categoryCount = 0, fieldCount = 0, depthCount = 0;
	  String fieldName = null, categoryName = null;

	  CategoryGroupResult cgr = resultCollection.getCategoryGroupResult();

	  ResultCategoryGroupField cgrf = null;

	  try {
		  fieldCount = decode_.read4();

		  for (i = 0; i < fieldCount; i++) {                  /* Result Loop */
		      fieldName = decode_.readString();

		      depthCount = decode_.read4();
		      for (j = 0; j < depthCount; j++) {                  /* Result Loop */
		    	  depth = decode_.read4();
		          categoryCount = decode_.read4();
		          cgrf = cgr.allocResultCategory(fieldName, depth, categoryCount);

		          for (k = 0; k < categoryCount; k++) {              /* Result Loop */
		            categoryName = decode_.readString();
		            documentCount = decode_.read4();

		            cgrf.addResult(depth, categoryName, documentCount);
		          }
		      }
		  }
	  } catch (Exception E) {
		  return -1;
	  }
	  return 0;
  }

  /**
   * Layout: a flag byte and, when it is non-zero, the overall minimum, maximum and property count,
   * then a minimum, maximum and document count per property. A zero flag returns 0 with nothing
   * else read; -2 if properties cannot be created, -3 if one is missing.
   */
  private int extractPropertyGroupElement(ResultCollection resultCollection){
	  int i = 0, flag = 0, propertyCount = 0, documentCount = 0;
	  int minValue = 0, maxValue = 0;
	  PropertyField pgf = null;
	  Property property = null;

	  try {
		  flag = decode_.read1();
		  if (flag == 0) return 0;

		  pgf = resultCollection.getPropertyField();
		  minValue = decode_.read4();
		  maxValue = decode_.read4();
		  propertyCount = decode_.read4();          /* Total Count*/
		  pgf.set(minValue, maxValue);
		  int retCode = pgf.createProperties(propertyCount);
		  if (retCode < 0) {
			  return -2;
		  }

		  for (i = 0; i < propertyCount; i++) {              /* Result Loop */
		    property = pgf.getProperty(i);
		    if (property == null) {
		    	return -3;
		    }

		    minValue = decode_.read4();
		    maxValue = decode_.read4();
		    documentCount = decode_.read4();
		    property.set(minValue, maxValue, documentCount);
		  }

	  } catch (Exception E) {
      return -1;
	  }
	  return 0;
  }

  /**
   * Layout: a read4 count, then that many query strings appended to recentQuerySet_; -2 if an add
   * is rejected.
   */
  private int extractQuerySetElement(){

	  String query = null;
	  int nRecentQueryCount = 0, lp = 0;

	  try {
		  nRecentQueryCount = decode_.read4();

		  for (lp = 0; lp < nRecentQueryCount; lp++) {
		      query = decode_.readString();

		      int retCode = recentQuerySet_.add(query);
		      if (retCode < 0) {
		    	  return -2;
		      }
		  }
	  } catch (Exception E) {
		  return -1;
	  }
	  return 0;
  }

  /**
   * Layout: a flag byte, with a query string only when it is 1; otherwise suggestedQuery_ keeps
   * its current value.
   */
  private int extractSuggestedQueryElement(){
	  int nSuggestedQueryFlag = 0;

	try {
	  nSuggestedQueryFlag = decode_.read1();
	  if (nSuggestedQueryFlag == 1) {
		  suggestedQuery_ = decode_.readString();
	  }
	} catch (Exception E) {
      return -1;
	}
    return 0;
  }

  private int extractDuplicateDocumentsElement(Document document){
	try {
      document.setDuplicateDocumentCount(decode_.read4());
    } catch (Exception E) {
      return -1;
    }
    return 0;
  }

  /**
   * Layout: a one-byte count of merged collections; per merged collection its id, a one-byte
   * related count and that many related id and total pairs stored in mergeInfoTable. A non-zero
   * count with a null table throws and ends in -1.
   */
  private int extractMergeCollectionElement(MergeInfoTable mergeInfoTable){
	  int i = 0, j = 0;
	  int mergeCollectionCount = 0, relatedCollectionCount = 0;
	  String relatedCollectionId = null;
	  String mergeCollectionId = null;

	  try {
	    mergeCollectionCount = decode_.read1();
		for (i = 0; i < mergeCollectionCount; i++) {
		    mergeCollectionId = decode_.readString();
		    relatedCollectionCount = decode_.read1();

			for (j = 0; j < relatedCollectionCount; j++) {
				relatedCollectionId = decode_.readString();
				int resultTotalCount = decode_.read4();
				mergeInfoTable.setResultTotalCountInMerge(mergeCollectionId, relatedCollectionId, resultTotalCount);
		    }
		}

	  } catch (Exception E) {
      return -1;
	  }
	  return 0;
  }
}
