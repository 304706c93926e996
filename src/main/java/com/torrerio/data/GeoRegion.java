/*
 * Region geometry built from points, with planar area and GeoJSON reading through the native
 * region handle.
 */
package com.torrerio.data;

public class GeoRegion extends Geometry {

	public GeoRegion() {
		super(GeometryType.GEOREGION);
	}

	public GeoRegion(Point2Ds points) {
		this();
		// All the points form one part, added after this() has created the native region.
		addPoints(points, "GeoRegion(Point2Ds points)");
	}

	GeoRegion(long handle, boolean disposable) {
		super(handle, disposable);
	}

	/** Planar area in the region's own units squared. */
	public double getArea() {
		return GeometryNative.jni_GetArea(liveHandle("getArea()"));
	}

	public boolean fromGeoJSON(String text) {
		return readGeoJSON(text, "fromGeoJSON(String text)");
	}
}
