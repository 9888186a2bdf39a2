/*
 * Stand-in for the search server that QueryAPI500 queries. The real server can't be had here, so
 * this plain server, written from what the library sends and reads, takes its place for the tests
 * and the example. It is no search engine: each DATA_DIR/NAME.tsv is collection NAME (first line
 * the field names, then one document a line), and every answer is computed from the request by
 * a simple rule for each request element. It reads each element in Request.java's order, whether it
 * applies it or not (the trace log, timeouts and the analyzer's Original and Synonym flags have no
 * effect), and writes each answer in the layout that Result.java reads.
 *
 * Start: java searchserver.SearchServer PORT DATA_DIR [ALLOWED]
 * It listens on 127.0.0.1 only; ALLOWED, comma-separated client addresses, rejects all others.
 */
package searchserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import QueryAPI500.Decode;

public class SearchServer implements Runnable {
	static final int PROTOCOL_ID = 5000;
	static final int REJECT = 6;
	static final int FORMAT_MASK = 0x700, FORMAT_XML = 0x200, FORMAT_JSON = 0x400;
	static final int UNKNOWN_COLLECTION = 5005;
	static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}]+");
	static final Pattern CONDITION = Pattern.compile("([^\\s=!<>]+)\\s*(!=|<=|>=|=|<|>)\\s*(\\S+)");

	private final ServerSocket serverSocket_;
	private final Map<String, Collection> collections_ = new TreeMap<String, Collection>();
	private final Set<String> allowed_;
	private final LinkedList<String> queryLog_ = new LinkedList<String>();

	public SearchServer(int port, File dataDir, String allowed) throws IOException {
		File[] files = dataDir.listFiles();
		if (files == null) throw new IOException("no data folder: " + dataDir);
		for (File file : files) {
			if (file.getName().endsWith(".tsv")) {
				Collection collection = new Collection(file);
				collections_.put(collection.name, collection);
			}
		}
		allowed_ = allowed == null ? null : new HashSet<String>(Arrays.asList(allowed.split(",")));
		serverSocket_ = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.err.println("usage: SearchServer PORT DATA_DIR [ALLOWED]");
			System.exit(2);
		}
		SearchServer server = new SearchServer(Integer.parseInt(args[0]), new File(args[1]), args.length > 2 ? args[2] : null);
		System.out.println("search server stand-in on 127.0.0.1:" + server.getPort() + ", collections " + server.collections_.keySet());
		server.run();
	}

	public int getPort() {
		return serverSocket_.getLocalPort();
	}

	/** Serves in a background thread until close(). */
	public SearchServer start() {
		Thread thread = new Thread(this, "search-server");
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	public void close() throws IOException {
		serverSocket_.close();
	}

	public void run() {
		while (!serverSocket_.isClosed()) {
			try {
				final Socket socket = serverSocket_.accept();
				Thread thread = new Thread(new Runnable() {
					public void run() {
						serve(socket);
					}
				});
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	/** One connection: requests one after another until EOF. */
	void serve(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			String client = socket.getInetAddress().getHostAddress();
			while (true) {
				int protocol;
				try {
					protocol = in.readInt();
				} catch (EOFException e) {
					break;
				}
				int type = in.readInt();
				byte[] body = new byte[in.readInt() + 1];
				in.readFully(body, 0, body.length - 1);
				if (protocol != PROTOCOL_ID) break;
				if (allowed_ != null && !allowed_.contains(client)) {
					System.out.println("rejected " + client);
					out.writeInt(REJECT);
					out.writeInt(1);
					out.writeByte(0);
					out.flush();
					break;
				}
				byte[] answer = answer(type & 0xFF, type & FORMAT_MASK, body);
				out.writeInt(type & 0xFF);
				out.writeInt(answer.length);
				out.write(answer);
				out.flush();
			}
		} catch (Exception e) {
			System.out.println("connection ended: " + e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	//========================================================
	// requests
	//========================================================
	byte[] answer(int kind, int format, byte[] body) throws Exception {
		Decode d = new Decode();
		d.set(body);
		Common common = new Common(d);
		List<Merge> merges = new ArrayList<Merge>();
		List<Req> reqs = new ArrayList<Req>();
		int size = 0;
		if (kind == 1 || kind == 2) {
			for (int n = d.read1() & 0xFF, i = 0; i < n; i++) merges.add(new Merge(d));
		}
		if (kind == 4) {
			size = d.read4();
		} else {
			for (int n = d.read1() & 0xFF, i = 0; i < n; i++) reqs.add(new Req(d, kind));
		}
		log(kind, common, reqs);

		Reply reply = new Reply();
		reply.collections = new ArrayList<Answer>();
		for (Req req : reqs) {
			Collection collection = collections_.get(req.id);
			Answer answer = new Answer(req);
			reply.collections.add(answer);
			if (collection == null) {
				answer.unknown();
				continue;
			}
			answer.morpheme = morpheme(req, common);
			if (kind == 1) answer.searchResult(req.hits = match(req, common, collection), req, common, this);
			if (kind == 2) answer.documents = new DocSet(byUid(req, collection), 0, Integer.MAX_VALUE, common, this);
			if (kind == 5) answer.documents = new DocSet(duplicatesOf(req, collection), req.start, req.count, common, this);
		}
		if (kind == 1) search(reply, common, merges, reqs);
		if (kind == 4) reply.recentQueries = recentQueries(size);

		Out out = new Out(common.encoding);
		if (format == FORMAT_XML) {
			out.str("<?xml version=\"1.0\" encoding=\"" + common.encoding + "\"?>" + xml("result", reply));
		} else if (format == FORMAT_JSON) {
			out.str(json(reply));
		} else {
			reply.write(kind, out);
		}
		return out.bytes.toByteArray();
	}

	void log(int kind, Common common, List<Req> reqs) {
		List<String> names = new ArrayList<String>();
		for (Req req : reqs) names.add(req.alias != null ? req.id + " as " + req.alias : req.id);
		StringBuilder line = new StringBuilder("kind=" + kind + " collections=" + String.join(",", names) + " query=" + common.query);
		if (common.sessions != null) line.append(" sessions=").append(String.join(",", common.sessions));
		System.out.println(line);
	}

	List<String> recentQueries(int size) {
		List<String> list = new ArrayList<String>();
		synchronized (queryLog_) {
			for (String query : queryLog_) {
				if (list.size() >= size) break;
				if (!list.contains(query)) list.add(query);
			}
		}
		return list;
	}

	//========================================================
	// search (kind 1)
	//========================================================
	/** The rest of a search once each collection is answered: merges, spell correction, query log. */
	void search(Reply reply, Common common, List<Merge> merges, List<Req> reqs) {
		Map<String, Req> byName = new HashMap<String, Req>();
		for (Req req : reqs) {
			if (req.hits != null) byName.put(req.name(), req);
		}
		reply.merges = new ArrayList<MergeTotals>();
		for (Merge merge : merges) {
			MergeTotals totals = new MergeTotals();
			totals.merge = merge.id;
			reply.merges.add(totals);
			List<Hit> all = new ArrayList<Hit>();
			Answer answer = new Answer(null);
			answer.collection = merge.id;
			for (String related : merge.related) {
				List<Hit> hits = byName.containsKey(related) ? byName.get(related).hits : new ArrayList<Hit>();
				totals.totals.put(related, hits.size());
				all.addAll(hits);
			}
			Collections.sort(all, BY_RANK);
			answer.documents = new DocSet(all, merge.start, merge.count, common, this);
			answer.multiGroup = new LinkedHashMap<String, String>();
			for (MergeField field : merge.multiGroup) {
				Map<String, Integer> sum = new LinkedHashMap<String, Integer>();
				for (String[] pair : field.pairs) {
					if (byName.containsKey(pair[0])) add(sum, counts(byName.get(pair[0]).hits, pair[1], 0));
				}
				answer.multiGroup.put(field.id, joinCounts(sum));
			}
			answer.categoryGroups = new ArrayList<CategoryField>();
			for (MergeField field : merge.categoryGroup) {
				Map<Integer, Map<String, Integer>> sums = new TreeMap<Integer, Map<String, Integer>>();
				Map<Integer, Integer> sorts = new HashMap<Integer, Integer>();
				for (String[] pair : field.pairs) {
					Req req = byName.get(pair[0]);
					for (int i = 0; req != null && i < req.categoryGroups.size(); i++) {
						CategoryGroup group = req.categoryGroups.get(i);
						if (!group.field.equals(pair[1])) continue;
						for (int j = 0; j < group.depths.length; j++) {
							if (!sums.containsKey(group.depths[j])) sums.put(group.depths[j], new LinkedHashMap<String, Integer>());
							if (!sorts.containsKey(group.depths[j])) sorts.put(group.depths[j], group.sorts[j]);
							add(sums.get(group.depths[j]), counts(req.hits, pair[1], group.depths[j]));
						}
					}
				}
				CategoryField result = new CategoryField(field.id);
				for (Map.Entry<Integer, Map<String, Integer>> e : sums.entrySet()) {
					result.depths.add(new CategoryDepth(e.getKey(), e.getValue(), sorts.get(e.getKey())));
				}
				answer.categoryGroups.add(result);
			}
			reply.collections.add(answer);
		}
		if (common.spell != null) {
			String suggestion = spellCorrect(common.spell, reqs);
			if (!suggestion.equals(common.spell)) reply.suggestedQuery = suggestion;
		}
		if (common.queryLog == 1 && common.query != null && common.query.length() > 0) {
			synchronized (queryLog_) {
				queryLog_.addFirst(common.query);
			}
		}
	}

	/** Every match of the request in order, duplicates detected; before paging. */
	List<Hit> match(Req req, Common common, Collection collection) {
		List<String> words = words(req.query(common));
		List<Hit> hits = new ArrayList<Hit>();
		for (Map<String, String> row : collection.rows) {
			int matched = 0;
			long rank = 0;
			for (String word : words) {
				boolean held = false;
				for (String field : req.searchFields(collection)) {
					if (req.holds(row.get(field), word)) {
						held = true;
						rank += req.fieldScores.containsKey(field) ? req.fieldScores.get(field) : 100;
					}
				}
				if (held) matched++;
			}
			boolean ok = words.isEmpty() || (common.or ? matched > 0 : matched == words.size());
			if (req.prefixQuery != null) {
				boolean prefix = true;
				for (String term : req.prefixQuery.trim().split("\\s+")) {
					int colon = term.indexOf(':');
					if (term.length() > 0) prefix &= colon > 0 && req.holds(row.get(term.substring(0, colon)), term.substring(colon + 1));
				}
				ok = req.join == 1 ? ok && prefix : ok || prefix;
			}
			if (!ok || !req.narrows(row) || !authorized(req, row)) continue;
			Hit hit = new Hit(req, collection, row, rank);
			hit.weight = words.isEmpty() ? 100 : 100 * matched / words.size();
			if (req.boostQuery != null) {
				List<String> boostWords = words(req.boostQuery);
				int held = 0;
				for (String word : boostWords) held += req.held(collection, row, word) ? 1 : 0;
				if (held > 0 && (req.boostOption != 0 || held == boostWords.size())) hit.rank += 1000;
			}
			hits.add(hit);
		}
		if (req.boostCategory != null) {
			List<Hit> candidates = new ArrayList<Hit>();
			for (Hit hit : hits) {
				if (hit.value(req.boostCategory[2]).equals(req.boostCategory[3])) candidates.add(hit);
			}
			Collections.sort(candidates, BY_RANK);
			int boost = (int)number(req.boostCategory[1], 0), most = (int)number(req.boostCategory[0], 0);
			for (int i = 0; i < candidates.size() && i < most; i++) candidates.get(i).rank += boost;
		}
		List<Hit> kept = new ArrayList<Hit>();
		for (Hit hit : hits) {
			if (req.rankingType != null && req.rankingField.length() > 0) {
				hit.rank += (long)(number(hit.value(req.rankingField), 0) * req.rankingPercent / 100);
			}
			if (req.rankRange == null || (req.rankRange[0] <= hit.rank && hit.rank <= req.rankRange[1])) kept.add(hit);
		}
		Collections.sort(kept, order(req.sort));
		return detectDuplicates(req, kept);
	}

	List<Hit> detectDuplicates(Req req, List<Hit> hits) {
		if (req.duplicate == 0 || req.duplicateCriteria.isEmpty()) return hits;
		Map<String, List<Hit>> sets = new HashMap<String, List<Hit>>();
		for (Hit hit : hits) {
			String key = hit.key(req.duplicateCriteria);
			if (!sets.containsKey(key)) sets.put(key, new ArrayList<Hit>());
			sets.get(key).add(hit);
		}
		List<Hit> kept = new ArrayList<Hit>();
		for (Hit hit : hits) {
			List<Hit> set = sets.get(hit.key(req.duplicateCriteria));
			hit.duplicates = set.size() - 1;
			if (req.duplicate == 2 || set.get(0) == hit) kept.add(hit);
		}
		return kept;
	}

	boolean authorized(Req req, Map<String, String> row) {
		if (req.authority == null) return true;
		Collection collection = collections_.get(req.authority[1]);
		if (collection == null) return false;
		Req plain = new Req();
		for (Map<String, String> other : collection.rows) {
			boolean all = true;
			for (String word : words(req.authority[3])) all &= plain.held(collection, other, word);
			if (all && value(other, req.authority[2]).equals(value(row, req.authority[0]))) return true;
		}
		return false;
	}

	//========================================================
	// other kinds
	//========================================================
	List<Hit> byUid(Req req, Collection collection) {
		List<Hit> hits = new ArrayList<Hit>();
		for (int i = 0; i < req.uids.size(); i++) {
			String searcher = req.searcherIds.get(i);
			if (searcher.length() > 0 && !searcher.equals(String.valueOf(getPort()))) continue;
			Map<String, String> row = collection.byUid(req.uids.get(i));
			if (row != null) hits.add(new Hit(req, collection, row, 0));
		}
		return hits;
	}

	List<Hit> duplicatesOf(Req req, Collection collection) {
		List<Hit> hits = new ArrayList<Hit>();
		Map<String, String> original = req.uids.isEmpty() ? null : collection.byUid(req.uids.get(0));
		if (original == null) return hits;
		for (Map<String, String> row : collection.rows) {
			boolean equal = row != original;
			for (String field : req.searchFields) equal &= value(row, field).equals(value(original, field));
			if (equal) hits.add(new Hit(req, collection, row, 0));
		}
		Collections.sort(hits, order(req.sort));
		return hits;
	}

	Map<String, String> morpheme(Req req, Common common) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String field : req.searchFields) fields.put(field, String.join(" ", words(req.query(common))));
		return fields;
	}

	String spellCorrect(String query, List<Req> reqs) {
		TreeSet<String> known = new TreeSet<String>();
		for (Req req : reqs) {
			Collection collection = collections_.get(req.id);
			for (int i = 0; collection != null && i < collection.rows.size(); i++) {
				for (String value : collection.rows.get(i).values()) known.addAll(words(value.toLowerCase()));
			}
		}
		StringBuffer corrected = new StringBuffer();
		Matcher m = WORD.matcher(query);
		while (m.find()) {
			String word = m.group().toLowerCase(), best = m.group();
			int bestDistance = 3;
			for (String candidate : known.contains(word) ? new TreeSet<String>() : known) {
				int distance = distance(word, candidate);
				if (distance < bestDistance) {
					bestDistance = distance;
					best = candidate;
				}
			}
			m.appendReplacement(corrected, Matcher.quoteReplacement(best));
		}
		m.appendTail(corrected);
		return corrected.toString();
	}

	static int distance(String a, String b) {
		int[] previous = new int[b.length() + 1], current = new int[b.length() + 1];
		for (int j = 0; j <= b.length(); j++) previous[j] = j;
		for (int i = 1; i <= a.length(); i++) {
			current[0] = i;
			for (int j = 1; j <= b.length(); j++) {
				int change = previous[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1);
				current[j] = Math.min(change, Math.min(previous[j], current[j - 1]) + 1);
			}
			int[] swap = previous;
			previous = current;
			current = swap;
		}
		return previous[b.length()];
	}

	//========================================================
	// helpers
	//========================================================
	static List<String> words(String text) {
		List<String> words = new ArrayList<String>();
		if (text == null) return words;
		Matcher m = WORD.matcher(text);
		while (m.find()) words.add(m.group());
		return words;
	}

	static String value(Map<String, String> row, String field) {
		String value = row.get(field);
		return value == null ? "" : value;
	}

	static double number(String text, double otherwise) {
		try {
			return Double.parseDouble(text.trim());
		} catch (Exception e) {
			return otherwise;
		}
	}

	/** As numbers when both are numbers, else as text. */
	static int compareValues(String a, String b) {
		double x = number(a, Double.NaN), y = number(b, Double.NaN);
		if (!Double.isNaN(x) && !Double.isNaN(y)) return Double.compare(x, y);
		return a.compareTo(b);
	}

	static final Comparator<Hit> BY_RANK = new Comparator<Hit>() {
		public int compare(Hit a, Hit b) {
			return a.rank != b.rank ? Long.compare(b.rank, a.rank) : Long.compare(a.uid, b.uid);
		}
	};

	static Comparator<Hit> order(final List<Sort> sorts) {
		if (sorts.isEmpty()) return BY_RANK;
		return new Comparator<Hit>() {
			public int compare(Hit a, Hit b) {
				for (Sort sort : sorts) {
					int c = "RANK".equalsIgnoreCase(sort.field) ? Long.compare(a.rank, b.rank) : compareValues(a.value(sort.field), b.value(sort.field));
					if (c != 0) return sort.desc ? -c : c;
				}
				return 0;
			}
		};
	}

	static <T> List<T> page(List<T> list, int start, int count) {
		int from = Math.min(Math.max(start, 0), list.size());
		return new ArrayList<T>(list.subList(from, (int)Math.min((long)from + Math.max(count, 0), list.size())));
	}

	/** Value (or its first depth ">" levels when depth > 0) to document count, in order of first appearance. */
	static Map<String, Integer> counts(List<Hit> hits, String field, int depth) {
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (Hit hit : hits) {
			String value = hit.value(field);
			if (depth > 0) {
				String[] levels = value.split(">");
				value = String.join(">", Arrays.asList(levels).subList(0, Math.min(depth, levels.length)));
			}
			if (value.length() > 0) add(counts, Collections.singletonMap(value, 1));
		}
		return counts;
	}

	static void add(Map<String, Integer> sum, Map<String, Integer> counts) {
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			sum.put(e.getKey(), (sum.containsKey(e.getKey()) ? sum.get(e.getKey()) : 0) + e.getValue());
		}
	}

	/** "VALUE:COUNT" pairs joined by ",", count high to low. */
	static String joinCounts(Map<String, Integer> counts) {
		List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>(counts.entrySet());
		Collections.sort(entries, new Comparator<Map.Entry<String, Integer>>() {
			public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
				return b.getValue() - a.getValue();
			}
		});
		List<String> pairs = new ArrayList<String>();
		for (Map.Entry<String, Integer> e : entries) pairs.add(e.getKey() + ":" + e.getValue());
		return String.join(",", pairs);
	}

	//========================================================
	// XML and JSON: the answer's own fields, in a plain layout
	//========================================================
	static String json(Object value) throws Exception {
		if (value instanceof Number) return value.toString();
		if (value instanceof String) return "\"" + ((String)value).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
		StringBuilder sb = new StringBuilder();
		if (value instanceof List) {
			for (Object item : (List<?>)value) sb.append(sb.length() > 0 ? "," : "").append(json(item));
			return "[" + sb + "]";
		}
		for (Map.Entry<String, Object> e : members(value).entrySet()) {
			sb.append(sb.length() > 0 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
		}
		return "{" + sb + "}";
	}

	static String xml(String tag, Object value) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (value instanceof Number || value instanceof String) {
			sb.append(value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		} else if (value instanceof List) {
			for (Object item : (List<?>)value) sb.append(xml("item", item));
		} else {
			for (Map.Entry<String, Object> e : members(value).entrySet()) {
				boolean name = value instanceof Map;
				sb.append(name ? xml("entry name=\"" + e.getKey() + "\"", e.getValue()) : xml(e.getKey(), e.getValue()));
			}
		}
		return "<" + tag + ">" + sb + "</" + tag.split(" ")[0] + ">";
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> members(Object value) throws Exception {
		if (value instanceof Map) return (Map<String, Object>)value;
		Map<String, Object> members = new LinkedHashMap<String, Object>();
		for (Field field : value.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) continue;
			field.setAccessible(true);
			if (field.get(value) != null) members.put(field.getName(), field.get(value));
		}
		return members;
	}

	//========================================================
	// data
	//========================================================
	static class Collection {
		final String name;
		final String[] fields;
		final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

		Collection(File file) throws IOException {
			name = file.getName().substring(0, file.getName().length() - 4);
			List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
			fields = lines.get(0).split("\t");
			for (String line : lines.subList(1, lines.size())) {
				if (line.trim().isEmpty()) continue;
				String[] values = line.split("\t", -1);
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (int i = 0; i < fields.length; i++) row.put(fields[i], i < values.length ? values[i] : "");
				rows.add(row);
			}
		}

		Map<String, String> byUid(long uid) {
			for (Map<String, String> row : rows) {
				if (value(row, "UID").equals(String.valueOf(uid))) return row;
			}
			return null;
		}
	}

	static class Hit {
		final Req req;
		final Collection collection;
		final Map<String, String> row;
		final long uid;
		long rank;
		int weight;
		int duplicates;

		Hit(Req req, Collection collection, Map<String, String> row, long rank) {
			this.req = req;
			this.collection = collection;
			this.row = row;
			this.rank = rank;
			uid = (long)number(SearchServer.value(row, "UID"), 0);
		}

		String value(String field) {
			return SearchServer.value(row, field);
		}

		String key(List<Sort> fields) {
			StringBuilder key = new StringBuilder();
			for (Sort field : fields) key.append(value(field.field)).append('\u0001');
			return key.toString();
		}
	}

	//========================================================
	// the request, element by element in Request.java's order
	//========================================================
	static class Common {
		String encoding;
		int queryLog;
		int traceLogTimeout = -1;
		boolean or;
		int timeout;
		String[] sessions;
		String query;
		String spell;
		int under;

		Common(Decode d) throws Exception {
			byte[] name = d.read();
			encoding = name == null ? "UTF-8" : new String(name, StandardCharsets.ISO_8859_1);
			d.setCharSet(encoding);
			queryLog = d.read1();
			if (d.read1() == 1) traceLogTimeout = d.read4();
			or = d.read1() == 1;
			timeout = d.read4();
			if (d.read1() == 1) sessions = new String[] { d.readString(), d.readString(), d.readString() };
			if (d.read1() == 1) query = d.readString();
			if (d.read1() == 1) {
				spell = d.readString();
				under = d.read4();
			}
		}
	}

	static class MergeField {
		String id;
		List<String[]> pairs = new ArrayList<String[]>();   // (collection, field)

		static List<MergeField> read(Decode d) throws Exception {
			List<MergeField> fields = new ArrayList<MergeField>();
			for (int n = d.read1() & 0xFF, i = 0; i < n; i++) {
				MergeField field = new MergeField();
				field.id = d.readString();
				for (int k = d.read1() & 0xFF, j = 0; j < k; j++) field.pairs.add(new String[] { d.readString(), d.readString() });
				fields.add(field);
			}
			return fields;
		}
	}

	static class Merge {
		String id;
		int start, count;
		List<String> related = new ArrayList<String>();
		List<MergeField> multiGroup, categoryGroup;

		Merge(Decode d) throws Exception {
			id = d.readString();
			start = d.read4();
			count = d.read4();
			for (int n = d.read1() & 0xFF, i = 0; i < n; i++) related.add(d.readString());
			multiGroup = MergeField.read(d);
			categoryGroup = MergeField.read(d);
		}
	}

	static class Sort {
		String field;
		boolean desc;

		static List<Sort> read(Decode d) throws Exception {
			List<Sort> sorts = new ArrayList<Sort>();
			for (int n = d.read1() & 0xFF, i = 0; i < n; i++) {
				Sort sort = new Sort();
				sort.field = d.readString();
				sort.desc = d.read1() == 1;
				sorts.add(sort);
			}
			return sorts;
		}
	}

	static class CategoryGroup {
		String field;
		int[] depths, sorts;
	}

	/** One requested collection. */
	static class Req {
		String id, alias;
		int start, count;
		boolean la, ignoreCase = true, original, synonym;
		List<Sort> sort = new ArrayList<Sort>();
		List<String> searchFields = new ArrayList<String>();
		List<String> documentFields = new ArrayList<String>();
		List<Integer> displays = new ArrayList<Integer>();
		boolean highlight, snippet;
		String dateFrom, dateTo;
		String collectionQuery, prefixQuery, filterQuery;
		int join;
		String[] authority;                                   // target field, collection, refer field, query
		List<String[]> categoryQueries = new ArrayList<String[]>();
		String groupField;
		int groupLimit;
		List<Sort> groupSort = new ArrayList<Sort>();
		List<String> multiGroup = new ArrayList<String>();
		String propertyField;
		int propertyMin, propertyMax, propertyGap;
		String boostQuery;
		int boostOption;
		String[] boostCategory;                               // maxCategoryValue, boostValue, name, value
		String rankingType, rankingField;
		int rankingPercent;
		Map<String, Integer> fieldScores = new HashMap<String, Integer>();
		int[] rankRange;
		int duplicate;
		List<Sort> duplicateCriteria = new ArrayList<Sort>();
		List<CategoryGroup> categoryGroups = new ArrayList<CategoryGroup>();
		List<Long> uids = new ArrayList<Long>();
		List<String> searcherIds = new ArrayList<String>();
		List<Hit> hits;                                       // the search's matches, once made

		Req() {
		}

		Req(Decode d, int kind) throws Exception {
			id = d.readString();
			if (d.read1() == 1) alias = d.readString();
			d.read1();
			if (kind == 1 || kind == 5) {
				start = d.read4();
				count = d.read4();
			}
			if (kind == 2 || kind == 5) {
				for (int n = d.read4(), i = 0; i < n; i++) {
					uids.add(d.read4() & 0xFFFFFFFFL);
					searcherIds.add(d.readString());
				}
			}
			la = d.read1() == 1;
			ignoreCase = d.read1() == 1;
			original = d.read1() == 1;
			synonym = d.read1() == 1;
			if (kind == 1 || kind == 5) sort = Sort.read(d);
			for (int n = d.read1() & 0xFF, i = 0; i < n; i++) searchFields.add(d.readString());
			if (kind != 3) readDocumentFields(d);
			if (kind == 1 && d.read1() == 1) {
				dateFrom = d.readString();
				dateTo = d.readString();
			}
			if (kind != 5) readQuery(d);
			if (kind == 1) readGroups(d);
			if (kind == 1 || kind == 5) readRanking(d);
			if (kind == 1) {
				duplicate = d.read1();
				duplicateCriteria = Sort.read(d);
				for (int n = d.read4(), i = 0; i < n; i++) {
					CategoryGroup group = new CategoryGroup();
					group.field = d.readString();
					group.depths = new int[d.read4()];
					group.sorts = new int[group.depths.length];
					for (int j = 0; j < group.depths.length; j++) {
						group.depths[j] = d.read4();
						group.sorts[j] = d.read1() & 0xFF;
					}
					categoryGroups.add(group);
				}
			}
		}

		void readDocumentFields(Decode d) throws Exception {
			int n = d.read1() & 0xFF;
			if (n > 0) {
				highlight = d.read1() == 1;
				snippet = d.read1() == 1;
			}
			for (int i = 0; i < n; i++) {
				documentFields.add(d.readString());
				displays.add(d.read4());
			}
		}

		void readQuery(Decode d) throws Exception {
			if (d.read1() == 1) collectionQuery = d.readString();
			if (d.read1() == 1) {
				prefixQuery = d.readString();
				join = d.read1();
			}
			if (d.read1() == 1) filterQuery = d.readString();
			if (d.read1() == 1) authority = new String[] { d.readString(), d.readString(), d.readString(), d.readString() };
			for (int n = d.read1() & 0xFF, i = 0; i < n; i++) categoryQueries.add(new String[] { d.readString(), d.readString() });
		}

		void readGroups(Decode d) throws Exception {
			if (d.read1() == 1) {
				groupField = d.readString();
				groupLimit = d.read4();
				groupSort = Sort.read(d);
			}
			for (int n = d.read1() & 0xFF, i = 0; i < n; i++) multiGroup.add(d.readString());
			if (d.read1() == 1) {
				propertyField = d.readString();
				propertyMin = d.read4();
				propertyMax = d.read4();
				propertyGap = d.read4();
			}
		}

		void readRanking(Decode d) throws Exception {
			if (d.read1() == 1) {
				boostQuery = d.readString();
				boostOption = d.read1();
			}
			if (d.read1() == 1) boostCategory = new String[] { d.readString(), d.readString(), d.readString(), d.readString() };
			if (d.read1() == 1) {
				rankingType = d.readString();
				rankingField = d.readString();
				rankingPercent = d.read4();
			}
			for (int n = d.read1() & 0xFF, i = 0; i < n; i++) fieldScores.put(d.readString(), d.read4());
			if (d.read1() == 1) rankRange = new int[] { d.read4(), d.read4() };
		}

		/** The name the library knows it by. */
		String name() {
			return alias != null ? alias : id;
		}

		String query(Common common) {
			return collectionQuery != null ? collectionQuery : common.query;
		}

		List<String> searchFields(Collection collection) {
			return searchFields.isEmpty() ? Arrays.asList(collection.fields) : searchFields;
		}

		boolean matches(String fieldWord, String word) {
			if (ignoreCase) {
				fieldWord = fieldWord.toLowerCase();
				word = word.toLowerCase();
			}
			return la ? fieldWord.startsWith(word) : fieldWord.equals(word);
		}

		boolean holds(String text, String word) {
			for (String fieldWord : words(text)) {
				if (matches(fieldWord, word)) return true;
			}
			return false;
		}

		/** Whether a search field of the row (any field when none is set) holds the word. */
		boolean held(Collection collection, Map<String, String> row, String word) {
			for (String field : searchFields(collection)) {
				if (holds(row.get(field), word)) return true;
			}
			return false;
		}

		/** Date range, category queries and filter query. */
		boolean narrows(Map<String, String> row) {
			String date = value(row, "DATE");
			if (dateFrom != null && (date.compareTo(dateFrom) < 0 || date.compareTo(dateTo) > 0)) return false;
			for (String[] category : categoryQueries) {
				String value = value(row, category[0]);
				if (!value.equals(category[1]) && !value.startsWith(category[1] + ">")) return false;
			}
			Matcher m = CONDITION.matcher(filterQuery == null ? "" : filterQuery);
			while (m.find()) {
				int c = compareValues(value(row, m.group(1)), m.group(3));
				String op = m.group(2);
				boolean holds = op.equals("=") ? c == 0 : op.equals("!=") ? c != 0 : op.equals("<") ? c < 0
						: op.equals("<=") ? c <= 0 : op.equals(">") ? c > 0 : c >= 0;
				if (!holds) return false;
			}
			return true;
		}

		/** A returned field: cut to its display length (from the first match with snippet on), then highlighted. */
		String render(String text, int display, List<String> words) {
			if (display > 0 && text.length() > display) {
				int from = 0;
				Matcher m = WORD.matcher(text);
				while (snippet && m.find()) {
					if (matchesAny(m.group(), words)) {
						from = m.start();
						break;
					}
				}
				text = text.substring(from, Math.min(text.length(), from + display));
			}
			if (!highlight) return text;
			StringBuffer marked = new StringBuffer();
			Matcher m = WORD.matcher(text);
			while (m.find()) {
				m.appendReplacement(marked, Matcher.quoteReplacement(matchesAny(m.group(), words) ? "<b>" + m.group() + "</b>" : m.group()));
			}
			m.appendTail(marked);
			return marked.toString();
		}

		boolean matchesAny(String fieldWord, List<String> words) {
			for (String word : words) {
				if (matches(fieldWord, word)) return true;
			}
			return false;
		}
	}

	//========================================================
	// the answer, written in the layout Result.java reads
	//========================================================
	static class Out {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final String charset;

		Out(String charset) {
			this.charset = charset;
		}

		void b1(int value) {
			bytes.write(value);
		}

		void i4(long value) {
			b1((int)(value >>> 24));
			b1((int)(value >>> 16));
			b1((int)(value >>> 8));
			b1((int)value);
		}

		void str(String value) throws Exception {
			byte[] encoded = (value == null ? "" : value).getBytes(charset);
			bytes.write(encoded, 0, encoded.length);
			b1(0);
		}
	}

	static class Doc {
		long uid, rank;
		int weight;
		String date, collectionId, searcherId;
		int duplicates;
		Map<String, String> fields = new LinkedHashMap<String, String>();

		void write(Out out) throws Exception {
			out.i4(uid);
			out.i4(rank);
			out.i4(weight);
			out.str(date);
			out.str(collectionId);
			out.str(searcherId);
			out.i4(duplicates);
			out.b1(fields.size());
			for (Map.Entry<String, String> e : fields.entrySet()) {
				out.str(e.getKey());
				out.str(e.getValue());
			}
		}
	}

	static class DocSet {
		int total;
		List<Doc> documents = new ArrayList<Doc>();

		/** All hits counted, the page (start, count) of them sent. */
		DocSet(List<Hit> hits, int start, int count, Common common, SearchServer server) {
			total = hits.size();
			for (Hit hit : page(hits, start, count)) {
				Req req = hit.req;
				Doc doc = new Doc();
				doc.uid = hit.uid;
				doc.rank = hit.rank;
				doc.weight = hit.weight;
				doc.date = hit.value("DATE");
				doc.collectionId = hit.collection.name;
				doc.searcherId = String.valueOf(server.getPort());
				doc.duplicates = hit.duplicates;
				for (int i = 0; i < req.documentFields.size(); i++) {
					String field = req.documentFields.get(i);
					doc.fields.put(field, req.render(hit.value(field), req.displays.get(i), words(req.query(common))));
				}
				documents.add(doc);
			}
		}

		void write(Out out) throws Exception {
			out.i4(documents.size());
			out.i4(total);
			for (Doc doc : documents) doc.write(out);
		}
	}

	static class Bucket {
		int min, max, count;
	}

	static class Category {
		String name;
		int count;
	}

	static class CategoryDepth {
		int depth;
		List<Category> categories = new ArrayList<Category>();

		/** Sort 16 name A-Z, 17 Z-A, 32 count high-low, 33 low-high. */
		CategoryDepth(int depth, Map<String, Integer> counts, final int sort) {
			this.depth = depth;
			for (Map.Entry<String, Integer> e : counts.entrySet()) {
				Category category = new Category();
				category.name = e.getKey();
				category.count = e.getValue();
				categories.add(category);
			}
			Collections.sort(categories, new Comparator<Category>() {
				public int compare(Category a, Category b) {
					int c = (sort & 32) != 0 ? Integer.compare(b.count, a.count) : a.name.compareTo(b.name);
					return (sort & 1) != 0 ? -c : c;
				}
			});
		}
	}

	static class CategoryField {
		String field;
		List<CategoryDepth> depths = new ArrayList<CategoryDepth>();

		CategoryField(String field) {
			this.field = field;
		}
	}

	static class Answer {
		String collection, alias;
		int error;
		String message;
		Map<String, String> morpheme = new LinkedHashMap<String, String>();
		Integer propertyMin, propertyMax;
		List<Bucket> buckets;
		Map<String, String> multiGroup;
		List<CategoryField> categoryGroups;
		Integer groupCount, totalGroupCount;
		List<DocSet> groups;
		DocSet documents;

		Answer(Req req) {
			if (req == null) return;
			collection = req.id;
			alias = req.alias;
		}

		void unknown() {
			error = UNKNOWN_COLLECTION;
			message = "Unknown collection: " + collection;
			morpheme = null;
		}

		int total() {
			return documents == null ? 0 : documents.total;
		}

		void searchResult(List<Hit> hits, Req req, Common common, SearchServer server) {
			if (req.propertyField != null && req.propertyMin < req.propertyMax) {
				buckets = new ArrayList<Bucket>();
				for (long low = req.propertyMin; low < req.propertyMax; low += req.propertyGap) {
					Bucket bucket = new Bucket();
					bucket.min = (int)low;
					bucket.max = (int)(low + req.propertyGap);
					buckets.add(bucket);
				}
				for (Hit hit : hits) {
					double value = number(hit.value(req.propertyField), Double.NaN);
					if (Double.isNaN(value)) continue;
					propertyMin = propertyMin == null ? (int)value : Math.min(propertyMin, (int)value);
					propertyMax = propertyMax == null ? (int)value : Math.max(propertyMax, (int)value);
					for (Bucket bucket : buckets) {
						if (value >= bucket.min && value < bucket.max) bucket.count++;
					}
				}
			}
			multiGroup = new LinkedHashMap<String, String>();
			for (String field : req.multiGroup) multiGroup.put(field, joinCounts(counts(hits, field, 0)));
			categoryGroups = new ArrayList<CategoryField>();
			for (CategoryGroup group : req.categoryGroups) {
				CategoryField field = new CategoryField(group.field);
				for (int i = 0; i < group.depths.length; i++) {
					field.depths.add(new CategoryDepth(group.depths[i], counts(hits, group.field, group.depths[i]), group.sorts[i]));
				}
				categoryGroups.add(field);
			}
			documents = new DocSet(hits, req.start, req.groupField == null ? req.count : 0, common, server);
			if (req.groupField == null) return;
			Map<String, List<Hit>> byValue = new LinkedHashMap<String, List<Hit>>();
			for (Hit hit : hits) {
				if (!byValue.containsKey(hit.value(req.groupField))) byValue.put(hit.value(req.groupField), new ArrayList<Hit>());
				byValue.get(hit.value(req.groupField)).add(hit);
			}
			groups = new ArrayList<DocSet>();
			for (List<Hit> group : page(new ArrayList<List<Hit>>(byValue.values()), req.start, req.count)) {
				if (!req.groupSort.isEmpty()) Collections.sort(group, order(req.groupSort));
				groups.add(new DocSet(group, 0, req.groupLimit, common, server));
			}
			groupCount = groups.size();
			totalGroupCount = byValue.size();
		}

		void write(int kind, Out out) throws Exception {
			out.str(collection);
			out.b1(alias != null ? 1 : 0);
			if (alias != null) out.str(alias);
			out.b1(0);
			out.i4(error);
			if (error != 0) {
				out.str(message);
				return;
			}
			out.b1(morpheme.size());
			for (Map.Entry<String, String> e : morpheme.entrySet()) {
				out.str(e.getKey());
				out.str(e.getValue());
			}
			if (kind == 3) return;
			if (kind == 1) {
				out.b1(buckets != null ? 1 : 0);
				if (buckets != null) {
					out.i4(propertyMin == null ? 0 : propertyMin);
					out.i4(propertyMax == null ? 0 : propertyMax);
					out.i4(buckets.size());
					for (Bucket bucket : buckets) {
						out.i4(bucket.min);
						out.i4(bucket.max);
						out.i4(bucket.count);
					}
				}
				out.b1(multiGroup.size());
				for (Map.Entry<String, String> e : multiGroup.entrySet()) {
					out.str(e.getKey());
					out.str(e.getValue());
				}
				out.i4(categoryGroups.size());
				for (CategoryField field : categoryGroups) {
					out.str(field.field);
					out.i4(field.depths.size());
					for (CategoryDepth depth : field.depths) {
						out.i4(depth.depth);
						out.i4(depth.categories.size());
						for (Category category : depth.categories) {
							out.str(category.name);
							out.i4(category.count);
						}
					}
				}
			}
			out.b1(groups != null ? 1 : 0);
			if (groups != null) {
				out.i4(groupCount);
				out.i4(totalGroupCount);
				out.i4(documents.total);
				for (DocSet group : groups) group.write(out);
			} else {
				documents.write(out);
			}
		}
	}

	static class MergeTotals {
		String merge;
		Map<String, Integer> totals = new LinkedHashMap<String, Integer>();
	}

	static class Reply {
		String suggestedQuery;
		List<MergeTotals> merges;
		List<Answer> collections;
		List<String> recentQueries;

		void write(int kind, Out out) throws Exception {
			if (kind == 4) {
				out.i4(recentQueries.size());
				for (String query : recentQueries) out.str(query);
				return;
			}
			if (kind == 1) {
				out.b1(suggestedQuery != null ? 1 : 0);
				if (suggestedQuery != null) out.str(suggestedQuery);
				out.b1(merges.size());
				for (MergeTotals merge : merges) {
					out.str(merge.merge);
					out.b1(merge.totals.size());
					for (Map.Entry<String, Integer> e : merge.totals.entrySet()) {
						out.str(e.getKey());
						out.i4(e.getValue());
					}
				}
			}
			out.b1(collections.size());
			for (Answer answer : collections) out.i4(answer.total());
			for (Answer answer : collections) answer.write(kind, out);
		}
	}
}
