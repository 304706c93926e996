package com.torrerio.data;

/**
 * Spatial relations and measures of geometries.
 */
public class Geometrist {
	private Geometrist() {
	}

	public static boolean hasIntersection(GeoRegion region, Geometry geometry) {
		// Region handle first, other geometry second; neither is checked for disposal here.
		return GeometristNative.jni_HasIntersection(InternalHandle.getHandle(region),
				InternalHandle.getHandle(geometry));
	}

	/** The line's length on the earth, in metres, its points being in the given system. */
	public static double computeGeodesicLength(GeoLine line, PrjCoordSys prjCoordSys) {
		// prjCoordSys says how to read the line's points; the result is in metres either way.
		return GeometristNative.jni_ComputeGeodesicLength(InternalHandle.getHandle(line),
				InternalHandle.getHandle(prjCoordSys));
	}
}
