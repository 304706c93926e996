// Stands in for the online GIS services: POI search, geocoding and reverse geocoding, route analysis, transit transfer, coordinate conversion.
package com.torrerio.host;

import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Works on the data a test gives it: POI records ({name,address,telephone,city,location:{x,y}}),
 * address records (the geocoding answer's shape: {address:{...,streetNumber:{street,number}},
 * location, formatedAddress, name}) and the service keys it accepts. Lengths are metres on the
 * sphere for longitude/latitude (type 0) and plane metres for Mercator (type 1).
 */
public final class GisServer {
	public final Set<String> keys = new HashSet<>();
	public final List<JSONObject> pois = new ArrayList<>();
	public final List<JSONObject> addresses = new ArrayList<>();
	private static final double R = 6378137;

	/** Serves this stand-in under /iserver/services/ on both ports. */
	public GisServer start() throws Exception {
		Loopback.serve("/iserver/services/", this::handle);
		return this;
	}

	private void handle(HttpExchange ex) throws java.io.IOException {
		Map<String, String> q = Loopback.query(ex);
		String path = ex.getRequestURI().getPath();
		try {
			if (!keys.contains(q.get("key"))) {
				Loopback.reply(ex, 401, "application/json", "{\"errorMsg\":\"invalid key\"}");
				return;
			}
			String body;
			if (path.endsWith("/poiinfos.json")) body = poi(q);
			else if (path.endsWith("/geocoding.json")) body = geocode(q);
			else if (path.endsWith("/geodecoding.json")) body = reverse(new JSONObject(q.get("location")));
			else if (path.endsWith("/pathanalystresults.json")) body = route(new JSONArray(q.get("pathAnalystParameters")).getJSONObject(0));
			else if (path.endsWith("/solutions.rjson")) body = transfer(q);
			else if (path.endsWith("/convert.json")) body = convert(new JSONArray(q.get("points")), Integer.parseInt(q.get("from")), Integer.parseInt(q.get("to")));
			else {
				Loopback.reply(ex, 404, "text/plain", "not found");
				return;
			}
			Loopback.reply(ex, 200, "application/json;charset=utf-8", body);
		} catch (Exception e) {
			Loopback.reply(ex, 400, "application/json", "{\"error\":{\"errorMsg\":" + JSONObject.quote(e.toString()) + "}}");
		}
	}

	/** POIs whose name or address holds the keywords, in the city, one page of them, and the total. */
	private String poi(Map<String, String> q) throws Exception {
		String kw = q.get("keywords"), city = q.get("city");
		int size = Integer.parseInt(q.get("pageSize")), page = Integer.parseInt(q.get("pageNum"));
		List<JSONObject> hits = new ArrayList<>();
		for (JSONObject p : pois)
			if ((p.getString("name").contains(kw) || p.getString("address").contains(kw)) && p.getString("city").equals(city)) hits.add(p);
		JSONArray out = new JSONArray();
		for (int i = page * size; i < Math.min(hits.size(), (page + 1) * size); i++) {
			JSONObject p = new JSONObject(hits.get(i).toString());
			p.put("score", String.format(java.util.Locale.ROOT, "%.2f", (double) kw.length() / p.getString("name").length()));
			out.put(p);
		}
		return new JSONObject().put("totalHits", hits.size()).put("poiInfos", out).toString();
	}

	/** Addresses whose formatted address holds the given address, in the city, at most maxResult. */
	private String geocode(Map<String, String> q) throws Exception {
		String addr = q.get("address"), city = q.get("city");
		int max = Integer.parseInt(q.get("maxResult"));
		JSONArray out = new JSONArray();
		for (JSONObject a : addresses) {
			String full = a.getString("formatedAddress");
			if (out.length() < max && full.contains(addr) && a.getJSONObject("address").getString("city").equals(city)) {
				JSONObject r = new JSONObject(a.toString()).put("confidence", 100 * addr.length() / full.length());
				r.getJSONObject("address").getJSONObject("streetNumber").put("distance", "0");
				out.put(r);
			}
		}
		return out.toString();
	}

	/** The address nearest to the point, with its distance in metres. */
	private String reverse(JSONObject pt) throws Exception {
		JSONObject best = null;
		double bestD = Double.MAX_VALUE;
		for (JSONObject a : addresses) {
			double d = metres(pt, a.getJSONObject("location"), 0);
			if (d < bestD) {
				bestD = d;
				best = a;
			}
		}
		JSONObject r = new JSONObject(best.toString());
		r.getJSONObject("address").getJSONObject("streetNumber").put("distance", String.valueOf(Math.round(bestD)));
		return r.toString();
	}

