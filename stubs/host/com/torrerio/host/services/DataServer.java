// Stands in for the data and map REST service (datasets of features, feature editing, queries on map layers) on loopback.
package com.torrerio.host.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps each dataset as a table of an in-memory SQLite database (SmID, the fields, the geometry
 * JSON and its bounds), so attribute filters are WHERE clauses and bounds queries compare the
 * stored bounds. Paths: {base}/services/{svc}/data/datasources/{ds}/datasets/{name}[/fields|/features[/{id}]]
 * and {base}/services/{svc}/maps/{map}/queryResults; the verb may come as the _method parameter.
 */
public final class DataServer {
	private static final class Dataset {
		String name, type, description = "", prj = "PCS_EARTH_LONGITUDE_LATITUDE", table;
		final List<String[]> fields = new ArrayList<>(); // name, type, caption
	}

	private final HttpServer server;
	private final SQLiteDatabase db = SQLiteDatabase.create(null);
	private final Map<String, Dataset> datasets = new LinkedHashMap<>(); // key: dataset path after /services/
	private final Map<String, String> layers = new HashMap<>(); // "{svc}/maps/{map}|{layer}" to dataset key
	private final List<List<Integer>> results = new ArrayList<>();
	private int tables;

	public DataServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			try {
				synchronized (this) {
					handle(ex);
				}
			} catch (Exception e) {
				reply(ex, 500, error(500, String.valueOf(e)));
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/** The service root a caller gives the SDK, e.g. http://127.0.0.1:port/gis. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/gis";
	}

	public void stop() {
		server.stop(0);
	}

	/** Makes a dataset with fields given as "NAME:TYPE"; returns its URL. */
	public synchronized String createDataset(String service, String datasource, String name, String type, String... fields) {
		String key = service + "/data/datasources/" + datasource + "/datasets/" + name;
		Dataset d = new Dataset();
		d.name = name;
		d.type = type;
		d.table = "t" + (tables++);
		StringBuilder sql = new StringBuilder("CREATE TABLE " + d.table + " (SmID INTEGER PRIMARY KEY AUTOINCREMENT");
		d.fields.add(new String[] {"SmID", "INT32", "SmID"});
		for (String f : fields) {
			String[] nt = f.split(":");
			d.fields.add(new String[] {nt[0], nt[1], nt[0]});
			sql.append(", \"").append(nt[0]).append("\" ").append(affinity(nt[1]));
		}
		db.execSQL(sql + ", SmGeometry TEXT, SmMinX REAL, SmMinY REAL, SmMaxX REAL, SmMaxY REAL)");
		datasets.put(key, d);
		return url() + "/services/" + key;
	}

	/** Publishes a dataset (by its URL) as a layer of a map. */
	public synchronized void addLayer(String service, String map, String layer, String datasetUrl) {
		layers.put(service + "/maps/" + map + "|" + layer, keyOf(datasetUrl));
	}

	/** Adds a point feature with field values given as name, value pairs; returns its SmID. */
	public synchronized int addPoint(String datasetUrl, double x, double y, Object... nameValues) throws Exception {
		JSONObject f = new JSONObject();
		for (int i = 0; i < nameValues.length; i += 2) {
			f.append("fieldNames", nameValues[i]).append("fieldValues", String.valueOf(nameValues[i + 1]));
		}
		f.put("geometry", new JSONObject("{\"type\":\"POINT\",\"parts\":[1],\"points\":[{\"x\":" + x + ",\"y\":" + y + "}]}"));
		return insert(datasets.get(keyOf(datasetUrl)), f);
	}

	/** The rows of a dataset, SmID order: field name to value text, "geometry" to the geometry JSON. */
	public synchronized List<Map<String, String>> rows(String datasetUrl) {
		Dataset d = datasets.get(keyOf(datasetUrl));
		List<Map<String, String>> rows = new ArrayList<>();
		try (Cursor c = db.rawQuery("SELECT * FROM " + d.table + " ORDER BY SmID", null)) {
			while (c.moveToNext()) {
				Map<String, String> row = new LinkedHashMap<>();
				for (String[] f : d.fields) {
					row.put(f[0], c.getString(c.getColumnIndexOrThrow(f[0])));
				}
				row.put("geometry", c.getString(c.getColumnIndexOrThrow("SmGeometry")));
				rows.add(row);
			}
		}
		return rows;
	}

	public synchronized void deleteFeature(String datasetUrl, int id) {
		db.delete(datasets.get(keyOf(datasetUrl)).table, "SmID=?", new String[] {String.valueOf(id)});
	}

	private String keyOf(String datasetUrl) {
		return datasetUrl.substring(datasetUrl.indexOf("/services/") + "/services/".length());
	}

	private static String affinity(String type) {
		switch (type) {
		case "SINGLE":
		case "DOUBLE":
			return "REAL";
		case "TEXT":
		case "CHAR":
		case "WTEXT":
		case "DATETIME":
			return "TEXT";
		default:
			return "INTEGER";
		}
	}

	private void handle(HttpExchange ex) throws Exception {
		String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String kv : raw == null ? new String[0] : raw.split("&")) {
			int i = kv.indexOf('=');
			q.put(i < 0 ? kv : kv.substring(0, i), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		String method = q.containsKey("_method") ? q.get("_method") : ex.getRequestMethod();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
		boolean json = path.endsWith(".json");
		if (json) {
			path = path.substring(0, path.length() - 5);
		}
		int s = path.indexOf("/services/");
		String rest = s < 0 ? "" : path.substring(s + "/services/".length());
		int m = rest.indexOf("/maps/");
		if (m >= 0 && rest.endsWith("/queryResults")) {
			query(ex, rest.substring(0, rest.length() - "/queryResults".length()), new JSONObject(body));
			return;
		}
		int d = rest.indexOf("/datasets");
		if (d < 0 || !rest.contains("/data/datasources/")) {
			reply(ex, 404, error(404, "No resource at " + path));
			return;
		}
		if (rest.endsWith("/datasets")) {
			createOnRequest(ex, rest, new JSONObject(body));
			return;
		}
		String[] parts = rest.substring(d + "/datasets/".length()).split("/");
		String key = rest.substring(0, d + "/datasets/".length()) + parts[0];
		Dataset ds = datasets.get(key);
		if (ds == null) {
			reply(ex, 404, error(404, "The dataset " + parts[0] + " does not exist."));
			return;
		}
		String dsUrl = url() + "/services/" + key;
		if (parts.length == 1) {
			datasetResource(ex, key, ds, method, body);
		} else if (parts[1].equals("fields") && parts.length == 2) {
			JSONArray list = new JSONArray();
			for (String[] f : ds.fields) {
				list.put(dsUrl + "/fields/" + f[0]);
			}
			reply(ex, 200, new JSONObject().put("childUriList", list).toString());
		} else if (parts[1].equals("fields")) {
			for (String[] f : ds.fields) {
				if (f[0].equals(parts[2])) {
					JSONObject fi = new JSONObject().put("name", f[0]).put("caption", f[2]).put("type", f[1])
							.put("defaultValue", "").put("maxLength", f[1].equals("TEXT") ? 255 : 0)
							.put("isRequired", f[0].equals("SmID")).put("isZeroLengthAllowed", true);
					reply(ex, 200, new JSONObject().put("fieldInfo", fi).toString());
					return;
				}
			}
			reply(ex, 404, error(404, "The field " + parts[2] + " does not exist."));
		} else if (parts[1].equals("features") && parts.length == 2) {
			features(ex, dsUrl, ds, method, body, q);
		} else if (parts[1].equals("featureResults") && !json) {
			JSONArray list = new JSONArray();
			for (int id : results.get(Integer.parseInt(parts[2]))) {
				list.put(dsUrl + "/features/" + id);
			}
			reply(ex, 200, new JSONObject().put("featureUriList", list).toString());
		} else {
			// features/{id} or features/result{n}-{index}
			String item = parts[2];
			int id = item.startsWith("result")
					? results.get(Integer.parseInt(item.substring(6, item.indexOf('-')))).get(Integer.parseInt(item.substring(item.indexOf('-') + 1)))
					: Integer.parseInt(item);
			JSONObject f = feature(ds, id);
			if (f == null) {
				reply(ex, 404, error(404, "The feature " + id + " does not exist."));
			} else if (method.equals("DELETE")) {
				db.delete(ds.table, "SmID=?", new String[] {String.valueOf(id)});
				reply(ex, 200, "{\"succeed\":true}");
			} else {
				reply(ex, 200, f.toString());
			}
		}
	}

	private void datasetResource(HttpExchange ex, String key, Dataset ds, String method, String body) throws Exception {
		if (method.equals("PUT")) {
			JSONObject o = new JSONObject(body);
			ds.description = o.optString("description", ds.description);
			if (o.has("prjCoordSys")) {
				ds.prj = o.getJSONObject("prjCoordSys").getString("type");
			}
		} else if (method.equals("DELETE")) {
			db.execSQL("DROP TABLE " + ds.table);
			datasets.remove(key);
		} else {
			JSONObject info = new JSONObject().put("name", ds.name).put("type", ds.type).put("description", ds.description)
					.put("prjCoordSys", new JSONObject().put("type", ds.prj));
			reply(ex, 200, new JSONObject().put("datasetInfo", info).toString());
			return;
		}
		reply(ex, 200, "{\"succeed\":true}");
	}

	/** POST datasets: a new empty dataset ({datasetName, datasetType}) or a copy ({srcDatasourceName, srcDatasetName, destDatasetName}). */
	private void createOnRequest(HttpExchange ex, String rest, JSONObject o) throws Exception {
		String prefix = rest + "/";
		String name = o.has("destDatasetName") ? o.getString("destDatasetName") : o.getString("datasetName");
		if (datasets.containsKey(prefix + name)) {
			reply(ex, 400, error(400, "The dataset " + name + " already exists."));
			return;
		}
		String service = rest.substring(0, rest.indexOf("/data/datasources/"));
		String datasource = rest.substring(rest.indexOf("/data/datasources/") + "/data/datasources/".length(), rest.length() - "/datasets".length());
		if (o.has("srcDatasetName")) {
			Dataset src = datasets.get(service + "/data/datasources/" + o.getString("srcDatasourceName") + "/datasets/" + o.getString("srcDatasetName"));
			if (src == null) {
				reply(ex, 404, error(404, "The dataset " + o.getString("srcDatasetName") + " does not exist."));
				return;
			}
			List<String> fields = new ArrayList<>();
			for (String[] f : src.fields.subList(1, src.fields.size())) {
				fields.add(f[0] + ":" + f[1]);
			}
			String url = createDataset(service, datasource, name, src.type, fields.toArray(new String[0]));
			db.execSQL("INSERT INTO " + datasets.get(keyOf(url)).table + " SELECT * FROM " + src.table);
		} else {
			createDataset(service, datasource, name, o.getString("datasetType"));
		}
		reply(ex, 201, new JSONObject().put("succeed", true).put("newResourceLocation", url() + "/services/" + prefix + name).toString());
	}

	private void features(HttpExchange ex, String dsUrl, Dataset ds, String method, String body, Map<String, String> q) throws Exception {
		JSONArray in = body.isEmpty() ? new JSONArray() : new JSONArray(body);
		if (method.equals("GET") && in.length() > 0) {
			// a result of the features with the ids in the body (numbers or {"ID":n})
			List<Integer> ids = new ArrayList<>();
			for (int i = 0; i < in.length(); i++) {
				int id = in.optJSONObject(i) != null ? in.getJSONObject(i).getInt("ID") : in.getInt(i);
				if (feature(ds, id) != null) {
					ids.add(id);
				}
			}
			results.add(ids);
			JSONArray list = new JSONArray();
			for (int i = 0; i < ids.size(); i++) {
				list.put(dsUrl + "/features/result" + (results.size() - 1) + "-" + i);
			}
			reply(ex, 200, new JSONObject().put("childUriList", list).put("featureCount", ids.size()).toString());
		} else if (method.equals("GET")) {
			List<Integer> ids = ids(ds);
			int from = Integer.parseInt(q.getOrDefault("fromIndex", "0"));
			int to = Integer.parseInt(q.getOrDefault("toIndex", "-1"));
			to = to < 0 || to >= ids.size() ? ids.size() - 1 : to;
			JSONArray list = new JSONArray();
			for (int i = from; i <= to; i++) {
				list.put(dsUrl + "/features/" + ids.get(i));
			}
			reply(ex, 200, new JSONObject().put("childUriList", list).put("featureCount", ids.size()).toString());
		} else if (method.equals("DELETE")) {
			for (int i = 0; i < in.length(); i++) {
				db.delete(ds.table, "SmID=?", new String[] {String.valueOf(in.getInt(i))});
			}
			reply(ex, 200, "{\"succeed\":true}");
		} else if (method.equals("PUT")) {
			for (int i = 0; i < in.length(); i++) {
				int id = in.getJSONObject(i).getInt("ID");
				if (feature(ds, id) == null) {
					reply(ex, 400, error(400, "The feature " + id + " does not exist."));
					return;
				}
				db.update(ds.table, values(ds, in.getJSONObject(i)), "SmID=?", new String[] {String.valueOf(id)});
			}
			reply(ex, 200, "{\"succeed\":true}");
		} else {
			JSONArray ids = new JSONArray();
			List<Integer> added = new ArrayList<>();
			for (int i = 0; i < in.length(); i++) {
				int id = insert(ds, in.getJSONObject(i));
				ids.put(id);
				added.add(id);
			}
			if ("true".equals(q.get("returnContent"))) {
				reply(ex, 201, ids.toString());
			} else {
				results.add(added);
				reply(ex, 201, new JSONObject().put("succeed", true)
						.put("newResourceLocation", dsUrl + "/featureResults/" + (results.size() - 1)).toString());
			}
		}
	}

	private List<Integer> ids(Dataset ds) {
		List<Integer> ids = new ArrayList<>();
		try (Cursor c = db.rawQuery("SELECT SmID FROM " + ds.table + " ORDER BY SmID", null)) {
			while (c.moveToNext()) {
				ids.add(c.getInt(0));
			}
		}
		return ids;
	}

	/** The known fields of a feature ({fieldNames, fieldValues, geometry}) as column values; SmID and unknown names are left out. */
	private ContentValues values(Dataset ds, JSONObject f) throws Exception {
		ContentValues v = new ContentValues();
		JSONArray names = f.optJSONArray("fieldNames"), vals = f.optJSONArray("fieldValues");
		for (int i = 0; names != null && i < names.length(); i++) {
			for (String[] fd : ds.fields) {
				if (!fd[0].equals("SmID") && fd[0].equalsIgnoreCase(names.getString(i))) {
					v.put("\"" + fd[0] + "\"", vals.getString(i));
				}
			}
		}
		JSONObject g = f.optJSONObject("geometry");
		if (g != null) {
			double[] b = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
			JSONArray pts = g.getJSONArray("points");
			for (int i = 0; i < pts.length(); i++) {
				double x = pts.getJSONObject(i).getDouble("x"), y = pts.getJSONObject(i).getDouble("y");
				b = new double[] {Math.min(b[0], x), Math.min(b[1], y), Math.max(b[2], x), Math.max(b[3], y)};
			}
			g.remove("id");
			v.put("SmGeometry", g.toString());
			v.put("SmMinX", b[0]);
			v.put("SmMinY", b[1]);
			v.put("SmMaxX", b[2]);
			v.put("SmMaxY", b[3]);
		}
		return v;
	}

	private int insert(Dataset ds, JSONObject f) throws Exception {
		ContentValues v = values(ds, f);
		if (v.size() == 0) {
			v.putNull("SmGeometry");
		}
		return (int) db.insertOrThrow(ds.table, null, v);
	}

	private JSONObject feature(Dataset ds, int id) throws Exception {
		try (Cursor c = db.rawQuery("SELECT * FROM " + ds.table + " WHERE SmID=?", new String[] {String.valueOf(id)})) {
			return c.moveToNext() ? feature(ds, c, null) : null;
		}
	}

	/** {ID, fieldNames, fieldValues (text, "" for none), geometry} of the cursor's row, for the fields named or all. */
	private static JSONObject feature(Dataset ds, Cursor c, List<String[]> fields) throws Exception {
		JSONObject f = new JSONObject().put("ID", c.getInt(c.getColumnIndexOrThrow("SmID")));
		JSONArray names = new JSONArray(), vals = new JSONArray();
		for (String[] fd : fields == null ? ds.fields : fields) {
			String value = c.getString(c.getColumnIndexOrThrow(fd[0]));
			names.put(fd[0]);
			vals.put(value == null ? "" : value);
		}
		f.put("fieldNames", names).put("fieldValues", vals);
		String g = c.getString(c.getColumnIndexOrThrow("SmGeometry"));
		if (g != null) {
			f.put("geometry", new JSONObject(g).put("id", f.getInt("ID")));
		}
		return f;
	}

	/** queryResults: SqlQuery (attributeFilter) or BoundsQuery (stored bounds meet the given bounds, and the filter). */
	private void query(HttpExchange ex, String map, JSONObject o) throws Exception {
		JSONObject params = o.getJSONObject("queryParameters");
		JSONObject qp = params.getJSONArray("queryParams").getJSONObject(0);
		Dataset ds = datasets.get(layers.get(map + "|" + qp.getString("name")));
		if (ds == null) {
			reply(ex, 404, error(404, "The layer " + qp.getString("name") + " does not exist in " + map + "."));
			return;
		}
		String mode = o.getString("queryMode");
		List<String> args = new ArrayList<>();
		String where = qp.optString("attributeFilter", "").trim();
		where = where.isEmpty() ? "1" : "(" + where + ")";
		if (mode.equals("BoundsQuery")) {
			JSONObject b = o.getJSONObject("bounds");
			where += " AND SmMinX<=? AND SmMaxX>=? AND SmMinY<=? AND SmMaxY>=?";
			args.add(String.valueOf(b.getJSONObject("rightTop").getDouble("x")));
			args.add(String.valueOf(b.getJSONObject("leftBottom").getDouble("x")));
			args.add(String.valueOf(b.getJSONObject("rightTop").getDouble("y")));
			args.add(String.valueOf(b.getJSONObject("leftBottom").getDouble("y")));
		} else if (!mode.equals("SqlQuery")) {
			reply(ex, 400, error(400, "queryMode " + mode + " is not supported."));
			return;
		}
		List<String[]> fields = new ArrayList<>();
		JSONArray wanted = qp.optJSONArray("fields");
		for (String[] fd : ds.fields) {
			boolean named = wanted == null;
			for (int i = 0; wanted != null && i < wanted.length(); i++) {
				named |= wanted.getString(i).equalsIgnoreCase(fd[0]);
			}
			if (named) {
				fields.add(fd);
			}
		}
		JSONArray order = qp.optJSONArray("orderBy");
		String orderBy = order == null ? "SmID" : order.join(",").replace("\"", "");
		JSONArray features = new JSONArray();
		int total;
		try (Cursor c = db.rawQuery("SELECT * FROM " + ds.table + " WHERE " + where + " ORDER BY " + orderBy,
				args.toArray(new String[0]))) {
			total = c.getCount();
			int start = params.optInt("startRecord", 0), count = params.optInt("expectCount", 100000);
			for (int i = start; i < total && i < start + count; i++) {
				c.moveToPosition(i);
				features.put(feature(ds, c, fields));
			}
		} catch (RuntimeException bad) {
			reply(ex, 400, error(400, "Invalid query: " + bad.getMessage()));
			return;
		}
		JSONArray names = new JSONArray(), types = new JSONArray(), captions = new JSONArray();
		for (String[] fd : fields) {
			names.put(fd[0]);
			types.put(fd[1]);
			captions.put(fd[2]);
		}
		JSONObject rs = new JSONObject().put("datasetName", ds.name).put("fields", names).put("fieldTypes", types)
				.put("fieldCaptions", captions).put("features", features);
		reply(ex, 200, new JSONObject().put("currentCount", features.length()).put("totalCount", total)
				.put("recordsets", new JSONArray().put(rs)).toString());
	}

	private static String error(int code, String msg) {
		return "{\"succeed\":false,\"error\":{\"code\":" + code + ",\"errorMsg\":" + JSONObject.quote(msg) + "}}";
	}

	private static void reply(HttpExchange ex, int status, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}
}
