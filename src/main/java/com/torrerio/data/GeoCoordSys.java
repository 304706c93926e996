package com.torrerio.data;

/**
 * The geographic coordinate system under a PrjCoordSys; a view on the same native object.
 */
public class GeoCoordSys extends InternalHandle {

	GeoCoordSys(long prjHandle) {
		// Holds the PrjCoordSys handle itself; it owns nothing and frees nothing.
		setHandle(prjHandle);
	}

	public GeoDatum getGeoDatum() {
		return new GeoDatum(liveHandle("getGeoDatum()"));
	}
}
