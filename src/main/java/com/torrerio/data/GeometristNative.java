package com.torrerio.data;

/**
 * Native entry points for geometry analysis.
 */
class GeometristNative {
	/**
	 * Region first, the other geometry second, as Geometrist passes them.
	 */
	public static native boolean jni_HasIntersection(long geometryHandle1, long geometryHandle2);

	/** Length along the earth's surface in metres. */
	public static native double jni_ComputeGeodesicLength(long lineHandle, long prjHandle);
}
