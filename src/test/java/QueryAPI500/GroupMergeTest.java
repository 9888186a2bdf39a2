/*
 * Runs grouping and merging requests against the test server and checks the counts it computes.
 * These cover one-field groups paged by group, per-value counts of several fields, category counts
 * per depth with their sort order, and numeric buckets. The last test checks a merged view over
 * two collections. Each test builds its Search through the shared helpers, then reads the result
 * through the accessors for groups, categories, buckets or merges.
 */
package QueryAPI500;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Group by, multi group by, category group by, property group, merge collections. */
public class GroupMergeTest extends StandIn {

	@Test
	public void groupsByAFieldWithSortInGroup() {
		Search search = search("", "book");
		// With grouping on, start and count page the groups, not the documents. Here 3 of the 9
		// groups come back, and the group limit of 2 caps each group, so 3 times 2 gives 6 results
		// out of 14 matches.
		search.w3SetPageInfo("book", 0, 3);
		search.w3SetDocumentField("book", "AUTHOR");
		search.w3SetGroupBy("book", "AUTHOR", 2);
		search.w3SetSortFieldInGroup("book", "PRICE/DESC");
		receive(search);

		assertEquals(3, search.w3GetResultGroupCount("book"));
		assertEquals(9, search.w3GetResultTotalGroupCount("book"));
		assertEquals(6, search.w3GetResultCount("book"));
		assertEquals(14, search.w3GetResultTotalCount("book"));
		assertEquals(2, search.w3GetCountInGroup("book", 0));
		// Group 0 holds 3 documents, but only 2 are sent; its total keeps the full size.
		assertEquals(3, search.w3GetTotalCountInGroup("book", 0));
		assertEquals(2, search.w3GetUidInGroup("book", 0, 0));
		assertEquals(9, search.w3GetUidInGroup("book", 0, 1));
		assertEquals(3, search.w3GetUidInGroup("book", 1, 0));
		assertEquals("Herbert", search.w3GetFieldInGroup("book", "AUTHOR", 1, 1));
		assertEquals("2026/02/14", search.w3GetDateInGroup("book", 2, 0));
		assertEquals("book", search.w3GetCollectionIdInGroup("book", 2, 1));
		// Index 3 is past the 3 returned groups, so the call fails and sets 1008.
		assertTrue(search.w3GetUidInGroup("book", 3, 0) < 0);
		assertEquals(1008, search.w3GetError());
	}

	@Test
	public void multiGroupBy() {
		Search search = search("fiction", "book");
		search.w3SetMultiGroupBy("book", "AUTHOR,CATEGORY");
		receive(search);
		// Each value is paired with its count among the matches, with the highest count first.
		assertEquals("Tolkien:3,Herbert:2,Asimov:2", search.w3GetMultiGroupByResult("book", "AUTHOR"));
		assertEquals("Fiction>SciFi:4,Fiction>Fantasy:3", search.w3GetMultiGroupByResult("book", "CATEGORY"));
	}

	@Test
	public void categoryGroupByDepthAndSort() {
		Search search = search("", "book");
		// Going by the results below, depth 1 is sorted by count and depth 2 by name. At depth 1
		// only the text before the first ">" is kept, so "Science>Physics" counts under "Science".
		search.w3AddCategoryGroupBy("book", "CATEGORY", "1/SC,2/SN");
		receive(search);
		assertEquals(3, search.w3GetCategoryCount("book", "CATEGORY", 1));
		assertEquals("Fiction", search.w3GetCategoryName("book", "CATEGORY", 1, 0));
		assertEquals(7, search.w3GetDocumentCountInCategory("book", "CATEGORY", 1, 0));
		assertEquals("History", search.w3GetCategoryName("book", "CATEGORY", 1, 2));
		assertEquals(7, search.w3GetCategoryCount("book", "CATEGORY", 2));
		assertEquals("Fiction>Fantasy", search.w3GetCategoryName("book", "CATEGORY", 2, 0));
		assertEquals("Science>Physics", search.w3GetCategoryName("book", "CATEGORY", 2, 6));
		assertEquals(1, search.w3GetDocumentCountInCategory("book", "CATEGORY", 2, 6));

		Search reversed = search("", "book");
		// The R prefix reverses the order: the lowest count comes first for CATEGORY, and names
		// run Z to A for AUTHOR.
		reversed.w3AddCategoryGroupBy("book", "CATEGORY", "1/RSC");
		reversed.w3AddCategoryGroupBy("book", "AUTHOR", "1/RSN");
		receive(reversed);
		assertEquals("History", reversed.w3GetCategoryName("book", "CATEGORY", 1, 0));
		assertEquals("Tuchman", reversed.w3GetCategoryName("book", "AUTHOR", 1, 0));
	}

