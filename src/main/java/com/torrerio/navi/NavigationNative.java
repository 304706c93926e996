/*
 * Static native methods, each taking the engine's navigation handle as its first argument.
 */
package com.torrerio.navi;

/** Native entry points of route navigation. */
class NavigationNative {
	static native void jni_SetViewSize(long handle, int width, int height);

	static native void jni_SetRouteStyle(long handle, long styleHandle);

	static native void jni_CleanPath(long handle);

	static native void jni_StopGuide(long handle);
}