	/**
	 * A route through start, pass points and end: one path info per leg (junction at the leg's
	 * start, turn 0 straight / 1 left / 2 right against the previous leg), length the sum of the
	 * legs, time in seconds at 30 km/h (shortest), 40 km/h (no highway) or 60 km/h (recommended).
	 */
	private String route(JSONObject p) throws Exception {
		int to = p.optInt("to", 0);
		JSONArray pts = new JSONArray().put(p.getJSONObject("startPoint"));
		JSONArray pass = p.optJSONArray("passPoints");
		for (int i = 0; pass != null && i < pass.length(); i++) pts.put(pass.getJSONObject(i));
		pts.put(p.getJSONObject("endPoint"));
		JSONArray infos = new JSONArray();
		double total = 0;
		for (int i = 0; i + 1 < pts.length(); i++) {
			JSONObject a = pts.getJSONObject(i), b = pts.getJSONObject(i + 1);
			double len = metres(a, b, to);
			int turn = 0;
			if (i > 0) {
				JSONObject o = pts.getJSONObject(i - 1);
				double cross = (a.getDouble("x") - o.getDouble("x")) * (b.getDouble("y") - a.getDouble("y"))
						- (a.getDouble("y") - o.getDouble("y")) * (b.getDouble("x") - a.getDouble("x"));
				turn = cross > 0 ? 1 : cross < 0 ? 2 : 0;
			}
			infos.put(new JSONObject().put("junction", a).put("dirToSwerve", turn).put("length", Math.round(len)).put("routeName", "leg " + (i + 1)));
			total += len;
		}
		String type = p.optString("routeType");
		double speed = ("NOHIGHWAY".equals(type) ? 40 : "RECOMMEND".equals(type) ? 60 : 30) / 3.6;
		return new JSONArray().put(new JSONObject().put("pathPoints", pts).put("pathInfos", infos)
				.put("pathLength", Math.round(total)).put("pathTime", Math.round(total / speed))).toString();
	}

	/**
	 * Up to resultCount (at most 2) solutions from start to end: walk to a stop 5% of the way, ride
	 * to the stop at 95% on 1 line (0 transfers) or 2 lines (1 transfer at the middle), walk on.
	 * A stop every 800 m, buses at 25 km/h.
	 */
	private String transfer(Map<String, String> q) throws Exception {
		JSONObject s = xy(new JSONObject(q.get("startPosition"))), e = xy(new JSONObject(q.get("endPosition")));
		int to = Integer.parseInt(q.get("to"));
		String sn = q.get("startName"), en = q.get("endName");
		JSONObject s1 = along(s, e, 0.05), e1 = along(s, e, 0.95);
		JSONArray items = new JSONArray();
		for (int k = 0; k < Math.min(2, Integer.parseInt(q.get("resultCount"))); k++) {
			JSONArray walks = new JSONArray().put(walk(1, s, s1, to)).put(walk(2, e1, e, to));
			JSONArray lines = new JSONArray();
			for (int i = 0; i <= k; i++) {
				JSONObject up = along(s1, e1, (double) i / (k + 1)), down = along(s1, e1, (double) (i + 1) / (k + 1));
				double d = metres(up, down, to);
				int stops = (int) Math.ceil(d / 800);
				String from = i == 0 ? sn + " stop" : "transfer stop " + i, dest = i == k ? en + " stop" : "transfer stop " + (i + 1);
				lines.put(new JSONObject().put("lineItems", new JSONArray().put(new JSONObject().put("direct", "towards " + dest)
						.put("distance", Math.round(d)).put("upPosition", up).put("downPosition", down).put("startStopIndex", 0)
						.put("endStopIndex", stops).put("passStopCount", stops).put("startStopName", from).put("endStopName", dest)
						.put("lineName", "line " + (k + 1) + "-" + (i + 1)).put("lineTime", String.valueOf(Math.round(d / (25 / 3.6) / 60)))
						.put("lineType", "BUS").put("walkDistance", 0))));
			}
			items.put(new JSONObject().put("transferCount", k).put("walkInfos", walks).put("linesItems", lines)
					.put("start", new JSONObject().put("name", sn).put("walkDistance", Math.round(metres(s, s1, to))).put("position", s))
					.put("end", new JSONObject().put("name", en).put("walkDistance", Math.round(metres(e1, e, to))).put("position", e)));
		}
		return new JSONObject().put("solutionItems", items).toString();
	}

	/** Points from one coordinate type to another: 0 longitude/latitude, 1 spherical Mercator. */
	private String convert(JSONArray pts, int from, int to) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; i < pts.length(); i++) {
			double x = pts.getJSONObject(i).getDouble("x"), y = pts.getJSONObject(i).getDouble("y");
			if (from == 0 && to == 1) {
				x = Math.toRadians(x) * R;
				y = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(y) / 2)) * R;
			} else if (from == 1 && to == 0) {
				x = Math.toDegrees(x / R);
				y = Math.toDegrees(2 * Math.atan(Math.exp(y / R)) - Math.PI / 2);
			}
			out.put(new JSONObject().put("x", x).put("y", y));
		}
		return out.toString();
	}

	private static JSONObject walk(int id, JSONObject a, JSONObject b, int to) throws Exception {
		return new JSONObject().put("distance", Math.round(metres(a, b, to))).put("line", new JSONObject().put("id", id)
				.put("parts", new JSONArray().put(2)).put("points", new JSONArray().put(a).put(b)).put("type", "LINE"));
	}

	private static JSONObject xy(JSONObject p) throws Exception {
		return new JSONObject().put("x", p.getDouble("x")).put("y", p.getDouble("y"));
	}

	private static JSONObject along(JSONObject a, JSONObject b, double t) throws Exception {
		return new JSONObject().put("x", a.getDouble("x") + t * (b.getDouble("x") - a.getDouble("x")))
				.put("y", a.getDouble("y") + t * (b.getDouble("y") - a.getDouble("y")));
	}

	/** Great-circle metres for type 0, plane metres otherwise. */
	static double metres(JSONObject a, JSONObject b, int type) throws Exception {
		double x1 = a.getDouble("x"), y1 = a.getDouble("y"), x2 = b.getDouble("x"), y2 = b.getDouble("y");
		if (type != 0) return Math.hypot(x2 - x1, y2 - y1);
		double p1 = Math.toRadians(y1), p2 = Math.toRadians(y2);
		double h = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(x2 - x1) / 2), 2);
		return 2 * R * Math.asin(Math.sqrt(h));
	}
}