	@Test
	public void propertyGroup() {
		Search search = search("", "book");
		// From 10 to 30 in steps of 10 gives buckets [10,20) and [20,30). The minimum and maximum
		// are taken over all priced matches, so they can lie outside the range, as 35 does.
		search.w3SetPropertyGroup("book", "PRICE", 10, 30, 10);
		receive(search);
		assertEquals(2, search.w3GetCountPropertyGroup("book"));
		assertEquals(12, search.w3GetMinValuePropertyGroup("book"));
		assertEquals(35, search.w3GetMaxValuePropertyGroup("book"));
		assertEquals(20, search.w3GetMinValueInPropertyGroup("book", 1));
		assertEquals(30, search.w3GetMaxValueInPropertyGroup("book", 1));
		assertEquals(6, search.w3GetDocumentCountInPropertyGroup("book", 0));
		assertTrue(search.w3GetDocumentCountInPropertyGroup("book", 2) < 0);
		assertEquals(1009, search.w3GetError());

		Search none = search("", "book");
		// A minimum equal to the maximum makes no buckets at all, so the count is 0.
		none.w3SetPropertyGroup("book", "PRICE", 10, 10, 5);
		receive(none);
		assertEquals(0, none.w3GetCountPropertyGroup("book"));
	}

	@Test
	public void mergesCollections() {
		Search search = search("history", "book", "review");
		search.w3SetDocumentField("book", "TITLE,CATEGORY");
		search.w3SetDocumentField("review", "SUBJECT");
		search.w3AddMultiGroupBy("book", "UID");
		search.w3AddMultiGroupBy("review", "BOOK_UID");
		search.w3AddCategoryGroupBy("book", "CATEGORY", "1/SC");
		// The merge gathers the hits of book and review and sorts them by rank, higher first, then
		// by lower UID. It then pages them with start 0 and count 4.
		assertOk(search, search.w3AddMergeCollection("all", "book"));
		assertOk(search, search.w3AddMergeCollection("all", "review"));
		assertOk(search, search.w3AddMergeDocumentField("all", "NAME", "book", "TITLE"));
		assertOk(search, search.w3AddMergeDocumentField("all", "NAME", "review", "SUBJECT"));
		assertOk(search, search.w3AddMergeMultiGroupByField("all", "BOOK", "book", "UID"));
		assertOk(search, search.w3AddMergeMultiGroupByField("all", "BOOK", "review", "BOOK_UID"));
		assertOk(search, search.w3AddMergeCategoryGroupByField("all", "SECTION", "book", "CATEGORY"));
		assertOk(search, search.w3SetMergePageInfo("all", 0, 4));
		receive(search);

		// Each collection's total counts all its matches before paging, so 3 plus 5 gives the
		// merged total of 8.
		assertEquals(3, search.w3GetResultTotalCountInMerge("all", "book"));
		assertEquals(5, search.w3GetResultTotalCountInMerge("all", "review"));
		assertEquals(8, search.w3GetResultTotalCount("all"));
		assertEquals("13,5,14,104", uids(search, "all"));
		assertEquals("History of Rome", search.w3GetField("all", "NAME", 0));
		assertEquals("History>Ancient", search.w3GetField("all", "CATEGORY", 0));
		assertEquals("Robots and empires", search.w3GetField("all", "NAME", 3));
		assertEquals("review", search.w3GetCollectionId("all", 3));
		// Counts of UID in book and of BOOK_UID in review are added per value, then listed from
		// high to low.
		assertEquals("13:2,5:2,14:1,4:1,6:1,9:1", search.w3GetMultiGroupByResult("all", "BOOK"));
		assertEquals(2, search.w3GetCategoryCount("all", "SECTION", 1));
		assertEquals("History", search.w3GetCategoryName("all", "SECTION", 1, 0));
		assertEquals(2, search.w3GetDocumentCountInCategory("all", "SECTION", 1, 0));
		assertEquals(0, search.w3GetCollectionError("all"));
	}
}
