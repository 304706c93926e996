/*
 * 3D region geometry, created empty or wrapped from a native handle.
 */
package com.torrerio.data;

public class GeoRegion3D extends Geometry {

	public GeoRegion3D() {
		super(GeometryType.GEOREGION3D);
	}

	GeoRegion3D(long handle, boolean disposable) {
		super(handle, disposable);
	}
}
