package com.torrerio.data;

/**
 * Native entry points common to all datasets.
 */
class DatasetNative {
	/**
	 * Returns a DatasetType code; fromValue maps unknown codes to null.
	 */
	public static native int jni_GetType(long handle);

	public static native String jni_GetName(long handle);

	public static native String jni_GetDescription(long handle);

	public static native void jni_SetDescription(long handle, String description);

	/** A new native coordinate system, owned by the caller. */
	public static native long jni_GetPrjCoordSys(long handle);

	public static native void jni_SetPrjCoordSys(long handle, long prjHandle);

	/**
	 * Used to match a dataset to its Datasource wrapper by handle.
	 */
	public static native long jni_GetDatasource(long handle);
}
