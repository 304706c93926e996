// Stands in for the online feature service the POI search asks (GET ...?request=getfeature&rp=&page=&filter=), on loopback port 8080.
package com.torrerio.host;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves a POI list (rows NAME, ADDRESS, SMX, SMY, TEL) under a path on 127.0.0.1:8080, the host
 * names resolving there through Loopback's hosts file. A request keeps the rows matching every
 * clause of its filter (field = 'v', field != 'v', field like 'p' with % and _, joined by and;
 * '' is a quote), and answers page `page` of `rp` rows as {"total": matches, "rows": [...]}.
 */
public final class FeatureService {
	private static final String KEY = "loopback.http8080";
	private static final Pattern CLAUSE = Pattern.compile("(\\w+)\\s*(!=|<>|=|(?i:like))\\s*'((?:[^']|'')*)'\\s*(?i:and)?\\s*");

	private FeatureService() {}

	/** Serves the rows, each {NAME, ADDRESS, SMX, SMY, TEL}, under the path. */
	public static synchronized void serve(String path, Object[]... rows) throws Exception {
		HttpServer http = (HttpServer) System.getProperties().get(KEY);
		if (http == null) {
			Loopback.writeHosts();
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 50);
			http.setExecutor(Executors.newCachedThreadPool());
			http.start();
			System.getProperties().put(KEY, http);
		}
		try {
			http.removeContext(path);
		} catch (IllegalArgumentException none) {
			// not served yet
		}
		http.createContext(path, ex -> {
			Map<String, String> q = Loopback.query(ex);
			List<Map<String, Object>> found = new ArrayList<>();
			for (Object[] r : rows) {
				Map<String, Object> row = new LinkedHashMap<>();
				String[] keys = {"NAME", "ADDRESS", "SMX", "SMY", "TEL"};
				for (int i = 0; i < keys.length; i++) row.put(keys[i], r[i]);
				if (matches(row, q.getOrDefault("filter", ""))) found.add(row);
			}
			int rp = Integer.parseInt(q.getOrDefault("rp", "10")), page = Integer.parseInt(q.getOrDefault("page", "1"));
			Map<String, Object> body = new LinkedHashMap<>();
			body.put("total", found.size());
			body.put("rows", found.subList(Math.min(found.size(), (page - 1) * rp), Math.min(found.size(), page * rp)));
			Loopback.reply(ex, 200, "application/json; charset=utf-8", new Gson().toJson(body));
		});
	}

	/** Whether the row meets every clause of the filter; a filter it can't read matches nothing. */
	static boolean matches(Map<String, Object> row, String filter) {
		Matcher m = CLAUSE.matcher(filter.trim());
		int end = 0;
		while (m.find() && m.start() == end) {
			end = m.end();
			String value = String.valueOf(row.get(m.group(1).toUpperCase())), literal = m.group(3).replace("''", "'");
			String op = m.group(2).toLowerCase();
			boolean ok = op.equals("like") ? value.toLowerCase().matches(like(literal.toLowerCase()))
					: value.equals(literal) == op.equals("=");
			if (!ok) return false;
		}
		return end > 0 && end == filter.trim().length();
	}

	private static String like(String pattern) {
		StringBuilder re = new StringBuilder();
		for (String part : pattern.split("(?=[%_])|(?<=[%_])")) {
			re.append(part.equals("%") ? ".*" : part.equals("_") ? "." : Pattern.quote(part));
		}
		return re.toString();
	}
}
