/*
 * Builds one search of collection book from the command line, taking the host and port from the
 * first two arguments and the query from the rest. It connects, receives the result and prints the
 * total, then one line per returned document with its UID, rank, date and the four fields; on an
 * error it prints the error text and exits with 1.
 */
import QueryAPI500.Search;

/**
 * A short caller of QueryAPI500: searches collection book for the words given and prints what
 * comes back.
 *
 * java -cp target/classes example/SearchExample.java HOST PORT WORDS...
 */
public class SearchExample {
	public static void main(String[] args) {
		String[] fields = { "TITLE", "AUTHOR", "CATEGORY", "PRICE" };
		StringBuilder words = new StringBuilder();
		// Arguments from index 2 on are joined with single spaces, so "HOST 7000 lord rings"
		// searches "lord rings"; with no words the query is empty.
		for (int i = 2; i < args.length; i++) words.append(i > 2 ? " " : "").append(args[i]);

		Search search = new Search();
		search.w3SetCodePage("UTF-8");
		search.w3SetCommonQuery(words.toString(), 0);
		search.w3AddCollection("book");
		search.w3SetPageInfo("book", 0, 10);
		search.w3SetDocumentField("book", String.join(",", fields));
		search.w3ConnectServer(args[0], Integer.parseInt(args[1]), 5000);
		search.w3ReceiveSearchQueryResult(3);
		if (search.w3GetError() != 0) {
			System.out.println(search.w3GetErrorInfo());
			System.exit(1);
		}

		System.out.println("total " + search.w3GetResultTotalCount("book"));
		for (int i = 0; i < search.w3GetResultCount("book"); i++) {
			StringBuilder line = new StringBuilder();
			line.append("UID ").append(search.w3GetUid("book", i)).append(", rank ").append(search.w3GetRank("book", i))
					.append(", date ").append(search.w3GetDate("book", i));
			for (String field : fields) line.append(", ").append(field).append(' ').append(search.w3GetField("book", field, i));
			System.out.println(line);
		}
		search.w3CloseServer();
	}
}
