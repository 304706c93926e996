/*
 * Wraps an org.json JSONArray and turns each JSONException from an indexed read into an
 * IllegalArgumentException that carries it as cause; SiJsonObject makes instances through the
 * package-private constructor.
 */
package com.torrerio.imb.jsonlib;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A JSON array; access errors are thrown unchecked.
 */
public class SiJsonArray {
	final JSONArray json;

	SiJsonArray(JSONArray json) {
		this.json = json;
	}

	public int getArraySize() {
		return json.length();
	}

	public String getString(int index) {
		try {
			return json.getString(index);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public SiJsonObject getJsonObject(int index) {
		try {
			return new SiJsonObject(json.getJSONObject(index));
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
