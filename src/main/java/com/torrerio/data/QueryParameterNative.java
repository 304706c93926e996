package com.torrerio.data;

/**
 * Native entry points for query parameters.
 */
class QueryParameterNative {
	public static native long jni_New();

	public static native void jni_Delete(long handle);

	public static native long jni_Clone(long handle);

	/** A SQL condition, optionally followed by "Limit offset,count". */
	public static native void jni_SetAttributeFilter(long handle, String filter);

	public static native void jni_SetResultFields(long handle, String[] fields);

	public static native void jni_SetCursorType(long handle, int cursorType);

	public static native void jni_SetHasGeometry(long handle, boolean hasGeometry);
}
