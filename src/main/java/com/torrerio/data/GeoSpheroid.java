package com.torrerio.data;

/**
 * The spheroid of a GeoDatum; a view on the coordinate system's native object.
 */
public class GeoSpheroid extends InternalHandle {

	GeoSpheroid(long prjHandle) {
		setHandle(prjHandle);
	}

	/** Semi-major axis in metres. */
	public double getAxis() {
		// Read from the coordinate system's native object through its handle.
		return PrjCoordSysNative.jni_GetAxis(liveHandle("getAxis()"));
	}
}
