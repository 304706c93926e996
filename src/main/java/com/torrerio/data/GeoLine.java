/*
 * Line geometry whose parts go through Geometry.addPoints. Length and GeoJSON reading use the
 * native line handle.
 */
package com.torrerio.data;

public class GeoLine extends Geometry {

	public GeoLine() {
		super(GeometryType.GEOLINE);
	}

	public GeoLine(Point2Ds points) {
		// The no-argument constructor creates the native line before any points are added to it.
		this();
		addPart(points);
	}

	GeoLine(long handle, boolean disposable) {
		super(handle, disposable);
	}

	public int addPart(Point2Ds points) {
		return addPoints(points, "addPart(Point2Ds points)");
	}

	/** Planar length in the line's own units. */
	public double getLength() {
		return GeometryNative.jni_GetLength(liveHandle("getLength()"));
	}

	public boolean fromGeoJSON(String text) {
		return readGeoJSON(text, "fromGeoJSON(String text)");
	}
}
