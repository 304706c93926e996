package com.torrerio.data;

/**
 * Native entry points for datum transformation parameters.
 */
class CoordSysTransParameterNative {
	/**
	 * The caller owns the returned handle and frees it with jni_Delete.
	 */
	public static native long jni_New();

	public static native void jni_Delete(long handle);
}
