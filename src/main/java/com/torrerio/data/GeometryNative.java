package com.torrerio.data;

/**
 * Native entry points for geometries. A geometry is a list of parts; each part is a flat
 * x0, y0, x1, y1, ... array in the geometry's own units.
 */
class GeometryNative {
	/**
	 * Takes a GeometryType code and returns a handle the caller owns and must delete.
	 */
	public static native long jni_New(int type);

	public static native void jni_Delete(long handle);

	public static native long jni_Clone(long handle);

	/**
	 * Returns a GeometryType code; GeometryType.fromValue maps unknown codes to null.
	 */
	public static native int jni_GetType(long handle);

	/** Returns the index of the new part. */
	public static native int jni_AddPart(long handle, double[] xy);

	public static native int jni_GetPartCount(long handle);

	/**
	 * Geometry.toJson reads the result as x, y pairs.
	 */
	public static native double[] jni_GetPart(long handle, int index);

	/** Removes every part. */
	public static native void jni_Clear(long handle);

	public static native void jni_SetText(long handle, String text, double rotation);

	/** Planar length in the geometry's units. */
	public static native double jni_GetLength(long handle);

	/** Planar area in the geometry's units squared. */
	public static native double jni_GetArea(long handle);

	public static native void jni_SetStyle(long handle, long styleHandle);
}
