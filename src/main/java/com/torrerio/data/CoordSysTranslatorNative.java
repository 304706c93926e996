package com.torrerio.data;

/**
 * Native entry points for coordinate transforms. Point arrays are x0, y0, x1, y1, ... and are
 * transformed in place.
 */
class CoordSysTranslatorNative {
	/** Lon/lat to the coordinate system. */
	public static native boolean jni_Forward(double[] xy, long prjHandle);

	/** The coordinate system to lon/lat. */
	public static native boolean jni_Inverse(double[] xy, long prjHandle);

	/** Transforms the geometry in place from one coordinate system to another. */
	public static native boolean jni_Convert(long geometryHandle, long srcPrjHandle, long desPrjHandle,
			long parameterHandle, int method);
}
