package com.torrerio.mapping;

/** The engine's cancel flag of a geometry event, read and written through its handle. */
class GeometryDeletingFlag {
	static native boolean getFlag(long flagHandle);

	static native void setFlag(long flagHandle, boolean cancel);

	/**
	 * get and set are other names for the native getFlag and setFlag.
	 */
	static boolean get(long flagHandle) {
		return getFlag(flagHandle);
	}

	static void set(long flagHandle, boolean cancel) {
		setFlag(flagHandle, cancel);
	}
}
