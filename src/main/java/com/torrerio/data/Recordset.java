/*
 * Moves a cursor over native records and reads or writes field values and geometries through
 * RecordsetNative, guarding each call with liveHandle. A write runs as addNew or edit, then
 * setFieldValue or setGeometry, then update. BatchEditor runs on the same handle as its recordset.
 * Both close and dispose delete the native recordset.
 */
package com.torrerio.data;

/**
 * A cursor over records of a vector dataset. A STATIC recordset only reads.
 */
public class Recordset extends InternalHandleDisposable {
	private final DatasetVector dataset;

	/**
	 * A recordset is always marked as owned, so it owns its native cursor.
	 */
	Recordset(long handle, DatasetVector dataset) {
		setHandle(handle, true);
		this.dataset = dataset;
	}

	public DatasetVector getDataset() {
		return dataset;
	}

	public int getRecordCount() {
		return RecordsetNative.jni_GetRecordCount(liveHandle("getRecordCount()"));
	}

	public boolean isEmpty() {
		// Counts every record through the engine, not just the position of the cursor.
		return getRecordCount() == 0;
	}

	public boolean isEOF() {
		return RecordsetNative.jni_IsEOF(liveHandle("isEOF()"));
	}

	public boolean moveFirst() {
		return RecordsetNative.jni_MoveFirst(liveHandle("moveFirst()"));
	}

	public boolean moveNext() {
		return RecordsetNative.jni_MoveNext(liveHandle("moveNext()"));
	}

	public boolean moveLast() {
		return RecordsetNative.jni_MoveLast(liveHandle("moveLast()"));
	}

	/** Moves to the record with this SmID; false when there is none. */
	public boolean seekID(int id) {
		return RecordsetNative.jni_SeekID(liveHandle("seekID(int id)"), id);
	}

	public FieldInfos getFieldInfos() {
		long h = liveHandle("getFieldInfos()");
		// Field names and field types come from two separate native calls, matched by index.
		return new FieldInfos(RecordsetNative.jni_GetFieldNames(h), RecordsetNative.jni_GetFieldTypes(h));
	}

	public int getFieldCount() {
		// Fetches the whole array of field names just to take its length.
		return RecordsetNative.jni_GetFieldNames(liveHandle("getFieldCount()")).length;
	}

	public Object getFieldValue(String name) {
		return RecordsetNative.jni_GetFieldValue(liveHandle("getFieldValue(String name)"), name);
	}

	public Object getFieldValue(int index) {
		long h = liveHandle("getFieldValue(int index)");
		// The index points into the native array of field names, so an index outside it throws
		// ArrayIndexOutOfBoundsException.
		return RecordsetNative.jni_GetFieldValue(h, RecordsetNative.jni_GetFieldNames(h)[index]);
	}

	public int getInt32(String name) {
		Object value = getFieldValue(name);
		// A null value or a value that is not numeric gives 0, so 0 cannot tell a missing value
		// from a stored zero.
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public long getInt64(String name) {
		Object value = getFieldValue(name);
		return value instanceof Number ? ((Number) value).longValue() : 0;
	}

	public double getDouble(String name) {
		Object value = getFieldValue(name);
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	public Geometry getGeometry() {
		// The geometry is a new native object that the caller owns and must dispose, and it is
		// null when the record has none, because the handle is 0.
		return Geometry.createInstance(RecordsetNative.jni_GetGeometry(liveHandle("getGeometry()")), true);
	}

	public boolean setGeometry(Geometry geometry) {
		return RecordsetNative.jni_SetGeometry(liveHandle("setGeometry(Geometry geometry)"),
				InternalHandle.getHandle(geometry));
	}

	/** Starts a new record, with this geometry (may be null); update stores it. */
	public boolean addNew(Geometry geometry) {
		return RecordsetNative.jni_AddNew(liveHandle("addNew(Geometry geometry)"), InternalHandle.getHandle(geometry));
	}

	public boolean edit() {
		return RecordsetNative.jni_Edit(liveHandle("edit()"));
	}

	public boolean setFieldValue(String name, Object value) {
		return RecordsetNative.jni_SetFieldValue(liveHandle("setFieldValue(String name, Object value)"), name, value);
	}

	public boolean update() {
		return RecordsetNative.jni_Update(liveHandle("update()"));
	}

	/** Deletes the current record. */
	public boolean delete() {
		return RecordsetNative.jni_DeleteRecord(liveHandle("delete()"));
	}

	/** Deletes every record of this recordset. */
	public boolean deleteAll() {
		return RecordsetNative.jni_DeleteAll(liveHandle("deleteAll()"));
	}

	public BatchEditor getBatch() {
		// Checks that the recordset is still live before the editor is built around it.
		liveHandle("getBatch()");
		return new BatchEditor(this);
	}

	public void close() {
		dispose();
	}

	@Override
	public void dispose() {
		// Deletes the native cursor whether or not the disposable flag is set, and a second call
		// does nothing because the handle is then 0.
		if (getHandle() != 0) {
			RecordsetNative.jni_Delete(getHandle());
		}
		clearHandle();
	}

	/**
	 * Writes many records in one go: between begin and update each addNew stores the record
	 * before it.
	 */
	public static class BatchEditor {
		/**
		 * The editor has no handle of its own, so once its recordset is disposed, begin and update
		 * throw.
		 */
		private final Recordset recordset;

		BatchEditor(Recordset recordset) {
			this.recordset = recordset;
		}

		public void begin() {
			RecordsetNative.jni_BatchBegin(recordset.liveHandle("begin()"));
		}

		public boolean update() {
			return RecordsetNative.jni_BatchUpdate(recordset.liveHandle("update()"));
		}
	}
}
