package com.torrerio.mapping;

/** Native entry points of a layer's selection (a set of geometry IDs). */
class SelectionNative {
	static native void jni_Clear(long handle);

	static native boolean jni_Add(long handle, int id);
}
