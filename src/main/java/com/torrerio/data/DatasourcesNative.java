package com.torrerio.data;

/**
 * Native entry points for a workspace's datasources. Engine types are EngineType codes; a
 * failed open or create returns 0.
 */
class DatasourcesNative {
	/**
	 * driver is passed as set, "" unless changed.
	 */
	public static native long jni_Open(long workspaceHandle, int engineType, String server, String alias,
			String driver);

	public static native long jni_Create(long workspaceHandle, int engineType, String server, String alias);
}
