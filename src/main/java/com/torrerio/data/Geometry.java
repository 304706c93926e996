/*
 * Wraps a native geometry, held by handle, whose parts are flat x, y arrays. Geometries are made
 * either new and owned, or through createInstance, which reads the native type code and picks the
 * matching subclass. Every call first goes through liveHandle, so a disposed geometry throws
 * instead of passing 0 to the engine. The JSON methods first clear the native parts and then add
 * them back one by one with jni_AddPart. toJson and fromJson use one shared server form, and
 * readGeoJSON reads standard GeoJSON coordinates.
 */
package com.torrerio.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of all geometries. Each owns a native geometry that dispose deletes.
 */
public abstract class Geometry extends InternalHandleDisposable {

	/**
	 * Creates and owns a new empty native geometry of the given type, so dispose deletes it.
	 */
	Geometry(GeometryType type) {
		setHandle(GeometryNative.jni_New(type.value()), true);
	}

	/**
	 * Wraps an existing native geometry, and deletes it on dispose only when disposable is true.
	 */
	Geometry(long handle, boolean disposable) {
		setHandle(handle, disposable);
	}

	/**
	 * Wraps a native geometry in the class that matches its type; null for a 0 handle.
	 */
	public static Geometry createInstance(long handle, boolean disposable) {
		if (handle == 0) {
			return null;
		}
		// A type code outside the enum's range gives null here, and so this method returns null.
		GeometryType type = GeometryType.fromValue(GeometryNative.jni_GetType(handle));
		if (type == null) {
			return null;
		}
		switch (type) {
		case GEOPOINT:
			return new GeoPoint(handle, disposable);
		case GEOLINE:
			return new GeoLine(handle, disposable);
		case GEOREGION:
			return new GeoRegion(handle, disposable);
		case GEOTEXT:
			return new GeoText(handle, disposable);
		case GEOPOINT3D:
			return new GeoPoint3D(handle, disposable);
		case GEOLINE3D:
			return new GeoLine3D(handle, disposable);
		// After the six cases above, GEOREGION3D is the only constant left, so only it reaches the
		// default branch.
		default:
			return new GeoRegion3D(handle, disposable);
		}
	}

	public GeometryType getType() {
		return GeometryType.fromValue(GeometryNative.jni_GetType(liveHandle("getType()")));
	}

	public boolean isEmpty() {
		// A geometry counts as empty when it has no parts.
		return GeometryNative.jni_GetPartCount(liveHandle("isEmpty()")) == 0;
	}

	public void setStyle(GeoStyle style) {
		GeometryNative.jni_SetStyle(liveHandle("setStyle(GeoStyle style)"), InternalHandle.getHandle(style));
	}

	@Override
	public Geometry clone() {
		// The clone is a new native copy owned by the returned object.
		return createInstance(GeometryNative.jni_Clone(liveHandle("clone()")), true);
	}

	@Override
	public void dispose() {
		// A geometry that does not own its native object keeps its handle and stays usable after
		// dispose.
		if (!getIsDisposable()) {
			return;
		}
		if (getHandle() != 0) {
			GeometryNative.jni_Delete(getHandle());
		}
		clearHandle();
	}

	int addPoints(Point2Ds points, String method) {
		return GeometryNative.jni_AddPart(liveHandle(method), points.toArray());
	}

	/**
	 * The server form: {"type":"LINE","parts":[n, ...],"points":[{"x":..,"y":..}, ...]}.
	 */
	public String toJson() {
		long h = liveHandle("toJson()");
		try {
			JSONObject json = new JSONObject();
			// Drops the "GEO" prefix, so GEOLINE is written as "LINE" and GEOPOINT3D as "POINT3D".
			json.put("type", getType().name().substring(3));
			JSONArray parts = new JSONArray();
			JSONArray points = new JSONArray();
			int count = GeometryNative.jni_GetPartCount(h);
			for (int i = 0; i < count; i++) {
				double[] xy = GeometryNative.jni_GetPart(h, i);
				// Each part records its point count, so a part array of length 6 is written as 3.
				parts.put(xy.length / 2);
				for (int j = 0; j < xy.length; j += 2) {
					points.put(new JSONObject().put("x", xy[j]).put("y", xy[j + 1]));
				}
			}
			json.put("parts", parts);
			json.put("points", points);
			return json.toString();
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Reads the form toJson writes, from its text or from any JSON object whose toString is that
	 * text; without "parts" all points make one part.
	 */
	public boolean fromJson(Object json) {
		long h = liveHandle("fromJson(String json)");
		try {
			JSONObject obj = new JSONObject(json.toString());
			JSONArray points = obj.getJSONArray("points");
			JSONArray parts = obj.optJSONArray("parts");
			// The parts are cleared before any point is read, so a JSONException thrown later
			// returns false and leaves only the parts added so far.
			GeometryNative.jni_Clear(h);
			int next = 0;
			// Without "parts", one part holds every point, so five points make a single five-point
			// part.
			int partCount = parts == null ? 1 : parts.length();
			for (int i = 0; i < partCount; i++) {
				// The cursor next runs through all parts: with parts [2,3], points 0–1 form part 0
				// and points 2–4 form part 1.
				int n = parts == null ? points.length() : parts.getInt(i);
				double[] xy = new double[n * 2];
				for (int j = 0; j < n; j++, next++) {
					xy[2 * j] = points.getJSONObject(next).getDouble("x");
					xy[2 * j + 1] = points.getJSONObject(next).getDouble("y");
				}
				GeometryNative.jni_AddPart(h, xy);
			}
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	public boolean fromJson(com.torrerio.imb.jsonlib.SiJsonObject json) {
		return fromJson(json.toString());
	}

	/** Reads a GeoJSON geometry, or the geometry of a GeoJSON feature. */
	boolean readGeoJSON(String text, String method) {
		long h = liveHandle(method);
		try {
			JSONObject obj = new JSONObject(text);
			// A GeoJSON feature is unwrapped to its "geometry" member, while a bare geometry is
			// used as it is.
			if (obj.has("geometry")) {
				obj = obj.getJSONObject("geometry");
			}
			GeometryNative.jni_Clear(h);
			addGeoJSONParts(h, obj.getJSONArray("coordinates"));
			// Succeeds only if at least one part was added.
			return !isEmpty();
		} catch (JSONException e) {
			return false;
		}
	}

	private static void addGeoJSONParts(long h, JSONArray coordinates) throws JSONException {
		// A bare position [x, y] becomes a part with one point, and an empty array throws on
		// getDouble and makes the read fail.
		if (coordinates.optJSONArray(0) == null) {
			GeometryNative.jni_AddPart(h, new double[] { coordinates.getDouble(0), coordinates.getDouble(1) });
		} else if (coordinates.getJSONArray(0).optJSONArray(0) == null) {
			double[] xy = new double[coordinates.length() * 2];
			for (int i = 0; i < coordinates.length(); i++) {
				xy[2 * i] = coordinates.getJSONArray(i).getDouble(0);
				xy[2 * i + 1] = coordinates.getJSONArray(i).getDouble(1);
			}
			GeometryNative.jni_AddPart(h, xy);
		} else {
			for (int i = 0; i < coordinates.length(); i++) {
				addGeoJSONParts(h, coordinates.getJSONArray(i));
			}
		}
	}
}
