package com.torrerio.mapping;

/** Native entry points of the tracking and screen layers. */
class OverlayLayerNative {
	static native int jni_Add(long layer, long geometry, String tag);

	static native void jni_Clear(long layer);

	static native int jni_GetCount(long layer);
}
