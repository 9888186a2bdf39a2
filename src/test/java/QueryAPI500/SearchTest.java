/*
 * Checks plain searches against the server started by the shared base class. It covers reading
 * documents and their attributes, AND versus OR joining, several collections with an alias, sort
 * orders and XML and JSON answers. It also covers per-collection errors and a server that admits
 * only one client address.
 */
package QueryAPI500;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import searchserver.SearchServer;

/** Searches of one or several collections, sorting, XML and JSON answers, and the errors the server reports. */
public class SearchTest extends StandIn {

	@Test
	public void searchesACollectionAndReadsItsDocuments() {
		Search search = search("tolkien", "book");
		search.w3SetSessionInfo("user7", "web", "s-42");
		search.w3SetTraceLog(100);
		search.w3SetSearchField("book", "TITLE,AUTHOR");
		search.w3SetDocumentField("book", "TITLE,AUTHOR");
		// Start 1 and count 2 skip the first of the 3 matches, leaving UIDs 2 and 9.
		search.w3SetPageInfo("book", 1, 2);
		receive(search);

		assertEquals(2, search.w3GetResultCount("book"));
		assertEquals(3, search.w3GetResultTotalCount("book"));
		assertEquals("2,9", uids(search, "book"));
		// The word scores the default 100 in one search field, and a weight of 100 means every
		// query word matched.
		assertEquals(100, search.w3GetRank("book", 0));
		assertEquals("2026/01/20", search.w3GetDate("book", 0));
		assertEquals(100, search.w3GetWeight("book", 0));
		assertEquals("book", search.w3GetCollectionId("book", 0));
		assertEquals(String.valueOf(server.getPort()), search.w3GetSearcherId("book", 0));
		assertEquals("The Lord of the Rings", search.w3GetField("book", "TITLE", 0));
		assertEquals("Tolkien", search.w3GetField("book", "AUTHOR", 1));
		assertEquals(1, search.w3SelectDocument("book", 9));
		// Selection returns the page position of a UID: 9 is at 1, and UID 1, skipped by the
		// start, gives -1.
		assertEquals(-1, search.w3SelectDocument("book", 1));
	}

	@Test
	public void commonQueryJoinsItsWordsWithAndOrOr() {
		Search and = search("dune cosmos", "book");
		receive(and);
		// No document holds both words, so AND returns nothing.
		assertEquals(0, and.w3GetResultTotalCount("book"));

		Search or = search("dune cosmos", "book");
		or.w3SetCommonQuery("dune cosmos", 1);
		receive(or);
		assertEquals("3,6,8", uids(or, "book"));
		// One of the two words matched, so 100 times 1 divided by 2 gives a weight of 50.
		assertEquals(50, or.w3GetWeight("book", 0));
	}

	@Test
	public void searchesSeveralCollectionsOneUnderAnAlias() {
		Search search = search("history", "book");
		// Collection review is searched under the name critique, so results are read by the alias
		// while the collection id stays review.
		search.w3AddAliasCollection("review", "critique");
		search.w3SetPageInfo("critique", 0, 10);
		search.w3SetDocumentField("critique", "SUBJECT");
		receive(search);

		assertEquals("13,5,14", uids(search, "book"));
		assertEquals(200, search.w3GetRank("book", 0));
		assertEquals("104,105,106,109,113", uids(search, "critique"));
		assertEquals("review", search.w3GetCollectionId("critique", 0));
		assertEquals("Robots and empires", search.w3GetField("critique", "SUBJECT", 0));
	}

	@Test
	public void sortsByFieldsAndRank() {
		Search byPrice = search("fiction", "book");
		byPrice.w3SetSortField("book", "PRICE/DESC");
		receive(byPrice);
		assertEquals("2,9,3,4,1,10,8", uids(byPrice, "book"));

		Search byAuthorThenPrice = search("fiction", "book");
		// Sort keys apply in order, AUTHOR first and PRICE only among equal authors, both
		// ascending with 0.
		byAuthorThenPrice.w3AddSortField("book", "AUTHOR", 0);
		byAuthorThenPrice.w3AddSortField("book", "PRICE", 0);
		receive(byAuthorThenPrice);
		assertEquals("10,4,8,3,1,9,2", uids(byAuthorThenPrice, "book"));

		Search byRank = search("history", "book");
		byRank.w3SetSortField("book", "RANK/ASC");
		receive(byRank);
		assertEquals("5,14,13", uids(byRank, "book"));
	}

	@Test
	public void searchAnswersAsXmlAndJson() {
		Search xml = search("dune", "book");
		connect(xml);
		assertOk(xml, xml.w3ReceiveSearchQueryResultAsXml(3));
		assertTrue(xml.w3GetResultXml(), xml.w3GetResultXml().startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>"));
		assertTrue(xml.w3GetResultXml(), xml.w3GetResultXml().contains("<total>2</total><documents><item><uid>3</uid>"));

		Search json = search("dune", "book");
		connect(json);
		assertOk(json, json.w3ReceiveSearchQueryResultAsJson(3));
		assertTrue(json.w3GetResultJson(), json.w3GetResultJson().contains("\"documents\":{\"total\":2,\"documents\":[{\"uid\":3,"));
	}

	@Test
	public void unknownCollectionGetsItsOwnError() {
		// Before any result exists, a collection's error reads 1026.
		assertEquals(1026, new Search().w3GetCollectionError("book"));

		Search search = search("dune", "nosuch", "book");
		receive(search);
		// The server answers the unknown collection with its own error and message, while the
		// other collection is still searched.
		assertNotEquals(0, search.w3GetCollectionError("nosuch"));
		assertTrue(search.w3GetCollectionErrorInfo("nosuch").contains("nosuch"));
		assertEquals(0, search.w3GetCollectionError("book"));
		assertEquals("No error", search.w3GetCollectionErrorInfo("book"));
		assertEquals(2, search.w3GetResultTotalCount("book"));
		assertEquals(1005, search.w3GetCollectionError("other"));
	}

	@Test
	public void serverRejectsAClientOutsideItsAllowedList() throws Exception {
		SearchServer strict = new SearchServer(0, new File("stubs/data"), "192.0.2.1").start();
		try {
			Search search = search("dune", "book");
			assertOk(search, search.w3ConnectServer("127.0.0.1", strict.getPort(), 5000));
			assertTrue(search.w3ReceiveSearchQueryResult(3) < 0);
			assertEquals(1024, search.w3GetError());
		} finally {
			strict.close();
		}
	}
}
