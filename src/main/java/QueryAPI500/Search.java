/*
 * Acts as a stateful client for a search server. Setter calls validate their arguments and collect
 * settings in a Request. A receive call serializes that Request, sends it over a TCP socket and
 * parses the reply into a Result, and getter calls then read that Result one collection at a time.
 * w3ConnectServer and w3SetCodePage must succeed before any receive, and a collection must be
 * added before per-collection settings name it. Failures are recorded in the ErrorManager and
 * signalled by a negative return (empty text, or null in w3GetCategoryName); each int code is the
 * negated line number that Throwable reports for the failing statement. A recorded error blocks
 * later sends, and the receive mode decides whether the Request is reset and the socket closed.
 */
package QueryAPI500;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InterruptedIOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class Search {
	/**
	 * The response-type bits are ORed with the request type into the second word of the request
	 * header; the mask 0x700 is exactly 0x100|0x200|0x400, the three formats below.
	 */
	public static final int RESPONSE_TYPE_MASK = 0x700;
	public static final int RESPONSE_TYPE_NORMAL = 0x100;
	public static final int RESPONSE_TYPE_XML = 0x200;
	public static final int RESPONSE_TYPE_JSON = 0x400;

	/**
	 * Holds every setting made by the w3Set and w3Add calls; receiveResult serializes it, and
	 * receive mode 2 resets it right after serializing.
	 */
	private Request request_;
	/**
	 * Reused across receives; receiveResult calls its init before each parse, so getters only see
	 * the latest reply.
	 */
	private Result result_;
	/**
	 * Cursor assigned as a side effect of selectCollection; each result getter selects first and
	 * then reads through it, so its value is only meaningful right after that selection.
	 */
	private ResultCollection resultCollection_;
	private Socket socket_;
	private DataInputStream dataInputStream_ = null;
	private DataOutputStream dataOutputStream_ = null;
	/**
	 * Holds the serialized request body while sending, then is overwritten by the reply body;
	 * readBody may replace it with a larger copy.
	 */
	private byte [] pBodyBuffer_;
	/**
	 * Errors recorded here block sending: receiveResult refuses to send while any error is set,
	 * and the only clearing in this class is w3ConnectServer removing an earlier connect failure.
	 */
	private ErrorManager errorManager_;
	private String [] supportEncodings_;
	/**
	 * Becomes true only through a successful w3SetCodePage; receiveResult fails with
	 * ERR_NOT_SET_CODEPAGE while it is false.
	 */
	private boolean bCodepageReady_;
	/**
	 * Passed to the request body builders and result parsers during receiveResult, and consulted
	 * by the field getters to decide whether a null field value is an error.
	 */
	MergeInfoTable mergeInfoTable_;
	private String msgStr_;
	/**
	 * Lets the collection-error getters tell "no receive attempted yet" apart from "no error"; it
	 * is set at the start of receiveResult, even when that call then fails.
	 */
	private boolean bRecvResultCalled_;
	/**
	 * Running total of characters in every non-null string passed through checkStringArgv, by
	 * setters and getters alike; receiveResult adds it to the send buffer size, and it is reset
	 * only by init and by receive mode 2.
	 */
	int nTotalStringLen_;

	public Search()
	{
		request_ = new Request();
		result_ = new Result();
		errorManager_ = new ErrorManager();
		// Accepted codepage names, matched case-insensitively after trimming in w3SetCodePage.
		supportEncodings_ = new String[] {"CP949","EUC-KR","UTF-8","UTF8","SHIFT-JIS","EUC-JP","GB2312","BIG5","ISO8859-15"};
		mergeInfoTable_ = new MergeInfoTable();
		// init leaves no connection and no codepage, so both w3ConnectServer and w3SetCodePage
		// must succeed before a receive call can send anything.
		init();
	}

	private void init()
	{
		resultCollection_ = null;
		bCodepageReady_ = false;
		socket_ = null;
		dataInputStream_ = null;
		dataOutputStream_ = null;
		pBodyBuffer_ = null;
		msgStr_ = null;
		bRecvResultCalled_ = false;
		nTotalStringLen_ = 0;
	}

	/**
	 * Validates the arguments, then opens a TCP connection whose timeout bounds both the connect
	 * and every later read; returns 0, or a negative code with the error recorded.
	 */
	public int w3ConnectServer(String server, int port, int timeout)
	{
		String functionName = "w3ConnectServer";
		// When a check fails, the checker has already recorded the error; the return gives the
		// negated line number of this statement, so each exit point yields its own negative value.
		if (checkStringArgv(functionName, server, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkIntArgv(functionName, port, 1, 0, Integer.MAX_VALUE, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		// A timeout of 0 passes this check; for Socket.connect and setSoTimeout, zero means wait
		// indefinitely.
		if (checkIntArgv(functionName, timeout, 2, 0, Integer.MAX_VALUE, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		request_.getCommonInfo().setTimeout(timeout);

		try {
			InetSocketAddress ad = new InetSocketAddress(server, port);
			socket_ = new Socket();
			socket_.connect(ad, timeout);
			// With a read timeout set, a stalled read throws SocketTimeoutException, an
			// InterruptedIOException that read and readBody turn into -2 so receiveResult can
			// report ERR_RECEIVE_TIMEOUT.
			socket_.setSoTimeout(timeout);
			dataInputStream_ = new DataInputStream(socket_.getInputStream());
			dataOutputStream_ = new DataOutputStream(socket_.getOutputStream());
			// Only a previous connect failure is cleared, so a successful reconnect unblocks
			// receiveResult; any other recorded error stays and still prevents sending.
			if (errorManager_.getError() == APIError.ERR_CONNECT_SERVER_FAILED) {
				errorManager_.clear();
			}
		}
		catch (Exception e) {
			// Any exception here, whether an unresolved host, a refused connection or a connect
			// timeout, is reported under the single connect-failed code.
			setError(APIError.ERR_CONNECT_SERVER_FAILED, APIError.ERR_CONNECT_SERVER_FAILED_S, functionName);
			return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		}

		return 0;
	}
	
	/**
	 * Closes both streams and the socket. Every exception is swallowed, including the
	 * NullPointerException when no connection was ever opened, so receiveResult can call this on
	 * any failure path.
	 */
	public void w3CloseServer()
	{
		try {
			dataInputStream_.close();
			dataOutputStream_.close();
			socket_.close();
		}
		catch (Exception e) {}
	}

	public int w3SetCodePage(String encoding)
	{
		String functionName = "w3SetCodePage";
		if (checkStringArgv(functionName, encoding, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		// Trimming happens before matching, so " utf-8 " is accepted and stored as "utf-8".
		encoding = encoding.trim();

		int i;
		// Linear search; i ends equal to the array length when no entry matched, which the next
		// check uses to detect an unknown codepage.
		for (i = 0; i < supportEncodings_.length; i++) {
			if (encoding.equalsIgnoreCase(supportEncodings_[i])) {
				break;
			}
		}

		if (i >= supportEncodings_.length) {
			setError_s(APIError.ERR_INVALID_CODEPAGE, APIError.ERR_INVALID_CODEPAGE_S, functionName, encoding);
			return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		}

		// The caller's own spelling is stored, not the table entry, and every result parser later
		// receives this string.
		request_.getCommonInfo().setEncoding(encoding);
		bCodepageReady_ = true;

		return 0;
	}

	/**
	 * orOperator must be 0 or 1 and becomes a boolean; the query may be empty but not null.
	 */
	public int w3SetCommonQuery(String query, int orOperator)
	{
		String functionName = "w3SetCommonQuery";
		if (checkStringArgv(functionName, query, 0, false, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkIntArgv(functionName, orOperator, 1, 0, 1, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		// Trim runs after the null check, so a blank query passes and is stored as an empty
		// string.
		query = query.trim();
		CommonInfo commonInfo = request_.getCommonInfo();
		commonInfo.setQuery(query);
		commonInfo.setOrOperator((orOperator == 0) ? false : true);
		return 0;
	}

	/**
	 * Each of the three session strings is rejected only when null; empty strings are accepted.
	 */
	public int w3SetSessionInfo(String session1, String session2, String session3)
	{
		String functionName = "w3SetSessionInfo";
		if (checkStringArgv(functionName, session1, 0, false, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkStringArgv(functionName, session2, 1, false, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkStringArgv(functionName, session3, 2, false, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		CommonInfo commonInfo = request_.getCommonInfo();
		commonInfo.setSessions(session1, session2, session3);
		return 0;
	}

	/**
	 * queryLog is restricted to 0 or 1 and stored as an int.
	 */
	public int w3SetQueryLog(int queryLog)
	{
		String functionName = "w3SetQueryLog";
		if (checkIntArgv(functionName, queryLog, 0, 0, 1, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		CommonInfo commonInfo = request_.getCommonInfo();
		commonInfo.setQueryLog(queryLog);
		return 0;
	}

	public int w3SetTraceLog(int timeout)
	{
		String functionName = "w3SetTraceLog";
		if (checkIntArgv(functionName, timeout, 0, 0, Integer.MAX_VALUE, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		CommonInfo commonInfo = request_.getCommonInfo();
		commonInfo.setTraceLogTimeout(timeout);
		return 0;
	}

	/**
	 * The correction query may be empty; the timeout must be non-negative and is stored with the
	 * trimmed query.
	 */
	public int w3SetSpellCorrectionQuery(String query, int timeout)
	{
		String functionName = "w3SetSpellCorrectionQuery";
		if (checkStringArgv(functionName, query, 0, false, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkIntArgv(functionName, timeout, 1, 0, Integer.MAX_VALUE, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		query = query.trim();
		CommonInfo commonInfo = request_.getCommonInfo();
		commonInfo.setSpellCorrectionQuery(query, timeout);
		return 0;
	}

	/**
	 * The collection name must be non-empty; it is the first name any per-collection setter can
	 * later look up.
	 */
	public int w3AddCollection(String name)
	{
		String functionName = "w3AddCollection";
		if (checkStringArgv(functionName, name, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		// The request signals -1 when the collection limit is reached; any other negative result
		// is reported as an allocation failure.
		int ret = request_.addCollection(name);
		if (ret < 0) {
			if (ret == -1) {
				setError_s(APIError.ERR_EXCEED_MAX_COLLECTION_NUM, APIError.ERR_EXCEED_MAX_COLLECTION_NUM_S, functionName, name);
			}
			else {
				setError_s(APIError.ERR_MEMORY_ALLOC_FAILED, APIError.ERR_MEMORY_ALLOC_FAILED_S, functionName, name);
			}
			return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		}
		return 0;
	}

	/**
	 * Both the real name and the alias must be non-empty; limit and allocation failures are
	 * reported the same way as in w3AddCollection.
	 */
	public int w3AddAliasCollection(String name, String alias)
	{
		String functionName = "w3AddAliasCollection";
		if (checkStringArgv(functionName, name, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkStringArgv(functionName, alias, 1, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		// The request takes the alias first and the real name second, while the error messages
		// quote the real name.
		int ret = request_.addAliasCollection(alias, name);
		if (ret < 0) {
			if (ret == -1) {
				setError_s(APIError.ERR_EXCEED_MAX_COLLECTION_NUM, APIError.ERR_EXCEED_MAX_COLLECTION_NUM_S, functionName, name);
			}
			else {
				setError_s(APIError.ERR_MEMORY_ALLOC_FAILED, APIError.ERR_MEMORY_ALLOC_FAILED_S, functionName, name);
			}
			return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		}
		return 0;
	}

	/**
	 * number starts at 0 and size must be at least 1; collectionName is passed to the checks so
	 * their error messages name the collection.
	 */
	public int w3SetPageInfo(String collectionName, int number, int size)
	{
		String functionName = "w3SetPageInfo";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkIntArgv(functionName, number, 1, 0, Integer.MAX_VALUE, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkIntArgv(functionName, size, 2, 1, Integer.MAX_VALUE, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		// The collection must already be in the request; when the lookup fails it records
		// ERR_INVALID_COLLECTION_NAME with this function's name.
		RequestCollection collection = getRequestCollectionByName(functionName, collectionName);
		if (collection == null) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		collection.getPageInfo().set(number, size);
		return 0;
	}

	/**
	 * Four 0/1 switches, each validated separately and turned into booleans in the order stemming,
	 * stopword, union, escape.
	 */
	public int w3SetQueryAnalyzer(String collectionName, int stemming, int stopword, int union, int escape)
	{
		String functionName = "w3SetQueryAnalyzer";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkIntArgv(functionName, stemming, 1, 0, 1, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkIntArgv(functionName, stopword, 2, 0, 1, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkIntArgv(functionName, union, 3, 0, 1, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkIntArgv(functionName, escape, 4, 0, 1, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		RequestCollection collection = getRequestCollectionByName(functionName, collectionName);
		if (collection == null) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		collection.getQueryAnalyzer().set((stemming == 0) ? false : true, (stopword == 0) ? false : true, (union == 0) ? false : true, (escape == 0) ? false : true);
		return 0;
	}

	/**
	 * Both highlight flags are 0/1 values stored on the collection's document-field settings, not
	 * on a separate object.
	 */
	public int w3SetHighlight(String collectionName, int preFormat, int postFormat)
	{
		String functionName = "w3SetHighlight";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkIntArgv(functionName, preFormat, 1, 0, 1, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkIntArgv(functionName, postFormat, 2, 0, 1, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		RequestCollection collection = getRequestCollectionByName(functionName, collectionName);
		if (collection == null) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		collection.getDocumentField().set((preFormat == 0) ? false : true, (postFormat == 0) ? false : true);
		return 0;
	}

	/**
	 * Shared by w3AddSortField and w3SetSortField; functionName is passed in so errors name the
	 * public entry point the caller used.
	 */
	public int addSortFieldImpl(String functionName, String collectionName, String fieldName, int desc)
	{
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkStringArgv(functionName, fieldName, 1, true, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkIntArgv(functionName, desc, 2, 0, 1, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		RequestCollection collection = getRequestCollectionByName(functionName, collectionName);
		if (collection == null) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		SortField sortField = collection.getSortField();
		// The limit is checked before adding, so a list that already holds MAX_SORT_FIELD_NUM
		// fields rejects the new one and keeps the existing entries.
		if (sortField.getCount() >= Const.MAX_SORT_FIELD_NUM) {
			setError_cS(APIError.ERR_EXCEED_MAX_SORT_FIELD_NUM, APIError.ERR_EXCEED_MAX_SORT_FIELD_NUM_S, functionName, collectionName, fieldName);
			return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		}

		// Field name and order are appended in the same call, so each added field is followed by
		// its own order value.
		sortField.add(fieldName);
		sortField.addOrder(desc);
		return 0;
	}

	public int w3AddSortField(String collectionName, String fieldName, int desc)
	{
		return addSortFieldImpl("w3AddSortField", collectionName, fieldName, desc);
	}

	/**
	 * Replaces the whole sort list from an expression such as "date/DESC,title", which yields date
	 * with order 1 and title with the default 0.
	 */
	public int w3SetSortField(String collectionName, String expr)
	{
		String functionName = "w3SetSortField";
		RequestCollection collection = getRequestCollectionByName(functionName, collectionName);
		if (collection == null) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		// The list is cleared before parsing, so if a later token fails, the fields parsed before
		// it remain and the remaining tokens are not added.
		collection.getSortField().initSortField();

		// StringTokenizer skips empty tokens, so "a,,b" produces only the two fields a and b.
		StringTokenizer st = new StringTokenizer(expr, ",");
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			String [] tmpArray = token.split("/");
			int desc = 0;
			// A token without "/" keeps the default ascending value 0.
			if (tmpArray.length >= 2) {
				if (tmpArray[1].compareToIgnoreCase("DESC") == 0) {
					desc = 1;
				}
				else if (tmpArray[1].compareToIgnoreCase("ASC") == 0) {
					desc = 0;
				}
				else {
					// An order word other than ASC or DESC, in any letter case, returns a negative
					// code without recording an error.
					return -1*(new Throwable().getStackTrace()[0].getLineNumber());
				}
			}

			// The impl re-validates every token, so an empty field name, as from "/DESC", is
			// reported as an empty argument.
			if (addSortFieldImpl(functionName, collectionName, tmpArray[0], desc) < 0) {
				return -1*(new Throwable().getStackTrace()[0].getLineNumber());
			}
		}

		return 0;
	}

	/**
	 * Shared by w3AddSearchField and w3SetSearchField; checks both names, finds the collection,
	 * then enforces MAX_SEARCH_FIELD_NUM before appending.
	 */
	public int addSearchFieldImpl(String functionName, String collectionName, String fieldName)
	{
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkStringArgv(functionName, fieldName, 1, true, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		RequestCollection collection = getRequestCollectionByName(functionName, collectionName);
		if (collection == null) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		SearchField searchField = collection.getSearchField();
		// At the limit the new field is rejected and the fields already present are kept.
		if (searchField.getCount() >= Const.MAX_SEARCH_FIELD_NUM) {
			setError_cS(APIError.ERR_EXCEED_MAX_SEARCH_FIELD_NUM, APIError.ERR_EXCEED_MAX_SEARCH_FIELD_NUM_S, functionName, collectionName, fieldName);
			return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		}

		searchField.add(fieldName);
		return 0;
	}

	public int w3AddSearchField(String collectionName, String fieldName)
	{
		return addSearchFieldImpl("w3AddSearchField", collectionName, fieldName);
	}

	/**
	 * Comma-separated field names replace the previous set; "title,body" adds two fields, and a
	 * failing token stops the loop with earlier fields already added.
	 */
	public int w3SetSearchField(String collectionName, String expr)
	{
		String functionName = "w3SetSearchField";
		RequestCollection collection = getRequestCollectionByName(functionName, collectionName);
		if (collection == null) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		collection.getSearchField().initFieldSet();
		StringTokenizer st = new StringTokenizer(expr, ",");
		while (st.hasMoreTokens()) {
			if (addSearchFieldImpl(functionName, collectionName, st.nextToken()) < 0) {
				return -1*(new Throwable().getStackTrace()[0].getLineNumber());
			}
		}

		return 0;
	}

	/**
	 * Shared by w3AddDocumentField and w3SetDocumentField; limit must be non-negative and the
	 * count is capped at MAX_DOCUMENT_FIELD_NUM.
	 */
	public int addDocumentFieldImpl(String functionName, String collectionName, String fieldName, int limit)
	{
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkStringArgv(functionName, fieldName, 1, true, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkIntArgv(functionName, limit, 2, 0, Integer.MAX_VALUE, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		RequestCollection collection = getRequestCollectionByName(functionName, collectionName);
		if (collection == null) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		DocumentField documentField = collection.getDocumentField();
		if (documentField.getCount() >= Const.MAX_DOCUMENT_FIELD_NUM) {
			setError_cS(APIError.ERR_EXCEED_MAX_DOCUMENT_FIELD_NUM, APIError.ERR_EXCEED_MAX_DOCUMENT_FIELD_NUM_S, functionName, collectionName, fieldName);
			return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		}

		// The field is stored together with its display limit.
		documentField.addWithDisplay(fieldName, limit);
		return 0;
	}

	public int w3AddDocumentField(String collectionName, String fieldName, int limit)
	{
		return addDocumentFieldImpl("w3AddDocumentField", collectionName, fieldName, limit);
	}

	/**
	 * "title/100,body" gives title with limit 100 and body with limit 0; the previous document
	 * fields are cleared first.
	 */
	public int w3SetDocumentField(String collectionName, String expr)
	{
		String functionName = "w3SetDocumentField";
		RequestCollection collection = getRequestCollectionByName(functionName, collectionName);
		if (collection == null) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		collection.getDocumentField().initFieldSet();
		StringTokenizer st = new StringTokenizer(expr, ",");
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			String [] tmpArray = token.split("/");
			// Default limit for tokens without "/".
			int limit = 0;
			if (tmpArray.length >= 2) {
				try {
					limit = Integer.parseInt(tmpArray[1]);
				}
				catch (NumberFormatException e) {
					// A non-numeric limit such as "title/abc" returns a negative code without
					// recording an error.
					return -1*(new Throwable().getStackTrace()[0].getLineNumber());
				}
			}
			// A negative parsed limit such as "title/-5" is rejected inside the impl by its
			// non-negative range check.
			if (addDocumentFieldImpl(functionName, collectionName, tmpArray[0], limit) < 0) {
				return -1*(new Throwable().getStackTrace()[0].getLineNumber());
			}
		}

		return 0;
	}

	/**
	 * Both bounds must be non-empty strings; no date format is checked here.
	 */
	public int w3SetDateRange(String collectionName, String from, String to)
	{
		String functionName = "w3SetDateRange";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkStringArgv(functionName, from, 1, true, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkStringArgv(functionName, to, 2, true, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		RequestCollection collection = getRequestCollectionByName(functionName, collectionName);
		if (collection == null) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		collection.getDateRange().set(from, to);
		return 0;
	}

	/**
	 * uid must lie in 1..MAX_UNSIGNED_INT_VALUE, which is why it arrives as a long; uidOption must
	 * be non-empty.
	 */
	public int w3AddUid(String collectionName, long uid, String uidOption)
	{
		String functionName = "w3AddUid";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkLongArgv(functionName, uid, 1, 1, Const.MAX_UNSIGNED_INT_VALUE, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkStringArgv(functionName, uidOption, 2, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		RequestCollection collection = getRequestCollectionByName(functionName, collectionName);
		if (collection == null) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		// The per-collection UID count is capped at MAX_UID_NUM before the new uid is added.
		if (collection.getUidCount() >= Const.MAX_UID_NUM) {
			setError_cN(APIError.ERR_EXCEED_MAX_UID_NUM, APIError.ERR_EXCEED_MAX_UID_NUM_S, functionName, collectionName, (int)uid);
			return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		}

		collection.addUid(uid, uidOption);
		return 0;
	}

	/**
	 * The collection query may be empty but not null.
	 */
	public int w3SetCollectionQuery(String collectionName, String query)
	{
		String functionName = "w3SetCollectionQuery";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkStringArgv(functionName, query, 1, false, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		RequestCollection collection = getRequestCollectionByName(functionName, collectionName);
		if (collection == null) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		collection.getQuery().setCollectionQuery(query);
		return 0;
	}
	
	/**
	 * orOperator is checked to be 0 or 1 but is passed on as an int, unlike the common query,
	 * which converts it to a boolean.
	 */
	public int w3SetPrefixQuery(String collectionName, String query, int orOperator)
	{
		String functionName = "w3SetPrefixQuery";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkStringArgv(functionName, query, 1, false, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkIntArgv(functionName, orOperator, 2, 0, 1, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		RequestCollection collection = getRequestCollectionByName(functionName, collectionName);
		if (collection == null) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		collection.getQuery().setPrefixQuery(query, orOperator);
		return 0;
	}

	public int w3SetFilterQuery(String collectionName, String query)
	{
		String functionName = "w3SetFilterQuery";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkStringArgv(functionName, query, 1, false, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		RequestCollection collection = getRequestCollectionByName(functionName, collectionName);
		if (collection == null) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		collection.getQuery().setFilterQuery(query);
		return 0;
	}

	/**
	 * Only the collection name and mode are checked, and an empty mode is accepted; usercode,
	 * group and member go to the query unchecked.
	 */
	public int w3SetAuthorityQuery(String collectionName, String usercode, String group, String member, String mode)
	{
		String functionName = "w3SetAuthorityQuery";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkStringArgv(functionName, mode, 1, false, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		RequestCollection collection = getRequestCollectionByName(functionName, collectionName);
		if (collection == null) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		collection.getQuery().setAuthorityQuery(usercode, group, member, mode);
		return 0;
	}

	/**
	 * Each receive wrapper fixes the request kind and the response format for receiveResult; only
	 * the recent-query-list variants forward a size, all the others pass 0.
	 */
	public int w3ReceiveSearchQueryResult(int mode)
	{
		return receiveResult("w3ReceiveSearchQueryResult", Const.SEARCH_QUERY_REQUEST, RESPONSE_TYPE_NORMAL, mode, 0);
	}

	public int w3ReceiveSearchQueryResultAsXml(int mode)
	{
		return receiveResult("w3ReceiveSearchQueryResultAsXml", Const.SEARCH_QUERY_REQUEST, RESPONSE_TYPE_XML, mode, 0);
	}

	public int w3ReceiveSearchQueryResultAsJson(int mode)
	{
		return receiveResult("w3ReceiveSearchQueryResultAsJson", Const.SEARCH_QUERY_REQUEST, RESPONSE_TYPE_JSON, mode, 0);
	}

	public int w3ReceiveUidResult(int mode)
	{
		return receiveResult("w3ReceiveUidResult", Const.UID_REQUEST, RESPONSE_TYPE_NORMAL, mode, 0);
	}

	public int w3ReceiveUidResultAsXml(int mode)
	{
		return receiveResult("w3ReceiveUidResultAsXml", Const.UID_REQUEST, RESPONSE_TYPE_XML, mode, 0);
	}
	
	public int w3ReceiveUidResultAsJson(int mode)
	{
		return receiveResult("w3ReceiveUidResultAsJson", Const.UID_REQUEST, RESPONSE_TYPE_JSON, mode, 0);
	}

	public int w3ReceiveMorphemeAnalysisResult(int mode)
	{
		return receiveResult("w3ReceiveMorphemeAnalysisResult", Const.MORPHEME_ANALYSIS_REQUEST, RESPONSE_TYPE_NORMAL, mode, 0);
	}

	public int w3ReceiveMorphemeAnalysisResultAsXml(int mode)
	{
		return receiveResult("w3ReceiveMorphemeAnalysisResultAsXml", Const.MORPHEME_ANALYSIS_REQUEST, RESPONSE_TYPE_XML, mode, 0);
	}

	public int w3ReceiveMorphemeAnalysisResultAsJson(int mode)
	{
		return receiveResult("w3ReceiveMorphemeAnalysisResultAsJson", Const.MORPHEME_ANALYSIS_REQUEST, RESPONSE_TYPE_JSON, mode, 0);
	}

	/**
	 * size goes to the recent-query-list body builder; this request kind also gets only the base
	 * buffer size in receiveResult.
	 */
	public int w3ReceiveRecentQueryListResult(int mode, int size)
	{
		return receiveResult("w3ReceiveRecentQueryListResult", Const.RECENT_QUERY_LIST_REQUEST, RESPONSE_TYPE_NORMAL, mode, size);
	}

	public int w3ReceiveRecentQueryListResultAsXml(int mode, int size)
	{
		return receiveResult("w3ReceiveRecentQueryListResultAsXml", Const.RECENT_QUERY_LIST_REQUEST, RESPONSE_TYPE_XML, mode, size);
	}

	public int w3ReceiveRecentQueryListResultAsJson(int mode, int size)
	{
		return receiveResult("w3ReceiveRecentQueryListResultAsJson", Const.RECENT_QUERY_LIST_REQUEST, RESPONSE_TYPE_JSON, mode, size);
	}

	public int w3ReceiveDuplicateDocumentsResult(int mode)
	{
		return receiveResult("w3ReceiveDuplicateDocumentsResult", Const.DUPLICATE_DOCUMENTS_REQUEST, RESPONSE_TYPE_NORMAL, mode, 0);
	}

	public int w3ReceiveDuplicateDocumentsResultAsXml(int mode)
	{
		return receiveResult("w3ReceiveDuplicateDocumentsResultAsXml", Const.DUPLICATE_DOCUMENTS_REQUEST, RESPONSE_TYPE_XML, mode, 0);
	}

	public int w3ReceiveDuplicateDocumentsResultAsJson(int mode)
	{
		return receiveResult("w3ReceiveDuplicateDocumentsResultAsJson", Const.DUPLICATE_DOCUMENTS_REQUEST, RESPONSE_TYPE_JSON, mode, 0);
	}

	/**
	 * Returns the document count of the named collection in the last reply, or a negative code.
	 */
	public int w3GetResultCount(String collectionName)
	{
		String functionName = "w3GetResultCount";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		// selectCollection records no error when the name is absent from the last reply, so this
		// returns a negative value with w3GetError unchanged.
		if (selectCollection(functionName, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		int count = resultCollection_.getDocumentSet().getDocumentCount();
		// If the plain document set is empty, the group result's count is used instead; for
		// example, 0 plain documents and 5 grouped documents gives 5.
		if (count == 0) {
			count = resultCollection_.getGroupResult().getDocumentCount();
		}
		return count;
	}

	/**
	 * Same fallback as w3GetResultCount, applied to total counts: a zero total from the document
	 * set falls back to the group result's total.
	 */
	public int w3GetResultTotalCount(String collectionName)
	{
		String functionName = "w3GetResultTotalCount";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (selectCollection(functionName, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		int totalCount = resultCollection_.getDocumentSet().getTotalDocumentCount();
		if (totalCount == 0) {
			totalCount = resultCollection_.getGroupResult().getTotalDocumentCount();
		}
		return totalCount;
	}

	/**
	 * Looks up the merge collection by id, then the related collection inside it; either failure
	 * records ERR_INVALID_COLLECTION_NAME naming the id that was not found.
	 */
	public int w3GetResultTotalCountInMerge(String mergeCollectionId, String relatedCollectionId)
	{
		String functionName = "w3GetResultTotalCountInMerge";
		if (checkStringArgv(functionName, mergeCollectionId, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkStringArgv(functionName, relatedCollectionId, 1, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		MergeCollection mc = mergeInfoTable_.getMergeCollectionById(mergeCollectionId);
		if (mc == null) {
			setError_s(APIError.ERR_INVALID_COLLECTION_NAME, APIError.ERR_INVALID_COLLECTION_NAME_S, functionName, mergeCollectionId);
			return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		}
		// The related collection is searched only inside the merge collection found above.
		RelatedCollection rc = mc.getRelatedCollectionById(relatedCollectionId);
		if (rc == null) {
			setError_s(APIError.ERR_INVALID_COLLECTION_NAME, APIError.ERR_INVALID_COLLECTION_NAME_S, functionName, relatedCollectionId);
			return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		}
		return rc.getResultTotalCount();
	}

	/**
	 * On failure the negative int code is widened to long, so callers should test for a negative
	 * value.
	 */
	public long w3GetUid(String collectionName, int index)
	{
		String functionName = "w3GetUid";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		Document document = getDocument(functionName, collectionName, index);
		if (document == null) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		else return document.getUid();
	}

	public long w3GetRank(String collectionName, int index)
	{
		String functionName = "w3GetRank";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		Document document = getDocument(functionName, collectionName, index);
		if (document == null) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		else return document.getRank();
	}

	/**
	 * Text getters signal failure with an empty string; the cause is available from w3GetError
	 * when an error was recorded.
	 */
	public String w3GetDate(String collectionName, int index)
	{
		String functionName = "w3GetDate";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return "";
		Document document = getDocument(functionName, collectionName, index);
		if (document == null) return "";
		else return document.getDate();
	}

	public int w3GetWeight(String collectionName, int index)
	{
		String functionName = "w3GetWeight";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		Document document = getDocument(functionName, collectionName, index);
		if (document == null) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		else return document.getWeight();
	}

	/**
	 * A null searcher id is also returned as an empty string, so empty means either a failure or
	 * no id.
	 */
	public String w3GetSearcherId(String collectionName, int index)
	{
		String functionName = "w3GetSearcherId";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return "";
		Document document = getDocument(functionName, collectionName, index);
		if (document == null) return "";

		String id = document.getSearcherId();
		if (id == null) return "";
		else return id;
	}

	public String w3GetCollectionId(String collectionName, int index)
	{
		String functionName = "w3GetCollectionId";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return "";
		Document document = getDocument(functionName, collectionName, index);
		if (document == null) return "";

		String id = document.getCollectionId();
		if (id == null) return "";
		else return id;
	}

	/**
	 * Returns the duplicate count stored on the document at index, or a negative code when
	 * selection or indexing fails.
	 */
	public int w3GetDuplicateDocumentCount(String collectionName, int index)
	{
		String functionName = "w3GetDuplicateDocumentCount";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		Document document = getDocument(functionName, collectionName, index);
		if (document == null) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		return document.getDuplicateDocumentCount();
	}

	/**
	 * Reads one field of one document in the named collection, always returning text, with "" for
	 * any failure.
	 */
	public String w3GetField(String collectionName, String fieldName, int index)
	{
		String functionName = "w3GetField";
		String result = "";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return "";
		if (checkStringArgv(functionName, fieldName, 1, true, collectionName) < 0) return "";
		Document document = getDocument(functionName, collectionName, index);
		if (document == null) return "";
		result = document.getFieldValue(fieldName);
		// For names registered in the merge table, a null value becomes empty text without
		// recording an error; otherwise ERR_INVALID_FIELD_NAME is recorded before returning empty
		// text.
		if (result == null) {
			int mi = mergeInfoTable_.getIndex(collectionName);
			if (mi < 0) {
				setError_cS(APIError.ERR_INVALID_FIELD_NAME, APIError.ERR_INVALID_FIELD_NAME_S, functionName, collectionName, fieldName);
			}
			result = "";
		}
		return result;
	}

	/**
	 * Reads the morpheme-analysis result of the collection, keyed by field name.
	 */
	public String w3GetHighlightByField(String collectionName, String fieldName)
	{
		String functionName = "w3GetHighlightByField";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return "";
		if (checkStringArgv(functionName, fieldName, 1, true, collectionName) < 0) return "";
		if (selectCollection(functionName, collectionName) < 0) return "";
		// An absent entry yields empty text without recording an error.
		String highlight = resultCollection_.getMorphemeAnalysisResult().get(fieldName);
		if (highlight == null) {
			return "";
		}
		else {
			return highlight;
		}
	}

	/**
	 * uid is an int here, although w3GetUid returns a long.
	 */
	public int w3SelectDocument(String collectionName, int uid)
	{
		String functionName = "w3SelectDocument";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (selectCollection(functionName, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		// Returns whatever index the document set reports for that uid; selection failures come
		// back negative.
		return resultCollection_.getDocumentSet().getDocumentIndex(uid);
	}

	/**
	 * limit must be at least 1; only the first group-by field set on a collection takes effect.
	 */
	public int w3SetGroupBy(String collectionName, String field, int limit)
	{
		String functionName = "w3SetGroupBy";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkStringArgv(functionName, field, 1, true, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkIntArgv(functionName, limit, 2, 1, Integer.MAX_VALUE, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		RequestCollection collection = getRequestCollectionByName(functionName, collectionName);
		if (collection == null) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		GroupBy groupBy = collection.getGroupBy();
		// Later calls are ignored once a field is set, yet they still return 0.
		if (!groupBy.hasField()) {
			groupBy.set(field, limit);
		}
		return 0;
	}

	/**
	 * Same as addSortFieldImpl but appends to the sort list held inside the collection's group-by,
	 * with the same MAX_SORT_FIELD_NUM cap.
	 */
	public int addSortFieldInGroupImpl(String functionName, String collectionName, String fieldName, int desc)
	{
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkStringArgv(functionName, fieldName, 1, true, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkIntArgv(functionName, desc, 2, 0, 1, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		RequestCollection collection = getRequestCollectionByName(functionName, collectionName);
		if (collection == null) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		// This list is separate from the collection's main sort list used by w3AddSortField.
		SortField sortField = collection.getGroupBy().getSortField();
		if (sortField.getCount() >= Const.MAX_SORT_FIELD_NUM) {
			setError_cS(APIError.ERR_EXCEED_MAX_SORT_FIELD_NUM, APIError.ERR_EXCEED_MAX_SORT_FIELD_NUM_S, functionName, collectionName, fieldName);
			return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		}

		sortField.add(fieldName);
		sortField.addOrder(desc);
		return 0;
	}

	public int w3AddSortFieldInGroup(String collectionName, String fieldName, int desc)
	{
		return addSortFieldInGroupImpl("w3AddSortFieldInGroup", collectionName, fieldName, desc);
	}

	/**
	 * Same "field/ASC|DESC" grammar as w3SetSortField, applied to the group's sort list; tokens
	 * before a failing one stay added.
	 */
	public int w3SetSortFieldInGroup(String collectionName, String expr)
	{
		String functionName = "w3SetSortFieldInGroup";
		RequestCollection collection = getRequestCollectionByName(functionName, collectionName);
		if (collection == null) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		// Clears only the group's sort list, leaving the main sort list untouched.
		collection.getGroupBy().getSortField().initSortField();

		StringTokenizer st = new StringTokenizer(expr, ",");
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			String [] tmpArray = token.split("/");
			int desc = 0;
			if (tmpArray.length >= 2) {
				if (tmpArray[1].compareToIgnoreCase("DESC") == 0) {
					desc = 1;
				}
				else if (tmpArray[1].compareToIgnoreCase("ASC") == 0) {
					desc = 0;
				}
				else {
					return -1*(new Throwable().getStackTrace()[0].getLineNumber());
				}
			}

			if (addSortFieldInGroupImpl(functionName, collectionName, tmpArray[0], desc) < 0) {
				return -1*(new Throwable().getStackTrace()[0].getLineNumber());
			}
		}

		return 0;
	}

	/**
	 * Both group counts come from the collection's group result; the index-based getters below
	 * must stay within the group count.
	 */
	public int w3GetResultGroupCount(String collectionName)
	{
		String functionName = "w3GetResultGroupCount";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (selectCollection(functionName, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		return resultCollection_.getGroupResult().getGroupCount();
	}

	public int w3GetResultTotalGroupCount(String collectionName)
	{
		String functionName = "w3GetResultTotalGroupCount";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (selectCollection(functionName, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		return resultCollection_.getGroupResult().getTotalGroupCount();
	}

	/**
	 * index selects a group; getDocumentSet records ERR_INVALID_GROUP_INDEX when that group does
	 * not exist.
	 */
	public int w3GetCountInGroup(String collectionName, int index)
	{
		String functionName = "w3GetCountInGroup";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		DocumentSet docSet = getDocumentSet(functionName, collectionName, index);
		if (docSet == null) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		else return docSet.getDocumentCount();
	}

	public int w3GetTotalCountInGroup(String collectionName, int index)
	{
		String functionName = "w3GetTotalCountInGroup";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		DocumentSet docSet = getDocumentSet(functionName, collectionName, index);
		if (docSet == null) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		else return docSet.getTotalDocumentCount();
	}

	/**
	 * gIndex chooses the group and index chooses the document within it; a bad value for either
	 * records its own error code.
	 */
	public long w3GetUidInGroup(String collectionName, int gIndex, int index)
	{
		String functionName = "w3GetUidInGroup";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		Document document = getDocumentInGroup(functionName, collectionName, gIndex, index);
		if (document == null) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		else return document.getUid();
	}

	public long w3GetRankInGroup(String collectionName, int gIndex, int index)
	{
		String functionName = "w3GetRankInGroup";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		Document document = getDocumentInGroup(functionName, collectionName, gIndex, index);
		if (document == null) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		else return document.getRank();
	}

	public String w3GetDateInGroup(String collectionName, int gIndex, int index)
	{
		String functionName = "w3GetDateInGroup";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return "";
		Document document = getDocumentInGroup(functionName, collectionName, gIndex, index);
		if (document == null) return "";
		else return document.getDate();
	}

	public int w3GetWeightInGroup(String collectionName, int gIndex, int index)
	{
		String functionName = "w3GetWeightInGroup";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		Document document = getDocumentInGroup(functionName, collectionName, gIndex, index);
		if (document == null) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		else return document.getWeight();
	}

	public String w3GetCollectionIdInGroup(String collectionName, int gIndex, int index)
	{
		String functionName = "w3GetCollectionIdInGroup";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return "";
		Document document = getDocumentInGroup(functionName, collectionName, gIndex, index);
		if (document == null) return "";
		String id = document.getCollectionId();
		if (id == null) return "";
		else return id;
	}

	public String w3GetSearcherIdInGroup(String collectionName, int gIndex, int index)
	{
		String functionName = "w3GetSearcherIdInGroup";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return "";
		Document document = getDocumentInGroup(functionName, collectionName, gIndex, index);
		if (document == null) return "";
		String id = document.getSearcherId();
		if (id == null) return "";
		else return id;
	}

	public int w3GetDuplicateDocumentCountInGroup(String collectionName, int gIndex, int index)
	{
		String functionName = "w3GetDuplicateDocumentCountInGroup";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		Document document = getDocumentInGroup(functionName, collectionName, gIndex, index);
		if (document == null) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		return document.getDuplicateDocumentCount();
	}

	/**
	 * Same lookup as w3GetField but inside a group, with the same merge-table rule for null
	 * values.
	 */
	public String w3GetFieldInGroup(String collectionName, String fieldName, int gIndex, int index)
	{
		String functionName = "w3GetFieldInGroup";
		String result = "";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return "";
		if (checkStringArgv(functionName, fieldName, 1, true, collectionName) < 0) return "";
		Document document = getDocumentInGroup(functionName, collectionName, gIndex, index);
		if (document == null) return "";
		// Null here means the document has no such field.
		result = document.getFieldValue(fieldName);
		if (result == null) {
			int mi = mergeInfoTable_.getIndex(collectionName);
			if (mi < 0) {
				setError_cS(APIError.ERR_INVALID_FIELD_NAME, APIError.ERR_INVALID_FIELD_NAME_S, functionName, collectionName, fieldName);
			}
			result = "";
		}
		return result;
	}

	/**
	 * Shared by w3AddMultiGroupBy and w3SetMultiGroupBy; appends one field, capped at
	 * MAX_MULTIGROUPBY_FIELD_NUM per collection.
	 */
	public int addMultiGroupByImpl(String functionName, String collectionName, String fieldName)
	{
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkStringArgv(functionName, fieldName, 1, true, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		RequestCollection collection = getRequestCollectionByName(functionName, collectionName);
		if (collection == null) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		MultiGroupBy multiGroupBy = collection.getMultiGroupBy();
		// At the cap the new field is rejected with the multi-group-by limit error and earlier
		// fields are kept.
		if (multiGroupBy.getCount() >= Const.MAX_MULTIGROUPBY_FIELD_NUM) {
			setError_cS(APIError.ERR_EXCEED_MAX_MULTI_GROUPBY_FIELD_NUM, APIError.ERR_EXCEED_MAX_MULTI_GROUPBY_FIELD_NUM_S, functionName, collectionName, fieldName);
			return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		}
		multiGroupBy.add(fieldName);
		return 0;
	}

	public int w3AddMultiGroupBy(String collectionName, String fieldName)
	{
		return addMultiGroupByImpl("w3AddMultiGroupBy", collectionName, fieldName);
	}

	/**
	 * Comma-separated field names replace the multi-group-by set; empty tokens are skipped by the
	 * tokenizer.
	 */
	public int w3SetMultiGroupBy(String collectionName, String expr)
	{
		String functionName = "w3SetMultiGroupBy";
		RequestCollection collection = getRequestCollectionByName(functionName, collectionName);
		if (collection == null) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		collection.getMultiGroupBy().initFieldSet();
		StringTokenizer st = new StringTokenizer(expr, ",");
		while (st.hasMoreTokens()) {
			if (addMultiGroupByImpl(functionName, collectionName, st.nextToken()) < 0) {
				return -1*(new Throwable().getStackTrace()[0].getLineNumber());
			}
		}

		return 0;
	}

	/**
	 * Returns the multi-group result text for one field, or "" on failure or when the field is
	 * absent.
	 */
	public String w3GetMultiGroupByResult(String collectionName, String fieldName)
	{
		String functionName = "w3GetMultiGroupByResult";
		String result = "";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return "";
		if (checkStringArgv(functionName, fieldName, 1, true, collectionName) < 0) return "";
		if (selectCollection(functionName, collectionName) < 0) return "";
		result = resultCollection_.getMultiGroupResult().getFieldValue(fieldName);
		if (result == null) return "";

		return result;
	}

	/**
	 * Only the collection and category names are checked; categoryValue may be null or empty, and
	 * the count is capped at MAX_CATEGORY_QUERY_NUM.
	 */
	public int addCategoryQueryImpl(String functionName, String collectionName, String categoryName, String categoryValue)
	{
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkStringArgv(functionName, categoryName, 1, true, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		RequestCollection collection = getRequestCollectionByName(functionName, collectionName);
		if (collection == null) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		Query query = collection.getQuery();
		if (query.getCategoryQueryCount() >= Const.MAX_CATEGORY_QUERY_NUM) {
			setError_cS(APIError.ERR_EXCEED_MAX_CATEGORY_QUERY_NUM, APIError.ERR_EXCEED_MAX_CATEGORY_QUERY_NUM_S, functionName, collectionName, categoryName);
			return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		}

		query.addCategoryQuery(categoryName, categoryValue);
		return 0;
	}

	public int w3AddCategoryQuery(String collectionName, String categoryName, String categoryValue)
	{
		return addCategoryQueryImpl("w3AddCategoryQuery", collectionName, categoryName, categoryValue);
	}
	/**
	 * Replaces the category queries from an expression such as "color/red,size/L" under the
	 * default delimiters.
	 */
	public int w3SetCategoryQuery(String collectionName, String queryExpr, String fieldDelim, String valueDelim)
	{
		String functionName = "w3SetCategoryQuery";
		RequestCollection collection = getRequestCollectionByName(functionName, collectionName);
		if (collection == null) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		collection.getQuery().resetCategoryQuery();

		// StringTokenizer treats each character of fieldDelim as a separator, so ",;" splits on
		// either comma or semicolon.
		StringTokenizer st = new StringTokenizer(queryExpr, fieldDelim);
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			String [] tmpArray = token.split(Pattern.quote(valueDelim));
			// valueDelim is quoted and matched literally; each token must split into exactly two
			// parts, so "a/b/c" (three) and "a/" (one, since split drops trailing empty strings)
			// both return negative without recording an error.
			if (tmpArray.length != 2) {
				return -1*(new Throwable().getStackTrace()[0].getLineNumber());
			}
			// Unlike the other set methods, the impl's own negative code is returned unchanged.
			int errno = addCategoryQueryImpl(functionName, collectionName, tmpArray[0], tmpArray[1]);
			if (errno < 0) {
				return errno;
			}
		}
		return 0;
	}

	/**
	 * Default form: "," between entries and "/" between category name and value.
	 */
	public int w3SetCategoryQuery(String collectionName, String queryExpr)
	{
		return w3SetCategoryQuery(collectionName, queryExpr, ",", "/");
	}

	/**
	 * Adds one item per comma-separated token for a category field; a token is a depth optionally
	 * followed by "/" and an order word, so "1/SC,2" adds depth 1 with order 32 and depth 2 with
	 * the default 16.
	 */
	public int w3AddCategoryGroupBy(String collectionName, String categoryName, String expr)
	{
		String functionName = "w3AddCategoryGroupBy";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkStringArgv(functionName, categoryName, 1, true, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkStringArgv(functionName, expr, 2, true, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		RequestCollection requestCollection = getRequestCollectionByName(functionName, collectionName);

		// 설정할 컬렉션 조회
		if (requestCollection == null) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		// 설정할 필드 단위로 분리(','로 분리)
		CategoryGroupBy categoryGroupBy = requestCollection.getCategoryGroupBy();
		StringTokenizer st = new StringTokenizer(expr, ",");
		while (st.hasMoreTokens()) {
			// 인자로 넘어온 뎁스의 값을 Int 로 변환(Request)
			String token = st.nextToken();
			// 16 is the default, and an order word other than SN, SC, RSN or RSC leaves it
			// unchanged; each R variant is its plain value plus 1.
			int orderBy = 16;
			// For a token like "/SC" this part is empty, which fails the integer parse below with
			// a negative return and no recorded error.
			String depthString = token.split("/")[0];
			if ( token.lastIndexOf('/') != -1 ) {
				String orderString = token.split("/")[1];

				// 추가적으로 인자가 있는경우에는 orderby 값을 적용한다
				if ( orderString.compareToIgnoreCase("SN") == 0) {
					orderBy = 16;
				}
				else if ( orderString.compareToIgnoreCase("SC") == 0) {
					orderBy = 32;
				}
				else if ( orderString.compareToIgnoreCase("RSN") == 0) {
					orderBy = 17;
				}
				else if ( orderString.compareToIgnoreCase("RSC") == 0) {
					orderBy = 33;
				}
			}
			int depth;
			try {
				depth = Integer.parseInt(depthString);
			}
			catch (NumberFormatException e) {
				return -1*(new Throwable().getStackTrace()[0].getLineNumber());
			}
			// Depth must lie in 1..MAX_CATEGORY_DEPTH; this exit returns plain -1 rather than a
			// stack-derived code.
			if ( (depth < 1) || (depth > Const.MAX_CATEGORY_DEPTH)) {
				setError_cS(APIError.ERR_CATEGORY_GROUPBY_DEPTH_NUM, APIError.ERR_CATEGORY_GROUPBY_DEPTH_NUM_S,
						 functionName, collectionName,  categoryName);
				return -1;
			}
			// CategoryGroup 설정에 추가(Request)
			if ( categoryGroupBy.addItem(categoryName , depth , orderBy ) < 0 ) {
				// A negative addItem result is reported as exceeding the category group-by field
				// count; items added for earlier tokens remain.
				setError_cS(APIError.ERR_REQUEST_CATEGORY_GROUPBY_FIELD_NUM, APIError.ERR_REQUEST_CATEGORY_GROUPBY_FIELD_NUM_S,
						   functionName, collectionName,  categoryName);
				return -1*(new Throwable().getStackTrace()[0].getLineNumber());
			}
		}
		return 0;
	}

	/**
	 * Depth must lie in 1..MAX_CATEGORY_DEPTH; returns the number of categories the reply holds
	 * for that field and depth.
	 */
	public int w3GetCategoryCount(String collectionName, String fieldName, int depth)
	{
		String functionName = "w3GetCategoryCount";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkStringArgv(functionName, fieldName, 1, true, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkIntArgv(functionName, depth, 2, 1, Const.MAX_CATEGORY_DEPTH, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		if (selectCollection(functionName, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		ResultCategoryGroupPerDepth rcgpd = resultCollection_.getCategoryGroupResult().getDepth(fieldName, depth);
		// No data for the field or depth is returned as 0, not as an error.
		if ( rcgpd == null ) {
			return 0;
		}
		return rcgpd.categoryCount_;
	}

	/**
	 * Argument and selection failures return null, while absent data returns an empty string, so
	 * callers must handle both.
	 */
	public String w3GetCategoryName(String collectionName, String fieldName, int depth, int index)
	{
		String functionName = "w3GetCategoryName";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return null;
		if (checkStringArgv(functionName, fieldName, 1, true, collectionName) < 0) return null;
		if (checkIntArgv(functionName, depth, 2, 1, Const.MAX_CATEGORY_DEPTH, collectionName) < 0) return null;
		if (checkIntArgv(functionName, index, 3, 0, Integer.MAX_VALUE, collectionName) < 0) return null;

		if (selectCollection(functionName, collectionName) < 0) return null;

		ResultCategoryGroupPerDepth rcgpd = resultCollection_.getCategoryGroupResult().getDepth(fieldName, depth);
		if ( rcgpd == null ) {
			return "";
		}
		// A depth entry can exist without a category list; that case also returns empty text.
		if( rcgpd.resultCategoryList_ == null ) {
			return "";
		}
		else {
			// The index is checked again against the actual count: with categoryCount_ 3 the
			// allowed range is 0..2, and with 0 the upper bound becomes -1 so every index fails.
			if (checkIntArgv(functionName, index, 3, 0, rcgpd.categoryCount_ - 1, collectionName) < 0) return null;
 			return rcgpd.resultCategoryList_[index].cname_;
		}

	}

	/**
	 * Same checks and lookup as w3GetCategoryName, but returns the category's document count, with
	 * 0 for absent data and negative for failures.
	 */
	public int w3GetDocumentCountInCategory(String collectionName, String fieldName, int depth, int index)
	{
		String functionName = "w3GetDocumentCountInCategory";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkStringArgv(functionName, fieldName, 1, true, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkIntArgv(functionName, depth, 2, 1, Const.MAX_CATEGORY_DEPTH, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkIntArgv(functionName, index, 3, 0, Integer.MAX_VALUE, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		if (selectCollection(functionName, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		ResultCategoryGroupPerDepth rcgpd = resultCollection_.getCategoryGroupResult().getDepth(fieldName, depth);
		if ( rcgpd == null ) {
			return 0;
		}
		if( rcgpd.resultCategoryList_ == null ) {
			return 0;
		}
		else {
			if (checkIntArgv(functionName, index, 3, 0, rcgpd.categoryCount_ - 1, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
 			return rcgpd.resultCategoryList_[index].count_;
		}
	}

	/**
	 * min and max must be non-negative and gap at least 1; these are stored on the collection's
	 * property group as given.
	 */
	public int w3SetPropertyGroup(String collectionName, String propertyName, int min, int max, int gap)
	{
		String functionName = "w3SetPropertyGroup";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkStringArgv(functionName, propertyName, 1, true, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkIntArgv(functionName, min, 2, 0, Integer.MAX_VALUE, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkIntArgv(functionName, max, 3, 0, Integer.MAX_VALUE, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkIntArgv(functionName, gap, 4, 1, Integer.MAX_VALUE, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		RequestCollection collection = getRequestCollectionByName(functionName, collectionName);
		if (collection == null) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		// Each call overwrites the previous property group of the collection.
		collection.getPropertyGroup().set(propertyName, min, max, gap);
		return 0;
	}

	/**
	 * The three aggregate property getters read the property field of the selected result
	 * collection directly, without an index.
	 */
	public int w3GetCountPropertyGroup(String collectionName)
	{
		String functionName = "w3GetCountPropertyGroup";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (selectCollection(functionName, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		return resultCollection_.getPropertyField().getPropertyCount();
	}

	public int w3GetMinValuePropertyGroup(String collectionName)
	{
		String functionName = "w3GetMinValuePropertyGroup";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (selectCollection(functionName, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		return resultCollection_.getPropertyField().getMinValue();
	}

	public int w3GetMaxValuePropertyGroup(String collectionName)
	{
		String functionName = "w3GetMaxValuePropertyGroup";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (selectCollection(functionName, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		return resultCollection_.getPropertyField().getMaxValue();
	}

	public int w3GetMinValueInPropertyGroup(String collectionName, int index)
	{
		String functionName = "w3GetMinValueInPropertyGroup";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (selectCollection(functionName, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		// getProperty yields null for an index with no property, recorded as
		// ERR_INVALID_PROPERTY_INDEX with that index.
		Property property = resultCollection_.getPropertyField().getProperty(index);
		if (property == null) {
			setError_cN(APIError.ERR_INVALID_PROPERTY_INDEX, APIError.ERR_INVALID_PROPERTY_INDEX_S, functionName, collectionName, index);
			return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		}
		return property.getMinValue();
	}

	public int w3GetMaxValueInPropertyGroup(String collectionName, int index)
	{
		String functionName = "w3GetMaxValueInPropertyGroup";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (selectCollection(functionName, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		Property property = resultCollection_.getPropertyField().getProperty(index);
		if (property == null) {
			setError_cN(APIError.ERR_INVALID_PROPERTY_INDEX, APIError.ERR_INVALID_PROPERTY_INDEX_S, functionName, collectionName, index);
			return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		}
		return property.getMaxValue();
	}

	public int w3GetDocumentCountInPropertyGroup(String collectionName, int index)
	{
		String functionName = "w3GetDocumentCountInPropertyGroup";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (selectCollection(functionName, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		Property property = resultCollection_.getPropertyField().getProperty(index);
		if (property == null) {
			setError_cN(APIError.ERR_INVALID_PROPERTY_INDEX, APIError.ERR_INVALID_PROPERTY_INDEX_S, functionName, collectionName, index);
			return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		}
		return property.getDocumentCount();
	}

	/**
	 * Unlike most query setters the boost query must be non-empty, and orOperator may be 0, 1 or
	 * 2.
	 */
	public int w3SetBoostQuery(String collectionName, String query, int orOperator)
	{
		String functionName = "w3SetBoostQuery";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkStringArgv(functionName, query, 1, true, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkIntArgv(functionName, orOperator, 2, 0, 2, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		RequestCollection collection = getRequestCollectionByName(functionName, collectionName);
		if (collection == null) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		Boost boost = collection.getBoost();
		// Only the first boost query on a collection is kept; later calls still return 0.
		if (!boost.hasQuery()) {
			boost.setQuery(query, orOperator);
		}
		return 0;
	}

	/**
	 * All four boost strings must be non-empty.
	 */
	public int w3SetBoostCategory(String collectionName, String boostCategoryName, String boostCategoryValue, String boostValue, String maxCategoryValue)
	{
		String functionName = "w3SetBoostCategory";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkStringArgv(functionName, boostCategoryName, 1, true, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkStringArgv(functionName, boostCategoryValue, 2, true, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkStringArgv(functionName, boostValue, 3, true, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkStringArgv(functionName, maxCategoryValue, 4, true, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		RequestCollection collection = getRequestCollectionByName(functionName, collectionName);
		if (collection == null) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		Boost boost = collection.getBoost();
		// As with the boost query, only the first category boost is kept and later calls are
		// ignored.
		if (!boost.hasCategory()) {
			boost.setCategory(boostCategoryName, boostCategoryValue, boostValue, maxCategoryValue);
		}
		return 0;
	}

	/**
	 * Recent queries are read from the whole result, not per collection, and no check confirms
	 * that the last receive was a recent-query-list request.
	 */
	public int w3GetRecentQueryListSize()
	{
		return result_.getRecentQuerySet().getCount();
	}

	public String w3GetRecentQuery(int index)
	{
		// A null entry, such as for an index with no query, becomes empty text.
		String result = result_.getRecentQuerySet().get(index);
		if (result == null) return "";
		return result;
	}

	public String w3GetSuggestedQuery()
	{
		String result = result_.getSuggestedQuery();
		if (result == null) return "";
		return result;
	}
	
	/**
	 * rankingType must be non-empty, rankingField may be empty, and rankingValue must lie in
	 * 0..10000.
	 */
	public int w3SetRanking(String collectionName, String rankingType, String rankingField, int rankingValue)
	{
		String functionName = "w3SetRanking";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkStringArgv(functionName, rankingType, 1, true, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkStringArgv(functionName, rankingField, 2, false, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkIntArgv(functionName, rankingValue, 3, 0, 10000, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		RequestCollection collection = getRequestCollectionByName(functionName, collectionName);
		if (collection == null) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		// The collection's own return value is passed back, so its codes reach the caller
		// unchanged.
		return collection.setRankingInfo(rankingType, rankingField, rankingValue);
	}

	

	/**
	 * Shared by w3AddSearchFieldScore and w3SetSearchFieldScore; score must be non-negative.
	 */
	public int addSearchFieldScoreImpl(String functionName, String collectionName, String fieldName, int score)
	{
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkStringArgv(functionName, fieldName, 1, true, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkIntArgv(functionName, score, 2, 0, Integer.MAX_VALUE, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		RequestCollection collection = getRequestCollectionByName(functionName, collectionName);
		if (collection == null) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		// A negative addRankingField result is reported with the search-field limit error code.
		if (collection.addRankingField(fieldName, score) < 0) {
			setError_cS(APIError.ERR_EXCEED_MAX_SEARCH_FIELD_NUM, APIError.ERR_EXCEED_MAX_SEARCH_FIELD_NUM_S, functionName, collectionName, fieldName);
			return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		}
		return 0;
	}

	public int w3AddSearchFieldScore(String collectionName, String fieldName, int score)
	{
		return addSearchFieldScoreImpl("w3AddSearchFieldScore", collectionName, fieldName, score);
	}

	/**
	 * "title/50,body" gives title score 50 and body score 0; existing ranking fields are cleared
	 * first.
	 */
	public int w3SetSearchFieldScore(String collectionName, String expr)
	{
		String functionName = "w3SetSearchFieldScore";
		RequestCollection collection = getRequestCollectionByName(functionName, collectionName);
		if (collection == null) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		collection.initRankingField();
		StringTokenizer st = new StringTokenizer(expr, ",");
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			String [] tmpArray = token.split("/");
			// The variable named desc carries the parsed score here; a non-numeric score returns
			// negative without recording an error.
			int desc = 0;
			if (tmpArray.length >= 2) {
				try {
					desc = Integer.parseInt(tmpArray[1]);
				}
				catch (NumberFormatException e) {
					return -1*(new Throwable().getStackTrace()[0].getLineNumber());
				}
			}
			if (addSearchFieldScoreImpl(functionName, collectionName, tmpArray[0], desc) < 0) {
				return -1*(new Throwable().getStackTrace()[0].getLineNumber());
			}
		}

		return 0;
	}

	/**
	 * minimum must be at least 0 and maximum at least 1; no ordering between them is checked here.
	 */
	public int w3SetRankRange(String collectionName, int minimum, int maximum)
	{
		String functionName = "w3SetRankRange";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkIntArgv(functionName, minimum, 1, 0, Integer.MAX_VALUE, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkIntArgv(functionName, maximum, 2, 1, Integer.MAX_VALUE, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		RequestCollection collection = getRequestCollectionByName(functionName, collectionName);
		if (collection == null) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		collection.setRankRange(minimum, maximum);
		return 0;
	}

	/**
	 * The collection must already be in the request before it can join a merge collection.
	 */
	public int w3AddMergeCollection(String collectionId, String collectionName)
	{
		String functionName = "w3AddMergeCollection";
		if (checkStringArgv(functionName, collectionId, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkStringArgv(functionName, collectionName, 1, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		RequestCollection rc = getRequestCollectionByName(functionName, collectionName);
		if (rc == null) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		// The merge table's own return value is passed back as the result.
		return mergeInfoTable_.addMergeCollection(collectionId, collectionName);
	}

	/**
	 * Only fields already registered as document fields of that collection may be merged, so
	 * w3AddDocumentField or w3SetDocumentField must come first.
	 */
	public int w3AddMergeDocumentField(String collectionId, String relatedCollectionId, String collectionName, String fieldName)
	{
		String functionName = "w3AddMergeDocumentField";
		int found = 0;
		if (checkStringArgv(functionName, collectionId, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkStringArgv(functionName, relatedCollectionId, 1, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkStringArgv(functionName, collectionName, 2, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkStringArgv(functionName, fieldName, 3, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		RequestCollection collection = getRequestCollectionByName(functionName, collectionName);
		if (collection == null) {
			setError_s(APIError.ERR_INVALID_COLLECTION_NAME, APIError.ERR_INVALID_COLLECTION_NAME_S, functionName, collectionName);
			return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		}

		DocumentField documentField = collection.getDocumentField();
		for (int i = 0; i<documentField.getCount(); i++) {
			// Field names are compared with equals, so matching is case-sensitive.
			if (fieldName.equals(documentField.get(i))) {
				found = 1;
				break;
			}
		}

		if (found == 0) {
			setError_cS(APIError.ERR_INVALID_FIELD_NAME, APIError.ERR_INVALID_FIELD_NAME_S, functionName, collectionName, fieldName);
			return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		}
		return mergeInfoTable_.addMergeDocumentField(collectionId, relatedCollectionId, collectionName, fieldName);
	}

	/**
	 * The field must already be in the collection's multi-group-by set, so w3AddMultiGroupBy or
	 * w3SetMultiGroupBy must come first.
	 */
	public int w3AddMergeMultiGroupByField(String collectionId, String relatedCollectionId, String collectionName, String fieldName)
	{
		String functionName = "w3AddMergeMultiGroupByField";
		int found = 0;
		if (checkStringArgv(functionName, collectionId, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkStringArgv(functionName, relatedCollectionId, 1, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkStringArgv(functionName, collectionName, 2, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkStringArgv(functionName, fieldName, 3, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		RequestCollection collection = getRequestCollectionByName(functionName, collectionName);
		if (collection == null) {
			setError_s(APIError.ERR_INVALID_COLLECTION_NAME, APIError.ERR_INVALID_COLLECTION_NAME_S, functionName, collectionName);
			return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		}

		MultiGroupBy multiGroupBy = collection.getMultiGroupBy();
		for (int i = 0; i < multiGroupBy.getCount(); i++) {
			// compareTo returning 0 means an exact, case-sensitive match.
			if (multiGroupBy.getField(i).compareTo(fieldName) == 0) {
				found = 1;
				break;
			}
		}

		if (found == 0) {
			setError_cS(APIError.ERR_INVALID_FIELD_NAME, APIError.ERR_INVALID_FIELD_NAME_S, functionName, collectionName, fieldName);
			return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		}
		return mergeInfoTable_.addMergeMultiGroupByField(collectionId, relatedCollectionId, collectionName, fieldName);		
	}

	/**
	 * The field must already be registered through w3AddCategoryGroupBy on that collection.
	 */
	public int w3AddMergeCategoryGroupByField(String collectionId, String relatedCollectionId, String collectionName, String fieldName)
	{
		String functionName = "w3AddMergeCategoryGroupByField";
		int found = 0;
		if (checkStringArgv(functionName, collectionId, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkStringArgv(functionName, relatedCollectionId, 1, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkStringArgv(functionName, collectionName, 2, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkStringArgv(functionName, fieldName, 3, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		RequestCollection collection = getRequestCollectionByName(functionName, collectionName);
		if (collection == null) {
			setError_s(APIError.ERR_INVALID_COLLECTION_NAME, APIError.ERR_INVALID_COLLECTION_NAME_S, functionName, collectionName);
			return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		}

		CategoryGroupBy categoryGroupBy = collection.getCategoryGroupBy();
		// Reads the category group-by's count and field array directly, scanning only the first
		// fieldCount_ entries.
		for (int i = 0; i< categoryGroupBy.fieldCount_; i++) {
			if (fieldName.equals(categoryGroupBy.fieldList_[i].name_)) {
				found = 1;
				break;
			}
		}

		if (found == 0) {
			setError_cS(APIError.ERR_INVALID_FIELD_NAME, APIError.ERR_INVALID_FIELD_NAME_S, functionName, collectionName, fieldName);
			return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		}
		return mergeInfoTable_.addMergeCategoryGroupByField(collectionId, relatedCollectionId, collectionName, fieldName);		
	}

	/**
	 * number starts at 0 and size must be at least 1; the id must name a merge collection already
	 * added with w3AddMergeCollection.
	 */
	public int w3SetMergePageInfo(String collectionId, int number, int size)
	{
		String functionName = "w3SetMergePageInfo";
		if (checkStringArgv(functionName, collectionId, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkIntArgv(functionName, number, 1, 0, Integer.MAX_VALUE, collectionId) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkIntArgv(functionName, size, 2, 1, Integer.MAX_VALUE, collectionId) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		MergeCollection mc = mergeInfoTable_.getMergeCollectionById(collectionId);
		if (mc == null) {
			setError_s(APIError.ERR_INVALID_COLLECTION_NAME, APIError.ERR_INVALID_COLLECTION_NAME_S, functionName, collectionId);
			return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		}
		mc.setPageInfo(number, size);
		return 0;
	}

	/**
	 * Turns duplicate detection on for the collection; the only check is that the collection
	 * exists.
	 */
	public int w3SetDuplicateDetection(String collectionName)
	{
		String functionName = "w3SetDuplicateDetection";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		RequestCollection collection = getRequestCollectionByName(functionName, collectionName);
		if (collection == null) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		collection.setCheckDuplicate();
		return 0;
	}

	/**
	 * Same checks as w3SetDuplicateDetection, but sets the no-filtering variant instead.
	 */
	public int w3SetDuplicateDetectionWithoutFiltering(String collectionName)
	{
		String functionName = "w3SetDuplicateDetectionWithoutFiltering";
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		RequestCollection collection = getRequestCollectionByName(functionName, collectionName);
		if (collection == null) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		collection.setCheckDuplicateWithoutFiltering();
		return 0;
	}


	/**
	 * Same as addSortFieldImpl but fills the collection's duplicate-detection criterion list, with
	 * the same MAX_SORT_FIELD_NUM cap.
	 */
	public int addDuplicateDetectionCriterionFieldImpl(String functionName, String collectionName, String fieldName, int desc)
	{
		if (checkStringArgv(functionName, collectionName, 0, true, null) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkStringArgv(functionName, fieldName, 1, true, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		if (checkIntArgv(functionName, desc, 2, 0, 1, collectionName) < 0) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		RequestCollection collection = getRequestCollectionByName(functionName, collectionName);
		if (collection == null) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		// The criterion list reuses the SortField type, so each entry is a field name plus a 0/1
		// order.
		SortField sortField = collection.getDuplicateDetectionCriterionField();
		if (sortField.getCount() >= Const.MAX_SORT_FIELD_NUM) {
			setError_cS(APIError.ERR_EXCEED_MAX_SORT_FIELD_NUM, APIError.ERR_EXCEED_MAX_SORT_FIELD_NUM_S, functionName, collectionName, fieldName);
			return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		}

		sortField.add(fieldName);
		sortField.addOrder(desc);
		return 0;
	}

	public int w3AddDuplicateDetectionCriterionField(String collectionName, String fieldName, int desc)
	{
		return addDuplicateDetectionCriterionFieldImpl("w3AddDuplicateDetectionCriterionField", collectionName, fieldName, desc);
	}

	/**
	 * Same "field/ASC|DESC" grammar as w3SetSortField, replacing the criterion list; tokens before
	 * a failing one stay added.
	 */
	public int w3SetDuplicateDetectionCriterionField(String collectionName, String expr)
	{
		String functionName = "w3SetDuplicateDetectionCriterionField";
		RequestCollection collection = getRequestCollectionByName(functionName, collectionName);
		if (collection == null) return -1*(new Throwable().getStackTrace()[0].getLineNumber());

		collection.getDuplicateDetectionCriterionField().initSortField();

		StringTokenizer st = new StringTokenizer(expr, ",");
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			String [] tmpArray = token.split("/");
			int desc = 0;
			if (tmpArray.length >= 2) {
				if (tmpArray[1].compareToIgnoreCase("DESC") == 0) {
					desc = 1;
				}
				else if (tmpArray[1].compareToIgnoreCase("ASC") == 0) {
					desc = 0;
				}
				else {
					return -1*(new Throwable().getStackTrace()[0].getLineNumber());
				}
			}

			if (addDuplicateDetectionCriterionFieldImpl(functionName, collectionName, tmpArray[0], desc) < 0) {
				return -1*(new Throwable().getStackTrace()[0].getLineNumber());
			}
		}

		return 0;
	}
	/**
	 * Both text getters return the same body, filled by parseStringResult after an XML or JSON
	 * receive; neither checks which format was requested.
	 */
	public String w3GetResultXml()
	{
		String result = result_.getBody();
		if (result == null) return "";
		else return result;
	}

	public String w3GetResultJson()
	{
		String result = result_.getBody();
		if (result == null) return "";
		else return result;
	}

	public int w3GetError()
	{
		return errorManager_.getError();
	}

	/**
	 * A null message is reported as the no-error text.
	 */
	public String w3GetErrorInfo()
	{
		String result = errorManager_.getErrorMsg();
		if (result == null) return APIError.NO_ERROR_S;
		else return result;
	}

	/**
	 * Before any receive attempt, ERR_CALL_AFTER_RECEIVE_RESULT is returned as the value itself,
	 * not recorded.
	 */
	public int w3GetCollectionError(String collectionName)
	{
		if (bRecvResultCalled_ == false) {
			return APIError.ERR_CALL_AFTER_RECEIVE_RESULT;
		}

		// After a receive, the name must appear either in the parsed result or in the merge table
		// before its per-collection error is looked up.
		if (result_.getResultCollectionByName(collectionName) == null &&
			mergeInfoTable_.getIndex(collectionName) < 0 ) {
			return APIError.ERR_INVALID_COLLECTION_NAME;
		}
		return errorManager_.getCollectionError(collectionName);
	}

	public String w3GetCollectionErrorInfo(String collectionName)
	{
		String result = null;

		if (bRecvResultCalled_ == false) {
			return APIError.ERR_CALL_AFTER_RECEIVE_RESULT_S;
		}

		if (result_.getResultCollectionByName(collectionName) == null &&
			mergeInfoTable_.getIndex(collectionName) < 0 ) {
			return APIError.ERR_INVALID_COLLECTION_NAME_S;
		}

		result = errorManager_.getCollectionErrorMsg(collectionName);
		if (result == null) return APIError.NO_ERROR_S;
		else return result;
	}

	/**
	 * Prefixes the constant version string with "V ".
	 */
	public String w3GetVersionInfo()
	{
		return "V ".concat(Const.VERSION_STR);
	}

	/**
	 * Sends the collected request and parses the reply: refuse if an error is already recorded,
	 * validate mode, require a codepage, size and fill the body buffer, write the header and body,
	 * read the reply header and body, then parse. Mode 0 keeps both request and connection, mode 2
	 * clears the request after serializing, and mode 3 closes the connection once the reply is
	 * read or on most failures.
	 */
	private int receiveResult(String functionName, int requestType, int responseType, int mode, int size)
	{
		int ret = 0;
		int length = 0;
		int type = 0;
		Decode d;

		try {
			// Set first, so the collection-error getters treat even a failed attempt as a receive.
			bRecvResultCalled_ = true;
			// Any earlier error, such as an argument rejected by a setter, blocks this send, so
			// one bad setter call makes the next receive fail.
			if (errorManager_.getError() != 0) {
				if (mode == 3) {
					w3CloseServer();
				}
				return -1*(new Throwable().getStackTrace()[0].getLineNumber());
			}

			// An invalid mode closes the connection whatever the mode, unlike the other early
			// failures, which close only in mode 3.
			if (mode != 0 && mode != 2 && mode != 3) {
				setError_n(APIError.ERR_INVALID_MODE_VALUE, APIError.ERR_INVALID_MODE_VALUE_S, functionName, mode);
				w3CloseServer();
				return -1*(new Throwable().getStackTrace()[0].getLineNumber());
			}

			CommonInfo commonInfo = request_.getCommonInfo();
			// Both the flag and a stored encoding are required; the flag is set only after a
			// successful w3SetCodePage.
			if (bCodepageReady_ == false || commonInfo.getEncoding() == null) {
				setError(APIError.ERR_NOT_SET_CODEPAGE, APIError.ERR_NOT_SET_CODEPAGE_S, functionName);
				if (mode == 3) {
					w3CloseServer();
				}
				return -1*(new Throwable().getStackTrace()[0].getLineNumber());
			}

			// Size example: with 2 collections and 40 counted characters the buffer is
			// BASIC_BUFFER_SIZE + 2*DUMMY_SIZE_PER_COLLECTION + 40; the recent-query-list request
			// uses BASIC_BUFFER_SIZE alone.
			int bufferLength = Const.BASIC_BUFFER_SIZE;
			if (requestType != Const.RECENT_QUERY_LIST_REQUEST) {
				bufferLength += (Const.DUMMY_SIZE_PER_COLLECTION*request_.getCollectionCount());
				bufferLength += nTotalStringLen_;
			}
 
			// A new buffer on every receive, so a body grown by readBody earlier is not carried
			// over.
			pBodyBuffer_ = new byte[bufferLength];
			if (pBodyBuffer_ == null) {
				setError(APIError.ERR_MEMORY_ALLOC_FAILED, APIError.ERR_MEMORY_ALLOC_FAILED_S, functionName);
				if (mode == 3) {
					w3CloseServer();
				}
				return -1*(new Throwable().getStackTrace()[0].getLineNumber());
			}

			// There is no default case: a requestType outside these five leaves length at 0, and
			// an empty body is sent.
			switch (requestType) {
				case Const.SEARCH_QUERY_REQUEST:
					length = request_.makeBodySearchQueryRequest(pBodyBuffer_, mergeInfoTable_);
					break;

				case Const.UID_REQUEST:
					length = request_.makeBodyUidRequest(pBodyBuffer_, mergeInfoTable_);
					break;

				case Const.MORPHEME_ANALYSIS_REQUEST:
					length = request_.makeBodyMorphemeAnalysisRequest(pBodyBuffer_);
					break;

				case Const.RECENT_QUERY_LIST_REQUEST:
					length = request_.makeBodyRecentQueryListRequest(pBodyBuffer_, size);
					break;

				case Const.DUPLICATE_DOCUMENTS_REQUEST:
					length = request_.makeBodyDuplicateDocumentsRequest(pBodyBuffer_);
					break;
			}

			// Builders report failure with a negative length, which is recorded as an allocation
			// error carrying that value.
			if (length < 0) {
				setError_n(APIError.ERR_MEMORY_ALLOC_FAILED, APIError.ERR_MEMORY_ALLOC_FAILED_S, functionName, length);
				if (mode == 3) {
					w3CloseServer();
				}
				return -1*(new Throwable().getStackTrace()[0].getLineNumber());
			}

			// The reset comes after serializing, so this request's body is already in
			// pBodyBuffer_; the next request starts from an empty Request and a zero string count.
			if (mode == 2) {
				request_.init();
				nTotalStringLen_ = 0;
			}

			// request header: protocol id, request|response type, body length
			byte [] header = new byte[12];
			// Three 4-byte words fill the 12-byte header exactly.
			Encode e = new Encode();

			e.set(header);
			e.append4(Const.VERSION_NUM);
			e.append4(requestType | responseType);
			e.append4(length);

			// Header and body are written separately, and a failure in either records one send
			// error; only length bytes of the body buffer go out.
			if (write(header, 12) < 0 || write(pBodyBuffer_, length) < 0) {
				setError(APIError.ERR_SEND_REQUEST_PACKET_FAILED, APIError.ERR_SEND_REQUEST_PACKET_FAILED_S, functionName);
				if (mode == 3) {
					w3CloseServer();
				}
				return -1*(new Throwable().getStackTrace()[0].getLineNumber());
			}

			// The header array is reused for the 8-byte reply header; read returns -2 on timeout,
			// which gets its own error code, while a short count is a generic receive failure.
			if ((ret = read(header, 8)) != 8) {
				if (ret == -2) {
					setError(APIError.ERR_RECEIVE_TIMEOUT, APIError.ERR_RECEIVE_TIMEOUT_S, functionName);
				}
				else {
					setError(APIError.ERR_RECEIVE_RESULT_FAILED, APIError.ERR_RECEIVE_RESULT_FAILED_S, functionName);
				}
				if (mode == 3) {
					w3CloseServer();
				}
				return -1*(new Throwable().getStackTrace()[0].getLineNumber());
			}

			d = new Decode();
			d.set(header);
			// The reply header holds the result type followed by the body length.
			type = d.read4();
			length = d.read4();

			// A rejection reply stops processing before any body is read.
			if (type == Const.REJECT_QUERY_RESULT) {
				setError(APIError.ERR_CONNECTION_REJECTED, APIError.ERR_CONNECTION_REJECTED_S, functionName);
				if (mode == 3) {
					w3CloseServer();
				}
				return -1*(new Throwable().getStackTrace()[0].getLineNumber());
			}

			// A zero or negative body length is rejected before readBody uses it as a loop bound.
			if (length <= 0) {
				setError_n(APIError.ERR_INVALID_RESULT_BODY_LENGTH, APIError.ERR_INVALID_RESULT_BODY_LENGTH_S, functionName, length);
				if (mode == 3) {
					w3CloseServer();
				}
				return -1*(new Throwable().getStackTrace()[0].getLineNumber());
			}

			// readBody fills pBodyBuffer_ from offset 0, overwriting the request body that was
			// just sent.
			if ((ret = readBody(length)) != length) {
				if (ret == -2) {
					setError(APIError.ERR_RECEIVE_TIMEOUT, APIError.ERR_RECEIVE_TIMEOUT_S, functionName);
				}
				else {
					setError(APIError.ERR_RECEIVE_RESULT_FAILED, APIError.ERR_RECEIVE_RESULT_FAILED_S, functionName);
				}
				if (mode == 3) {
					w3CloseServer();
				}
				return -1*(new Throwable().getStackTrace()[0].getLineNumber());
			}
			// readBody always keeps at least one slot free past the data, so index ret is in
			// range; a zero byte is placed right after the body.
			pBodyBuffer_[ret] = 0;

			// In mode 3 the connection closes before parsing, since nothing more is read from it.
			if (mode == 3) {
				w3CloseServer();
			}

			// Previous results are cleared before parsing, so getters see only this reply.
			result_.init();
			// NORMAL replies are parsed into per-collection structures by request kind; XML and
			// JSON replies are kept as a string for w3GetResultXml and w3GetResultJson.
			if (responseType == RESPONSE_TYPE_NORMAL) {
				switch (requestType) {
					case Const.SEARCH_QUERY_REQUEST:
						ret = result_.parseSearchQueryResult(pBodyBuffer_, request_.getCommonInfo().getEncoding(), mergeInfoTable_, errorManager_);
						break;

					case Const.UID_REQUEST:
						ret = result_.parseUidResult(pBodyBuffer_, request_.getCommonInfo().getEncoding(), mergeInfoTable_, errorManager_);
						break;

					case Const.MORPHEME_ANALYSIS_REQUEST:
						ret = result_.parseMorphemeAnalysisResult(pBodyBuffer_, request_.getCommonInfo().getEncoding(), errorManager_);
						break;

					case Const.RECENT_QUERY_LIST_REQUEST:
						ret = result_.parseRecentQueryListResult(pBodyBuffer_, request_.getCommonInfo().getEncoding(), errorManager_);
						break;

					case Const.DUPLICATE_DOCUMENTS_REQUEST:
						ret = result_.parseDuplicateDocumentsResult(pBodyBuffer_, request_.getCommonInfo().getEncoding(), errorManager_);
						break;			
				}
			}
			else {
				ret = result_.parseStringResult(pBodyBuffer_, request_.getCommonInfo().getEncoding(), errorManager_);
			}

			// Parsers report success with a positive value, and zero or negative counts as a parse
			// failure; in mode 3 the connection is already closed at this point.
			if (ret <= 0) {
				setError_n(APIError.ERR_RESULT_PACKET_PARSE_FAILED, APIError.ERR_RESULT_PACKET_PARSE_FAILED_S, functionName, ret);
				return -1*(new Throwable().getStackTrace()[0].getLineNumber());
			}
		}
		catch (Exception ex) {		
			// Any unexpected exception, whether from building, I/O or parsing, is reported as a
			// parse failure.
			setError(APIError.ERR_RESULT_PACKET_PARSE_FAILED, APIError.ERR_RESULT_PACKET_PARSE_FAILED_S, functionName);
			if (mode == 3) {
				w3CloseServer();
			}
			return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		}

		return 0;
	}

	/**
	 * Rejects null always and empty only when bCheckEmpty is true; a failure records
	 * ERR_NULL_ARGUMENT or ERR_EMPTY_ARGUMENT with "ARGV[index]", plus the collection name when
	 * one is given.
	 */
	private int checkStringArgv(String funcName, String str, int index, boolean bCheckEmpty, String collection)
	{
		String strNum = null;
		int len = 0;

		if (str == null) {
			strNum = "ARGV[".concat(String.valueOf(index).concat("]"));
			if (collection == null) {
				setError_s(APIError.ERR_NULL_ARGUMENT, APIError.ERR_NULL_ARGUMENT_S, funcName, strNum);
			}
			else {
				setError_cS(APIError.ERR_NULL_ARGUMENT, APIError.ERR_NULL_ARGUMENT_S, funcName, collection, strNum);
			}
			return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		}

		len = str.length();
		// Every non-null string adds its length, even one that then fails the empty check or comes
		// from a getter; receiveResult adds the total to its buffer size.
		nTotalStringLen_ = nTotalStringLen_ + len;
		if (bCheckEmpty && len == 0) {
			strNum = "ARGV[".concat(String.valueOf(index).concat("]"));
			if (collection == null) {
				setError_s(APIError.ERR_EMPTY_ARGUMENT, APIError.ERR_EMPTY_ARGUMENT_S, funcName, strNum);	
			}
			else {
				setError_cS(APIError.ERR_EMPTY_ARGUMENT, APIError.ERR_EMPTY_ARGUMENT_S, funcName, collection, strNum);
			}
			return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		}
		return 0;
	}

	/**
	 * Bounds are inclusive; for example, value 5 at index 2 with min 0 and max 1 records "ARGV[2]
	 * MIN:MAX[0:1]".
	 */
	private int checkIntArgv(String funcName, int value, int index, int min, int max, String collection)
	{
		String strNum = null;

		if (value < min || value > max) {
			StringBuilder sb = new StringBuilder();
			sb.append("ARGV[");
			sb.append(String.valueOf(index));
			sb.append("]");
			sb.append(" MIN:MAX[");
			sb.append(String.valueOf(min));
			sb.append(":");
			sb.append(String.valueOf(max));
			sb.append("]");
			strNum = sb.toString();

			if (collection == null) {
				setError_s(APIError.ERR_INVALID_INT_ARGUMENT, APIError.ERR_INVALID_INT_ARGUMENT_S, funcName, strNum);
			}
			else {
				setError_cS(APIError.ERR_INVALID_INT_ARGUMENT, APIError.ERR_INVALID_INT_ARGUMENT_S, funcName, collection, strNum);
			}
			return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		}

		return 0;
	}

	/**
	 * Long counterpart of checkIntArgv with the same message layout and the same
	 * ERR_INVALID_INT_ARGUMENT code, used for uid values above the int range.
	 */
	private int checkLongArgv(String funcName, long value, int index, long min, long max, String collection)
	{
		String strNum = null;

		if (value < min || value > max) {
			StringBuilder sb = new StringBuilder();
			sb.append("ARGV[");
			sb.append(String.valueOf(index));
			sb.append("]");
			sb.append(" MIN:MAX[");
			sb.append(String.valueOf(min));
			sb.append(":");
			sb.append(String.valueOf(max));
			sb.append("]");
			strNum = sb.toString();

			if (collection == null) {
				setError_s(APIError.ERR_INVALID_INT_ARGUMENT, APIError.ERR_INVALID_INT_ARGUMENT_S, funcName, strNum);
			}
			else {
				setError_cS(APIError.ERR_INVALID_INT_ARGUMENT, APIError.ERR_INVALID_INT_ARGUMENT_S, funcName, collection, strNum);
			}
			return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		}

		return 0;
	}	

	/**
	 * Writes the first length bytes; any exception becomes a negative return, which receiveResult
	 * reports as a send failure.
	 */
	private int write(byte [] b, int length) {
		try {
			dataOutputStream_.write(b, 0, length);
		}
		catch (Exception ex) {
			return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		}
		return 0;
	}		

	/**
	 * Loops because one stream read may return fewer bytes than asked; it stops at end of stream
	 * and returns the count so far, which the caller compares with length.
	 */
	private int read(byte [] buffer, int length) {
		int ret = 0;
		int readLen = 0;
		int nLeftLen = length;
		try {
			while (nLeftLen > 0) {
				readLen = dataInputStream_.read(buffer, ret, nLeftLen);
				// A stream read of 0 or -1 ends the loop with a short count rather than an error.
				if (readLen <= 0) break;

				nLeftLen -= readLen;
				ret += readLen;
			}
		}
		catch (InterruptedIOException ex) {
			// timeout, reported by the caller as such
			return -2;
		}
		catch (Exception ex) {
			return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		}
		return ret;
	}

	// reads the result body into pBodyBuffer_, growing it as data arrives
	private int readBody(int length) {
		int ret = 0;
		int readLen = 0;
		try {
			while (ret < length) {
				// The buffer grows when only its final slot remains, doubling but never past
				// length+1; a 4-byte buffer for a 10-byte body reads 3, grows to 8, reads 4, grows
				// to 11, then reads the last 3.
				if (ret >= pBodyBuffer_.length - 1) {
					long grown = Math.min((long)length + 1, (long)pBodyBuffer_.length * 2);
					// Arrays.copyOf keeps the bytes already read, and the cap at Integer.MAX_VALUE
					// keeps the cast from overflowing.
					pBodyBuffer_ = Arrays.copyOf(pBodyBuffer_, (int)Math.min(grown, (long)Integer.MAX_VALUE));
				}
				// Each read is limited both by the bytes still expected and by the space before
				// the reserved last slot, keeping one byte free for the terminator receiveResult
				// writes.
				readLen = dataInputStream_.read(pBodyBuffer_, ret, Math.min(length - ret, pBodyBuffer_.length - 1 - ret));
				if (readLen <= 0) break;

				ret += readLen;
			}
		}
		catch (InterruptedIOException ex) {
			// timeout, reported by the caller as such
			return -2;
		}
		catch (Exception ex) {
			return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		}
		return ret;
	}

	/**
	 * Wraps the request lookup so every setter records ERR_INVALID_COLLECTION_NAME, with the
	 * caller's function name, when the name was never added.
	 */
	private RequestCollection getRequestCollectionByName(String funcName, String name)
	{
		RequestCollection ret = null;

		if ((ret = request_.getRequestCollectionByName(name)) == null) {
			setError_s(APIError.ERR_INVALID_COLLECTION_NAME, APIError.ERR_INVALID_COLLECTION_NAME_S, funcName, name);
			return null;
		}
		return ret;
	}

	/**
	 * Assigns resultCollection_ and records no error when the name is absent, so callers return a
	 * negative value with the error state unchanged.
	 */
	private int selectCollection(String funcName, String name)
	{
		if ((resultCollection_ = result_.getResultCollectionByName(name)) == null) {
			return -1*(new Throwable().getStackTrace()[0].getLineNumber());
		}
		return 0;
	}

	/**
	 * Goes through the group result: index picks a group's document set, not a document.
	 */
	private DocumentSet getDocumentSet(String funcName, String name, int index)
	{
		DocumentSet ret = null;
		if (selectCollection(funcName, name) < 0) {
			return null;
		}

		if ((ret = resultCollection_.getGroupResult().getDocumentSet(index)) == null) {
			setError_cN(APIError.ERR_INVALID_GROUP_INDEX, APIError.ERR_INVALID_GROUP_INDEX_S, funcName, name, index);
			return null;
		}
		return ret;
	}

	/**
	 * Chains the group lookup with a document lookup inside it; each step records its own
	 * invalid-index error.
	 */
	private Document getDocumentInGroup(String funcName, String name, int index, int docIndex)
	{
		DocumentSet docSet = null;
		Document ret = null;

		if ((docSet = getDocumentSet(funcName, name, index)) == null) {
			return null;
		}

		if ((ret = docSet.getDocument(docIndex)) == null) {
			setError_cN(APIError.ERR_INVALID_DOCUMENT_INDEX, APIError.ERR_INVALID_DOCUMENT_INDEX_S, funcName, name, docIndex);
			return null;
		}
		return ret;
	}

	/**
	 * Uses the plain document set of the selected collection, not the grouped one.
	 */
	private Document getDocument(String funcName, String name, int index)
	{
		Document ret = null;

		if (selectCollection(funcName, name) < 0) {
			return null;
		}

		if ((ret = resultCollection_.getDocumentSet().getDocument(index)) == null) {
			setError_cN(APIError.ERR_INVALID_DOCUMENT_INDEX, APIError.ERR_INVALID_DOCUMENT_INDEX_S, funcName, name, index);
			return null;
		}
		return ret;
	}

	/**
	 * Message layout "[errno] message funcName()"; each call replaces msgStr_ and hands the code
	 * and text to the error manager.
	 */
	private void setError(int errno, String message, String funcName)
	{
		msgStr_ = "[" + errno + "] " + message + " " + funcName + "()";
		errorManager_.setError(errno, msgStr_);
	}

	private void setError_s(int errno, String message, String funcName, String paramStr)
	{
		msgStr_ = "[" + errno + "] " + message + " " + funcName + "(), " + paramStr;
		errorManager_.setError(errno, msgStr_);
	}

	private void setError_n(int errno, String message, String funcName, int paramNum)
	{
		msgStr_ = "[" + errno + "] " + message + " " + funcName + "(), " + paramNum;
		errorManager_.setError(errno, msgStr_);
	}

	/**
	 * Example: a size of 0 rejected for collection "news" in w3SetPageInfo yields "[code] text
	 * w3SetPageInfo(), news, ARGV[2] MIN:MAX[1:2147483647]".
	 */
	private void setError_cS(int errno, String message, String funcName, String collection, String paramStr)
	{
		msgStr_ = "[" + errno + "] " + message + " " + funcName + "(), " + collection + ", " + paramStr;
		errorManager_.setError(errno, msgStr_);
	}

	private void setError_cN(int errno, String message, String funcName, String collection, int paramNum)
	{
		msgStr_ = "[" + errno + "] " + message + " " + funcName + "(), " + collection + ", " + paramNum;
		errorManager_.setError(errno, msgStr_);
	}
}
