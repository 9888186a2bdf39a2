package QueryAPI500;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import searchserver.SearchServer;

/** Starts the stand-in search server of stubs/ on a free loopback port for the tests below it. */
public abstract class StandIn {
	/**
	 * Shared by every test of a class and started once before them.
	 */
	protected static SearchServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		// Port 0 takes a free port; a null allowed list accepts any client.
		server = new SearchServer(0, new File("stubs/data"), null).start();
	}

	@AfterClass
	public static void stopServer() throws IOException {
		server.close();
	}

	/** A new Search: code page UTF-8, the common query (AND), the collections with a page of 20. */
	protected static Search search(String query, String... collections) {
		Search search = new Search();
		search.w3SetCodePage("UTF-8");
		search.w3SetCommonQuery(query, 0);
		for (String collection : collections) {
			search.w3AddCollection(collection);
			// Pages of 20 let uids() list up to 20 matches per collection.
			search.w3SetPageInfo(collection, 0, 20);
		}
		return search;
	}

	protected static void connect(Search search) {
		assertOk(search, search.w3ConnectServer("127.0.0.1", server.getPort(), 5000));
	}

	protected static void assertOk(Search search, int code) {
		// The error text is the failure message, so a failing test shows why.
		assertEquals(search.w3GetErrorInfo(), 0, code);
		assertEquals(search.w3GetErrorInfo(), 0, search.w3GetError());
	}

	/** Connects, sends the search and closes (mode 3). */
	protected static void receive(Search search) {
		connect(search);
		assertOk(search, search.w3ReceiveSearchQueryResult(3));
	}

	/** The UIDs of a collection's documents, in order, joined by ",". */
	protected static String uids(Search search, String collection) {
		StringBuilder uids = new StringBuilder();
		// Reads only the documents of the page returned, not the total.
		for (int i = 0; i < search.w3GetResultCount(collection); i++) uids.append(i > 0 ? "," : "").append(search.w3GetUid(collection, i));
		return uids.toString();
	}
}
