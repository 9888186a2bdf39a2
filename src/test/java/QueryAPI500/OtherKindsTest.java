/*
 * Checks the requests that are not plain searches: documents equal to a given one, documents by
 * UID, the query's words per search field, the server's recent queries and spell suggestions. It
 * also checks XML and JSON answers for these. These requests connect first and then call their own
 * receive method.
 */
package QueryAPI500;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Duplicate documents, UIDs, morpheme analysis, recent queries, spell correction, and their XML and JSON answers. */
public class OtherKindsTest extends StandIn {

	/**
	 * The server stamps each returned document with its own port as searcher id, and skips UIDs
	 * addressed to any other non-empty id.
	 */
	private static String searcherId() {
		return String.valueOf(server.getPort());
	}

	@Test
	public void duplicateDocumentsOfOneDocument() {
		Search search = search("", "book");
		search.w3SetSearchField("book", "TITLE,AUTHOR");
		search.w3SetDocumentField("book", "PRICE");
		// Documents other than UID 3 whose TITLE and AUTHOR both equal its own come back.
		search.w3AddUid("book", 3, searcherId());
		connect(search);
		assertOk(search, search.w3ReceiveDuplicateDocumentsResult(3));
		assertEquals("8", uids(search, "book"));
		assertEquals("12", search.w3GetField("book", "PRICE", 0));
	}

	@Test
	public void documentsByUid() {
		Search search = search("", "book");
		search.w3SetDocumentField("book", "TITLE");
		search.w3AddUid("book", 9, searcherId());
		search.w3AddUid("book", 2, searcherId());
		// UID 4 names another searcher and is skipped, and UID 99 is not in the collection. The
		// rest keep the order in which they were added.
		search.w3AddUid("book", 4, "another searcher");
		search.w3AddUid("book", 99, searcherId());
		connect(search);
		assertOk(search, search.w3ReceiveUidResult(3));
		assertEquals("9,2", uids(search, "book"));
		assertEquals(2, search.w3GetResultTotalCount("book"));
		assertEquals("The Lord of the Rings", search.w3GetField("book", "TITLE", 1));
	}

	@Test
	public void morphemeAnalysisOfTheQuery() {
		Search search = search("Lord of the Rings", "book");
		search.w3SetSearchField("book", "TITLE,AUTHOR");
		connect(search);
		assertOk(search, search.w3ReceiveMorphemeAnalysisResult(3));
		assertEquals("Lord of the Rings", search.w3GetHighlightByField("book", "TITLE"));
		assertEquals("Lord of the Rings", search.w3GetHighlightByField("book", "AUTHOR"));
		// CATEGORY is not a search field, so it has no entry and reads as empty.
		assertEquals("", search.w3GetHighlightByField("book", "CATEGORY"));
	}

	@Test
	public void recentQueriesOnOneConnection() {
		Search search = search("dune", "book");
		connect(search);
		assertOk(search, search.w3ReceiveSearchQueryResult(0));
		search.w3SetCommonQuery("hobbit", 0);
		assertOk(search, search.w3ReceiveSearchQueryResult(0));
		// Logging off keeps "secret" out of the list; with mode 0 each receive leaves the
		// connection open for the next one.
		search.w3SetQueryLog(0);
		search.w3SetCommonQuery("secret", 0);
		assertOk(search, search.w3ReceiveSearchQueryResult(0));
		search.w3SetQueryLog(1);
		search.w3SetCommonQuery("dune", 0);
		assertOk(search, search.w3ReceiveSearchQueryResult(0));
		assertOk(search, search.w3ReceiveRecentQueryListResult(0, 2));
		// The list is newest first, with repeats dropped and cut to the size asked, so the later
		// "dune" comes first and "hobbit" next.
		assertOk(search, search.w3ReceiveRecentQueryListResult(3, 2));
		assertEquals(2, search.w3GetRecentQueryListSize());
		assertEquals("dune", search.w3GetRecentQuery(0));
		assertEquals("hobbit", search.w3GetRecentQuery(1));
	}

	@Test
	public void spellCorrection() {
		Search search = search("hobit", "book");
		// Each word is replaced by the nearest word found in the searched collection within two
		// edits, unless that word is already known.
		search.w3SetSpellCorrectionQuery("the hobit of tolkein", 100);
		receive(search);
		assertEquals("the hobbit of tolkien", search.w3GetSuggestedQuery());

		search.w3SetCommonQuery("dune", 0);
		search.w3SetSpellCorrectionQuery("dune", 100);
		receive(search);
		// A suggestion identical to the query is not sent, so it reads as empty.
		assertEquals("", search.w3GetSuggestedQuery());
	}

	@Test
	public void otherKindsAsXmlAndJson() {
		Search uid = search("", "book");
		uid.w3AddUid("book", 9, searcherId());
		connect(uid);
		assertOk(uid, uid.w3ReceiveUidResultAsXml(3));
		assertTrue(uid.w3GetResultXml(), uid.w3GetResultXml().contains("<documents><total>1</total><documents><item><uid>9</uid>"));

		Search morpheme = search("dune", "book");
		morpheme.w3SetSearchField("book", "TITLE");
		connect(morpheme);
		assertOk(morpheme, morpheme.w3ReceiveMorphemeAnalysisResultAsJson(3));
		assertTrue(morpheme.w3GetResultJson(), morpheme.w3GetResultJson().contains("\"morpheme\":{\"TITLE\":\"dune\"}"));

		Search recent = search("", "book");
		connect(recent);
		assertOk(recent, recent.w3ReceiveRecentQueryListResultAsJson(3, 5));
		// This kind answers no collections, and fields left null are omitted, so the JSON opens
		// with an empty list.
		assertTrue(recent.w3GetResultJson(), recent.w3GetResultJson().startsWith("{\"collections\":[],\"recentQueries\":["));

		Search duplicates = search("", "book");
		duplicates.w3SetSearchField("book", "TITLE");
		duplicates.w3AddUid("book", 8, searcherId());
		connect(duplicates);
		assertOk(duplicates, duplicates.w3ReceiveDuplicateDocumentsResultAsXml(3));
		assertTrue(duplicates.w3GetResultXml(), duplicates.w3GetResultXml().contains("<uid>3</uid>"));
	}
}
