package com.torrerio.data;

/**
 * The datum of a GeoCoordSys; a view on the coordinate system's native object.
 */
public class GeoDatum extends InternalHandle {

	GeoDatum(long prjHandle) {
		// Still the coordinate system's handle, passed on to GeoSpheroid.
		setHandle(prjHandle);
	}

	public GeoSpheroid getGeoSpheroid() {
		return new GeoSpheroid(liveHandle("getGeoSpheroid()"));
	}
}
