/*
 * Declares the native calls that GeoStyle makes. Each call but jni_New takes the style handle as
 * its first argument.
 */
package com.torrerio.data;

/**
 * Native entry points for geometry styles. Colours are Android ARGB ints.
 */
class GeoStyleNative {
	public static native long jni_New();

	public static native void jni_Delete(long handle);

	/**
	 * Returns a new native style, which GeoStyle.clone wraps as owned.
	 */
	public static native long jni_Clone(long handle);

	public static native void jni_SetLineColor(long handle, int argb);

	public static native void jni_SetFillForeColor(long handle, int argb);

	public static native void jni_SetLineWidth(long handle, double width);

	public static native void jni_SetLineSymbolID(long handle, int id);

	public static native void jni_SetFillOpaqueRate(long handle, int rate);
}
