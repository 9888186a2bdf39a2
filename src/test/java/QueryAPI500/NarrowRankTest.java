/*
 * Checks the options that narrow a search, shape its words and returned text, change ranks and
 * fold duplicates, each on a fresh Search read back through its result UIDs or ranks. The server
 * applies them in order: word match, prefix query, narrowing, authority, boost query, boost
 * category, ranking field, rank range, sort, then duplicates.
 */
package QueryAPI500;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The options that narrow, analyse, show and rank a search, and duplicates. */
public class NarrowRankTest extends StandIn {

	@Test
	public void narrows() {
		Search dates = search("", "book");
		dates.w3SetDateRange("book", "2026/03/01", "2026/04/15");
		receive(dates);
		assertEquals("5,6,7,8,9", uids(dates, "book"));

		Search collectionQuery = search("tolkien", "book");
		collectionQuery.w3SetCollectionQuery("book", "dune");
		receive(collectionQuery);
		assertEquals("3,8", uids(collectionQuery, "book"));

		Search prefixAnd = search("fiction", "book");
		// Join 1 needs both the words and the prefix, while join 0 below keeps documents that meet
		// either one.
		prefixAnd.w3SetPrefixQuery("book", "AUTHOR:asimov", 1);
		receive(prefixAnd);
		assertEquals("4,10", uids(prefixAnd, "book"));

		Search prefixOr = search("cosmos", "book");
		prefixOr.w3SetPrefixQuery("book", "AUTHOR:asimov", 0);
		receive(prefixOr);
		assertEquals("6,4,10", uids(prefixOr, "book"));

		Search filter = search("", "book");
		filter.w3SetFilterQuery("book", "PRICE >= 20 PRICE<26 AUTHOR != Sagan");
		receive(filter);
		assertEquals("3,5", uids(filter, "book"));

		Search category = search("", "book");
		category.w3SetCategoryQuery("book", "CATEGORY/Science");
		receive(category);
		assertEquals("5,6,7,11,12", uids(category, "book"));
		category = search("", "book");
		category.w3SetCategoryQuery("book", "CATEGORY/Science");
		// The added category query narrows further: a value passes when it equals the given path
		// or starts with it followed by ">".
		category.w3AddCategoryQuery("book", "CATEGORY", "Science>Biology");
		receive(category);
		assertEquals("7,11", uids(category, "book"));

		Search authority = search("", "review");
		authority.w3SetAuthorityQuery("review", "BOOK_UID", "book", "UID", "tolkien");
		receive(authority);
		assertEquals("101,102,109", uids(authority, "review"));
	}

	@Test
	public void analysesAndShows() {
		Search caseSensitive = search("tolkien", "book");
		// With every flag 0, case counts, so "tolkien" no longer matches.
		caseSensitive.w3SetQueryAnalyzer("book", 0, 0, 0, 0);
		receive(caseSensitive);
		assertEquals(0, caseSensitive.w3GetResultTotalCount("book"));

		Search leading = search("silmar", "book");
		leading.w3SetQueryAnalyzer("book", 1, 1, 0, 0);
		receive(leading);
		assertEquals("9", uids(leading, "book"));

		Search highlight = search("dune", "book");
		highlight.w3SetDocumentField("book", "TITLE");
		highlight.w3SetHighlight("book", 1, 0);
		receive(highlight);
		assertEquals("<b>Dune</b>", highlight.w3GetField("book", "TITLE", 0));

		Search display = search("desert", "review");
		display.w3AddDocumentField("review", "CONTENT", 12);
		receive(display);
		assertEquals("Spice, sandw", display.w3GetField("review", "CONTENT", 0));

		Search snippet = search("desert", "review");
		snippet.w3AddDocumentField("review", "CONTENT", 12);
		// With snippet on, the cut starts at the first matching word instead of the start of the
		// text, and the matches are then wrapped in b tags.
		snippet.w3SetHighlight("review", 1, 1);
		receive(snippet);
		assertEquals("<b>desert</b> plane", snippet.w3GetField("review", "CONTENT", 0));
		assertEquals("<b>desert</b> story", snippet.w3GetField("review", "CONTENT", 1));
	}

	@Test
	public void ranks() {
		Search scores = search("history", "book");
		// Each field that holds the word adds its own score: 300 for TITLE plus 10 for CATEGORY
		// gives 310, and a hit found only in CATEGORY gets 10.
		scores.w3SetSearchFieldScore("book", "TITLE/300,CATEGORY/10");
		receive(scores);
		assertEquals("13,5,14", uids(scores, "book"));
		assertEquals(310, scores.w3GetRank("book", 0));
		assertEquals(10, scores.w3GetRank("book", 2));

		Search boostAll = search("fiction", "book");
		// Option 0 adds 1000 only when a document holds every boost word; none does here, so the
		// top rank stays 100.
		boostAll.w3SetBoostQuery("book", "asimov dune", 0);
		receive(boostAll);
		assertEquals(100, boostAll.w3GetRank("book", 0));
		Search boostAny = search("fiction", "book");
		// Option 1 adds 1000 when any boost word is held, so 100 plus 1000 gives 1100.
		boostAny.w3SetBoostQuery("book", "asimov dune", 1);
		receive(boostAny);
		assertEquals("3,4,8,10,1,2,9", uids(boostAny, "book"));
		assertEquals(1100, boostAny.w3GetRank("book", 0));

		Search category = search("fiction", "book");
		// Only the top-ranked Tolkien hits, up to the given number, get the boost, so 100 plus 500
		// gives 600.
		category.w3SetBoostCategory("book", "AUTHOR", "Tolkien", "500", "2");
		receive(category);
		assertEquals("1,2,3,4,8,9,10", uids(category, "book"));
		assertEquals(600, category.w3GetRank("book", 1));

		Search ranking = search("fiction", "book");
		ranking.w3SetRanking("book", "basic", "PRICE", 100);
		receive(ranking);
		assertEquals("2,9,3,4,1,10,8", uids(ranking, "book"));
		assertEquals(130, ranking.w3GetRank("book", 0));

		Search range = search("fiction", "book");
		range.w3SetRanking("book", "basic", "PRICE", 100);
		// Hits whose rank falls outside 115 to 125 inclusive are dropped before sorting.
		range.w3SetRankRange("book", 115, 125);
		receive(range);
		assertEquals("3,4,1", uids(range, "book"));
	}

	@Test
	public void detectsDuplicates() {
		Search filtered = search("dune cosmos", "book");
		filtered.w3SetCommonQuery("dune cosmos", 1);
		filtered.w3SetDuplicateDetection("book");
		// Hits with equal TITLE and AUTHOR form one set. Only the first in result order is kept,
		// and its duplicate count is the number of others in the set.
		filtered.w3SetDuplicateDetectionCriterionField("book", "TITLE,AUTHOR/ASC");
		receive(filtered);
		assertEquals("3,6", uids(filtered, "book"));
		assertEquals(2, filtered.w3GetResultTotalCount("book"));
		assertEquals(1, filtered.w3GetDuplicateDocumentCount("book", 0));
		assertEquals(0, filtered.w3GetDuplicateDocumentCount("book", 1));

		Search kept = search("dune", "book");
		// Without filtering, every hit stays, and each still counts the others that share its
		// TITLE.
		kept.w3SetDuplicateDetectionWithoutFiltering("book");
		kept.w3AddDuplicateDetectionCriterionField("book", "TITLE", 0);
		receive(kept);
		assertEquals("3,8", uids(kept, "book"));
		assertEquals(1, kept.w3GetDuplicateDocumentCount("book", 1));
	}
}
