package com.torrerio.data;

/**
 * Native entry points for vector datasets. Cursor types are CursorType codes, field types
 * FieldType codes; a recordset handle is owned by the caller.
 */
class DatasetVectorNative {
	/**
	 * The caller owns the recordset handle; 0 means no recordset.
	 */
	public static native long jni_Query(long handle, long queryParameterHandle);

	/** Records whose bounds meet the rectangle. */
	public static native long jni_QueryByBounds(long handle, double left, double bottom, double right, double top,
			int cursorType);

	/** All records, or none when isEmpty (for adding records). */
	public static native long jni_GetRecordset(long handle, boolean isEmpty, int cursorType);

	/**
	 * Same length and order as jni_GetFieldTypes; FieldInfos pairs them by index.
	 */
	public static native String[] jni_GetFieldNames(long handle);

	public static native int[] jni_GetFieldTypes(long handle);

	/** Adds a field; returns its index, -1 on failure. */
	public static native int jni_AddField(long handle, String name, int type, String defaultValue);
}
