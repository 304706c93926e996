package com.torrerio.data;

/**
 * Native entry points for a datasource's datasets. Types are DatasetType codes.
 */
class DatasetsNative {
	public static native int jni_GetCount(long datasourceHandle);

	/** The handle of the dataset at index, 0 when there is none. */
	public static native long jni_Get(long datasourceHandle, int index);

	/** The index of the named dataset (any case), -1 when there is none. */
	public static native int jni_IndexOf(long datasourceHandle, String name);

	/** True when name is a legal dataset name that no dataset uses. */
	public static native boolean jni_IsAvailableDatasetName(long datasourceHandle, String name);

	/**
	 * Returns false when nothing was deleted; Datasets then keeps the wrapper.
	 */
	public static native boolean jni_Delete(long datasourceHandle, String name);

	/**
	 * Returns 0 when the name is taken or illegal, which Datasets turns into null.
	 */
	public static native long jni_CreateVector(long datasourceHandle, String name, int type, int encodeType);
}
