/*
 * Checks that the client refuses bad arguments and states before it talks to a server, and how
 * each error is reported. w3GetError holds the code, and w3GetErrorInfo starts with "[code]
 * [ERROR]" and names the failing method. The last test frees a port before connecting to it, so
 * the attempt finds no listener.
 */
package QueryAPI500;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;

/** Each client-side argument error seen through w3GetError and w3GetErrorInfo. */
public class ArgumentErrorTest {

	private static void assertError(Search search, int code, String function) {
		assertEquals(code, search.w3GetError());
		// Passing the info text as the assertion message shows the whole text when the check
		// fails.
		assertTrue(search.w3GetErrorInfo(), search.w3GetErrorInfo().startsWith("[" + code + "] [ERROR]"));
		assertTrue(search.w3GetErrorInfo(), search.w3GetErrorInfo().contains(function + "()"));
	}

	@Test
	public void stringArgumentsMustBeNeitherNullNorEmpty() {
		Search search = new Search();
		assertTrue(search.w3AddCollection(null) < 0);
		assertError(search, 1010, "w3AddCollection");

		search = new Search();
		assertTrue(search.w3AddCollection("") < 0);
		assertError(search, 1011, "w3AddCollection");

		search = new Search();
		assertTrue(search.w3GetDocumentCountInCategory(null, "CATEGORY", 1, 0) < 0);
		assertError(search, 1010, "w3GetDocumentCountInCategory");

		// a query may be empty, a collection name may not
		search = new Search();
		assertEquals(0, search.w3SetCommonQuery("", 0));
		assertEquals(0, search.w3GetError());
		assertEquals("No error", search.w3GetErrorInfo());
	}

	@Test
	public void integerOutOfRangeAndUnknownCollection() {
		Search search = new Search();
		search.w3AddCollection("book");
		// A count of 0 falls below the allowed 1 to 2147483647, and the message names the
		// collection and the argument's position.
		assertTrue(search.w3SetPageInfo("book", 0, 0) < 0);
		assertError(search, 1025, "w3SetPageInfo");
		assertTrue(search.w3GetErrorInfo().contains("book, ARGV[2] MIN:MAX[1:2147483647]"));

		search = new Search();
		search.w3AddCollection("book");
		assertTrue(search.w3SetPageInfo("nosuch", 0, 10) < 0);
		assertError(search, 1005, "w3SetPageInfo");
	}

	@Test
	public void codePageMustBeSupportedAndSetBeforeReceive() {
		Search search = new Search();
		assertTrue(search.w3SetCodePage("KOI8-R") < 0);
		assertError(search, 1015, "w3SetCodePage");

		search = new Search();
		search.w3AddCollection("book");
		// Neither a code page nor a connection is set here, and the receive is refused with 1018.
		assertTrue(search.w3ReceiveSearchQueryResult(0) < 0);
		assertError(search, 1018, "w3ReceiveSearchQueryResult");
	}

	@Test
	public void requestLargerThanItsBufferIsRefusedBeforeSending() {
		Search search = new Search();
		search.w3SetCodePage("UTF-8");
		search.w3AddCollection("book");
		// the buffer counts each character once; in UTF-8 this one takes three bytes
		search.w3SetCollectionQuery("book", new String(new char[8000]).replace('\0', '\uac00'));
		assertTrue(search.w3ReceiveSearchQueryResult(0) < 0);
		assertError(search, 1016, "w3ReceiveSearchQueryResult");
	}

	@Test
	public void firstErrorStaysAndStopsTheReceive() {
		Search search = new Search();
		search.w3SetCodePage("UTF-8");
		search.w3AddCollection("book");
		assertTrue(search.w3SetDateRange("book", null, "2026/12/31") < 0);
		// This KOI8-R failure comes after the null date error and does not replace it, because the
		// first code stays.
		assertTrue(search.w3SetCodePage("KOI8-R") < 0);
		assertError(search, 1010, "w3SetDateRange");
		// refused before any connection is used
		assertTrue(search.w3ReceiveSearchQueryResult(0) < 0);
		assertError(search, 1010, "w3SetDateRange");
	}

	@Test
	public void connectionRefused() throws Exception {
		int port;
		// Port 0 lets the system choose a free port, and closing the socket at the end of the
		// block leaves nothing listening there, so the connect fails with 1014.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Search search = new Search();
		assertTrue(search.w3ConnectServer("127.0.0.1", port, 2000) < 0);
		assertError(search, 1014, "w3ConnectServer");
	}
}
