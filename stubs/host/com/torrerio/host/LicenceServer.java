// Stands in for the recyclable-licence server (query, activation, phone binding, recycling, upgrade, UUID check): it holds no serial, licence, device or phone, so it refuses every request.
package com.torrerio.host;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers POST &lt;base&gt;&lt;operation&gt;?appKey=.. with HTTP 403 and {code, des, data:null}: the
 * code for a missing field first (201 app key, 215 version, 202 serial, 203 modules, 208 phone,
 * 207 UUID, 210 phone and UUID), else the operation's refusal for what it does not hold: query
 * and upgrade 204 (no such serial), activation 205 (no licence to give), binding and recycling by
 * UUID 209 (no such UUID), recycling by phone 218 (no such phone), UUID check 201 (not known).
 */
public final class LicenceServer {
	/** Each request as {op, body}, in order of arrival. */
	public final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<>());

	public LicenceServer start() throws Exception {
		Loopback.serve("/api/web/v1/ilicense/mobile/", this::handle);
		return this;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), op = path.substring(path.lastIndexOf('/') + 1);
		try {
			JSONObject b = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			requests.add(new JSONObject().put("op", op).put("body", b));
			JSONObject r = refusal(op, Loopback.query(ex).get("appKey"), b);
			if (r == null) Loopback.reply(ex, 404, "text/plain", "not found");
			else Loopback.reply(ex, 403, "application/json;charset=utf-8", r.put("data", JSONObject.NULL).toString());
		} catch (JSONException e) {
			Loopback.reply(ex, 400, "text/plain", e.toString());
		}
	}

	/** The refusal {code, des} for the operation, or null for an unknown operation. */
	private static JSONObject refusal(String op, String appKey, JSONObject b) throws JSONException {
		boolean sn = !b.optString("userSerialID").isEmpty(), uuid = !b.optString("UUID").isEmpty(), phone = !b.optString("phoneNumber").isEmpty();
		if (appKey == null || appKey.isEmpty()) return no(201, "app key missing");
		if (!b.has("version")) return no(215, "version missing");
		switch (op) {
			case "query": return sn ? no(204, "no such serial") : no(202, "serial missing");
			case "activation": return !sn ? no(202, "serial missing") : b.optString("module").isEmpty() ? no(203, "modules missing") : no(205, "no licence to give");
			case "bindPhoneNumber": return !phone ? no(208, "phone missing") : !uuid ? no(207, "UUID missing") : no(209, "no such UUID");
			case "recycleLicense": return phone ? no(218, "no such phone") : uuid ? no(209, "no such UUID") : no(210, "phone and UUID missing");
			case "upgrade": return !sn ? no(202, "serial missing") : b.optString("userSerialIDNew").isEmpty() ? no(211, "new serial missing") : no(204, "no such serial");
			case "isUUIDExist": return uuid ? no(201, "no such UUID") : no(207, "UUID missing");
			default: return null;
		}
	}

	private static JSONObject no(int code, String des) throws JSONException {
		return new JSONObject().put("code", code).put("des", des);
	}
}
