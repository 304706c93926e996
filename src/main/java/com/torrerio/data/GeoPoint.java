/*
 * Point geometry, created empty or built from one Point2D, that can read GeoJSON.
 */
package com.torrerio.data;

public class GeoPoint extends Geometry {

	public GeoPoint() {
		super(GeometryType.GEOPOINT);
	}

	public GeoPoint(Point2D point) {
		this();
		// The point is passed as a one-point part in the form {x, y}.
		GeometryNative.jni_AddPart(getHandle(), new double[] { point.getX(), point.getY() });
	}

	GeoPoint(long handle, boolean disposable) {
		super(handle, disposable);
	}

	public boolean fromGeoJSON(String text) {
		return readGeoJSON(text, "fromGeoJSON(String text)");
	}
}
