/*
 * Wraps an org.json JSONObject that is parsed from text or handed in by a parent wrapper. Each put
 * and get rethrows a JSONException as an IllegalArgumentException with it as cause, and nested
 * objects and arrays come back in new wrappers.
 */
package com.torrerio.imb.jsonlib;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object; parse or access errors are thrown unchecked.
 */
public class SiJsonObject {
	final JSONObject json;

	SiJsonObject(JSONObject json) {
		this.json = json;
	}

	/**
	 * Text that is not a JSON object fails here, before any read.
	 */
	public SiJsonObject(String text) {
		try {
			json = new JSONObject(text);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public void put(String key, String value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public int getInt(String key) {
		try {
			// Fails when the key is missing or its value cannot become an int.
			return json.getInt(key);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public String getString(String key) {
		try {
			return json.getString(key);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public SiJsonObject getJsonObject(String key) {
		try {
			return new SiJsonObject(json.getJSONObject(key));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public SiJsonArray getJsonArray(String key) {
		try {
			return new SiJsonArray(json.getJSONArray(key));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Empty, so calling it releases nothing.
	 */
	public void dispose() {
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
