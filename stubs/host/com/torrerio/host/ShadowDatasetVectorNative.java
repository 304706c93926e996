// Stands in for the native GIS engine behind the DatasetVectorNative bridge (a Robolectric shadow).
package com.torrerio.host;

import com.torrerio.data.CursorType;
import com.torrerio.data.FieldType;

import android.database.sqlite.SQLiteException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native GIS engine's vector dataset queries: an attribute filter is the
 * WHERE clause (with any LIMIT it carries) of a SELECT on the dataset's table.
 */
@Implements(className = "com.torrerio.data.DatasetVectorNative", isInAndroidSdk = false)
public class ShadowDatasetVectorNative {

	@Implementation
	protected static long jni_Query(long handle, long queryParameterHandle) {
		Udb.Table table = Handles.get(handle, Udb.Table.class);
		ShadowQueryParameterNative.Query query = Handles.get(queryParameterHandle, ShadowQueryParameterNative.Query.class);
		if (table == null || query == null) {
			return 0;
		}
		String columns;
		if (query.fields == null || query.fields.length == 0) {
			columns = allColumns(table, query.hasGeometry);
		} else {
			StringBuilder sb = new StringBuilder("SmID");
			for (String field : query.fields) {
				sb.append(field.equalsIgnoreCase("SmID") ? "" : ", " + field);
			}
			columns = sb.append(query.hasGeometry && table.hasGeometry() ? ", SmGeometry" : "").toString();
		}
		try {
			return Handles.put(new Records(table, columns, query.filter, query.cursorType == CursorType.STATIC.value()));
		} catch (SQLiteException e) {
			return 0; // the engine refuses a filter or field the dataset lacks
		}
	}

	/** Records whose bounds (SmSdri*) meet the rectangle. */
	@Implementation
	protected static long jni_QueryByBounds(long handle, double left, double bottom, double right, double top,
			int cursorType) {
		Udb.Table table = Handles.get(handle, Udb.Table.class);
		if (table == null || !table.hasGeometry()) {
			return 0;
		}
		String where = "SmSdriE >= " + left + " AND SmSdriW <= " + right + " AND SmSdriN >= " + bottom
				+ " AND SmSdriS <= " + top;
		return Handles.put(new Records(table, allColumns(table, true), where, cursorType == CursorType.STATIC.value()));
	}

	@Implementation
	protected static long jni_GetRecordset(long handle, boolean isEmpty, int cursorType) {
		Udb.Table table = Handles.get(handle, Udb.Table.class);
		return table == null ? 0 : Handles.put(new Records(table, allColumns(table, true), isEmpty ? "0" : null,
				cursorType == CursorType.STATIC.value()));
	}

	@Implementation
	protected static String[] jni_GetFieldNames(long handle) {
		return new Records(Handles.get(handle, Udb.Table.class), allColumns(Handles.get(handle, Udb.Table.class), false),
				"0", true).fieldNames();
	}

	@Implementation
	protected static int[] jni_GetFieldTypes(long handle) {
		return new Records(Handles.get(handle, Udb.Table.class), allColumns(Handles.get(handle, Udb.Table.class), false),
				"0", true).fieldTypes();
	}

	/** A new column; -1 when the name is taken or not a plain name. */
	@Implementation
	protected static int jni_AddField(long handle, String name, int type, String defaultValue) {
		Udb.Table table = Handles.get(handle, Udb.Table.class);
		if (name == null || !name.matches("[A-Za-z][A-Za-z0-9_]*")
				|| Udb.columns(table.source.db, table.name).keySet().stream().anyMatch(name::equalsIgnoreCase)) {
			return -1;
		}
		Udb.addField(table.source.db, table.name, name, FieldType.values()[type], defaultValue);
		return jni_GetFieldNames(handle).length - 1;
	}

	static String allColumns(Udb.Table table, boolean withGeometry) {
		StringBuilder sb = new StringBuilder();
		for (String column : Udb.columns(table.source.db, table.name).keySet()) {
			if (withGeometry || !column.equals("SmGeometry")) {
				sb.append(sb.length() == 0 ? "" : ", ").append('"').append(column).append('"');
			}
		}
		return sb.toString();
	}
}
