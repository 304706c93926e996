/*
 * Native calls for themes. The subclasses create an engine theme with jni_New from a ThemeType
 * code and copy one with jni_Clone. The remaining calls read the type, exchange memory data as key
 * and value arrays, stop rendering, and convert to and from XML with a version number.
 */
package com.torrerio.mapping;

/** Native entry points of themes. */
class ThemeNative {
	static native long jni_New(int type);

	static native long jni_Clone(long handle);

	static native int jni_GetType(long handle);

	static native int jni_GetMemoryDataCount(long handle);

	static native void jni_GetMemoryData(long handle, String[] keys, String[] values);

	static native void jni_SetMemoryData(long handle, String[] keys, String[] values);

	static native void jni_StopRenderMap(long handle);

	static native boolean jni_FromXML(long handle, String xml, int version);

	static native String jni_ToXML(long handle, int version);
}
