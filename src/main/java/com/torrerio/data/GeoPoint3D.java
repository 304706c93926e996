/*
 * 3D point geometry, created empty or wrapped from a native handle.
 */
package com.torrerio.data;

public class GeoPoint3D extends Geometry {

	public GeoPoint3D() {
		super(GeometryType.GEOPOINT3D);
	}

	GeoPoint3D(long handle, boolean disposable) {
		super(handle, disposable);
	}
}
