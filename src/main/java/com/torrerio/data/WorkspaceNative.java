package com.torrerio.data;

/**
 * Native entry points for workspaces.
 */
class WorkspaceNative {
	/**
	 * Returns a handle that Workspace owns and deletes on dispose.
	 */
	public static native long jni_New();

	/** Closes every datasource of the workspace and deletes it. */
	public static native void jni_Delete(long handle);

	/**
	 * Index of the map with this name.
	 */
	public static native int jni_IndexOfMap(long handle, String name);

	public static native String jni_GetMapName(long handle, int index);
}
