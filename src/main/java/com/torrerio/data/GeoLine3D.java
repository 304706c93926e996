/*
 * 3D line geometry, created empty or wrapped from a native handle.
 */
package com.torrerio.data;

public class GeoLine3D extends Geometry {

	public GeoLine3D() {
		super(GeometryType.GEOLINE3D);
	}

	GeoLine3D(long handle, boolean disposable) {
		super(handle, disposable);
	}
}
