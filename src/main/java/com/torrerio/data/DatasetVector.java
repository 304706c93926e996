package com.torrerio.data;

/**
 * A dataset of records, each with fields and (but for tabular datasets) a geometry.
 */
public class DatasetVector extends Dataset {

	DatasetVector(long handle, Datasource datasource) {
		super(handle, datasource);
	}

	/** Records matching the parameter's attribute filter, with its result fields. */
	public Recordset query(QueryParameter parameter) {
		long h = liveHandle("query(QueryParameter queryParameter)");
		return toRecordset(DatasetVectorNative.jni_Query(h, InternalHandle.getHandle(parameter)));
	}

	/** Records whose bounds meet the rectangle. */
	public Recordset query(Rectangle2D bounds, CursorType cursorType) {
		long h = liveHandle("query(Rectangle2D bounds, CursorType cursorType)");
		// Sent in the order left, bottom, right, top.
		return toRecordset(DatasetVectorNative.jni_QueryByBounds(h, bounds.getLeft(), bounds.getBottom(),
				bounds.getRight(), bounds.getTop(), cursorType.value()));
	}

	/** All records, or an empty recordset for adding records. */
	public Recordset getRecordset(boolean isEmpty, CursorType cursorType) {
		long h = liveHandle("getRecordset(boolean isEmpty, CursorType cursorType)");
		return toRecordset(DatasetVectorNative.jni_GetRecordset(h, isEmpty, cursorType.value()));
	}

	/** The dataset's fields; adding to them adds a field to the dataset. */
	public FieldInfos getFieldInfos() {
		long h = liveHandle("getFieldInfos()");
		// Names and types come as parallel arrays; the list is taken now and does not follow later
		// changes.
		FieldInfos infos = new FieldInfos(DatasetVectorNative.jni_GetFieldNames(h),
				DatasetVectorNative.jni_GetFieldTypes(h));
		// Binding makes FieldInfos.add create the field in this dataset.
		infos.bind(this);
		return infos;
	}

	int addField(FieldInfo info) {
		// Only name, type and default value reach the engine; caption, length and the required
		// flags are not sent.
		return DatasetVectorNative.jni_AddField(liveHandle("add(FieldInfo fieldInfo)"), info.getName(),
				info.getType().value(), info.getDefaultValue());
	}

	private Recordset toRecordset(long handle) {
		// A 0 handle becomes null, so every query here may return null.
		return handle == 0 ? null : new Recordset(handle, this);
	}
}
