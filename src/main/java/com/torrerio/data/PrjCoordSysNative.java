package com.torrerio.data;

/**
 * Native entry points for coordinate systems. Types are PrjCoordSysType codes.
 */
class PrjCoordSysNative {
	public static native long jni_New(int type);

	public static native void jni_Delete(long handle);

	/**
	 * Returns a PrjCoordSysType code; a code outside the enum maps to null.
	 */
	public static native int jni_GetType(long handle);

	public static native void jni_SetType(long handle, int type);

	/** Semi-major axis of the spheroid under the coordinate system, in metres. */
	public static native double jni_GetAxis(long handle);
}
