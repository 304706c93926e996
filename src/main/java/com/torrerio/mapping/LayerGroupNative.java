package com.torrerio.mapping;

/** Native entry points of layer groups; an index of -1 appends. */
class LayerGroupNative {
	/**
	 * All arguments named layer or group are engine handles, not Java objects.
	 */
	static native boolean jni_IsLayerGroup(long layer);

	static native int jni_GetCount(long group);

	static native long jni_GetItemByIndex(long group, int index);

	static native boolean jni_Insert(long group, long layer, int index);

	static native boolean jni_Remove(long group, long layer, boolean dispose);

	/**
	 * Returns the new group's handle; an index of -1 appends it.
	 */
	static native long jni_InsertGroup(long group, String name, int index);
}
