package com.torrerio.data;

/**
 * Native entry points for recordsets: a cursor over a dataset's records with an edit buffer.
 * Writes go through addNew or edit, then setFieldValue/setGeometry, then update.
 */
class RecordsetNative {
	public static native void jni_Delete(long handle);

	/**
	 * Count of the records this cursor covers.
	 */
	public static native int jni_GetRecordCount(long handle);

	public static native boolean jni_IsEOF(long handle);

	public static native boolean jni_MoveFirst(long handle);

	public static native boolean jni_MoveNext(long handle);

	public static native boolean jni_MoveLast(long handle);

	/**
	 * Matches on SmID, not on the record's position.
	 */
	public static native boolean jni_SeekID(long handle, int id);

	public static native String[] jni_GetFieldNames(long handle);

	/**
	 * One type code per name, in jni_GetFieldNames order.
	 */
	public static native int[] jni_GetFieldTypes(long handle);

	/** The current record's value, or null; SmSdriW/N/E/S are Float. */
	public static native Object jni_GetFieldValue(long handle, String name);

	public static native boolean jni_SetFieldValue(long handle, String name, Object value);

	/** A new native geometry of the current record, owned by the caller; 0 when there is none. */
	public static native long jni_GetGeometry(long handle);

	public static native boolean jni_SetGeometry(long handle, long geometryHandle);

	/**
	 * Opens a new record in the edit buffer; handle 0 opens one without a geometry.
	 */
	public static native boolean jni_AddNew(long handle, long geometryHandle);

	public static native boolean jni_Edit(long handle);

	/**
	 * Commits the buffer opened by addNew or edit.
	 */
	public static native boolean jni_Update(long handle);

	/**
	 * Removes the current record only.
	 */
	public static native boolean jni_DeleteRecord(long handle);

	/**
	 * Removes every record the recordset covers, not just the current one.
	 */
	public static native boolean jni_DeleteAll(long handle);

	/** In a batch each addNew or edit stores the record before it, and the batch update the last. */
	public static native void jni_BatchBegin(long handle);

	/**
	 * Ends the batch, storing the record still pending.
	 */
	public static native boolean jni_BatchUpdate(long handle);
}
