// Stands in for the weather service the main screen asks (its URL's path on the loopback HTTP(S) servers), answering from the cities a test gives it.
package com.torrerio.host;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GET ...?city=name answers {msg:"查询成功", result:{result:{winddirect, windpower, daily:[{day:
 * {weather, temphigh}, night:{templow}}], aqi:{pm2_5, quality}}}} for a known city and
 * {msg:"城市不存在"} for any other.
 */
public final class WeatherStandIn {
	private static final Map<String, String> CITIES = new ConcurrentHashMap<>();

	private WeatherStandIn() {}

	/** Serves the weather path on both loopback ports; the cities given before stay. */
	public static void start(String path) throws Exception {
		Loopback.serve(path, ex -> {
			String answer = CITIES.get(String.valueOf(Loopback.query(ex).get("city")));
			Loopback.reply(ex, 200, "application/json;charset=utf-8", answer != null ? answer : "{\"msg\":\"城市不存在\"}");
		});
	}

	/** Today's weather of a city. */
	public static void put(String city, String weather, String low, String high, String windDirection, String windPower,
			String pm25, String quality) throws Exception {
		JSONObject daily = new JSONObject().put("day", new JSONObject().put("weather", weather).put("temphigh", high))
				.put("night", new JSONObject().put("templow", low));
		JSONObject result = new JSONObject().put("winddirect", windDirection).put("windpower", windPower)
				.put("daily", new JSONArray().put(daily)).put("aqi", new JSONObject().put("pm2_5", pm25).put("quality", quality));
		CITIES.put(city, new JSONObject().put("msg", "查询成功").put("result", new JSONObject().put("result", result)).toString());
	}
}
