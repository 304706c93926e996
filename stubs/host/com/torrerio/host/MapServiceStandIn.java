// Stands in for an online map service (REST maps of point features) on loopback, and for the engine's reading of such a map as a Rest datasource.
package com.torrerio.host;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpServer;
import com.torrerio.data.DatasetType;
import com.torrerio.data.FieldType;
import com.torrerio.data.GeometryType;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The service keeps the maps a test gives it, each a list of named points in longitude/latitude,
 * and answers GET {map URL}/features.json with {"features":[{"NAME","x","y"}]}. The engine opens a
 * map URL as a datasource of one image dataset (the picture the service draws) that holds the
 * map's features, so its layer has the map's extent.
 */
public final class MapServiceStandIn {
	private final HttpServer server;
	private final Map<String, JSONArray> maps = new ConcurrentHashMap<>();

	public MapServiceStandIn() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			JSONArray features = path.endsWith("/features.json") ? maps.get(path.substring(0, path.length() - 14)) : null;
			Loopback.reply(ex, features == null ? 404 : 200, "application/json",
					features == null ? "{\"error\":\"no map at " + path + "\"}" : "{\"features\":" + features + "}");
		});
		server.start();
	}

	/** Publishes a map of points given as name, x, y triples; returns the map's URL. */
	public String addMap(String path, Object... namesAndPoints) throws Exception {
		JSONArray features = new JSONArray();
		for (int i = 0; i < namesAndPoints.length; i += 3) {
			features.put(new JSONObject().put("NAME", namesAndPoints[i]).put("x", namesAndPoints[i + 1]).put("y", namesAndPoints[i + 2]));
		}
		maps.put(path, features);
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}

	/** The engine's side: the map at the URL as a UDB file of one image dataset, or null when the service has no such map. */
	static SQLiteDatabase open(String mapUrl) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(mapUrl + "/features.json").openConnection();
			if (c.getResponseCode() != 200) {
				return null;
			}
			JSONArray features;
			try (InputStream in = c.getInputStream()) {
				features = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("features");
			}
			String name = mapUrl.substring(mapUrl.lastIndexOf('/') + 1);
			SQLiteDatabase db = Udb.create(File.createTempFile(name, ".udb"));
			Udb.createDataset(db, name, DatasetType.IMAGE);
			Udb.addField(db, name, "NAME", FieldType.TEXT, null);
			for (int i = 0; i < features.length(); i++) {
				JSONObject f = features.getJSONObject(i);
				Geo point = new Geo(GeometryType.GEOPOINT.value());
				point.parts.add(new double[] { f.getDouble("x"), f.getDouble("y") });
				ContentValues values = new ContentValues();
				Udb.putGeometry(values, point, false);
				values.put("NAME", f.getString("NAME"));
				db.insertOrThrow("\"" + name + "\"", null, values);
			}
			return db;
		} catch (Exception unreachable) {
			return null;
		}
	}
}
