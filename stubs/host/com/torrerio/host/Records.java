// Stands in for the native GIS engine's recordsets: rows, cursor, edit buffer, batch mode.
package com.torrerio.host;

import android.content.ContentValues;
import android.database.Cursor;

import com.torrerio.data.DatasetType;
import com.torrerio.data.FieldType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the native GIS engine's recordset: the rows a SELECT on a dataset's table gave,
 * a current row, and an edit buffer written back by update. SmGeometry is read but not listed
 * as a field. Values come back typed by the column's FieldType (DATETIME as Date, kept as epoch
 * milliseconds). A read-only (STATIC) recordset refuses edits.
 */
public final class Records {
	final Udb.Table table;
	private final String columns;
	private final boolean readOnly;
	final List<String> names = new ArrayList<String>();
	final List<String> declared = new ArrayList<String>();
	final List<Object[]> rows = new ArrayList<Object[]>();
	int pos;
	private ContentValues pending;
	private long editId;
	private boolean batch;

	/** Selects columns (SmID first) of the rows matching where (may be null; may end in LIMIT). */
	Records(Udb.Table table, String columns, String where, boolean readOnly) {
		this.table = table;
		this.columns = columns;
		this.readOnly = readOnly;
		Map<String, String> types = Udb.columns(table.source.db, table.name);
		try (Cursor c = table.source.db.rawQuery(select(where), null)) {
			for (String name : c.getColumnNames()) {
				names.add(name);
				String type = null;
				for (Map.Entry<String, String> e : types.entrySet()) {
					type = e.getKey().equalsIgnoreCase(name) ? e.getValue() : type;
				}
				declared.add(type);
			}
			while (c.moveToNext()) {
				rows.add(read(c));
			}
		}
	}

	private String select(String where) {
		String sql = "SELECT " + columns + " FROM \"" + table.name + "\"";
		return where == null || where.trim().isEmpty() ? sql : sql + " WHERE " + where;
	}

	private Object[] read(Cursor c) {
		Object[] row = new Object[names.size()];
		for (int i = 0; i < row.length; i++) {
			String type = declared.get(i) == null ? "" : declared.get(i).toUpperCase(Locale.ROOT);
			if (c.isNull(i)) {
				row[i] = null;
			} else if (type.equals("INT32") || type.equals("INTEGER")) {
				row[i] = c.getInt(i);
			} else if (type.equals("INT16")) {
				row[i] = c.getShort(i);
			} else if (type.equals("BYTE")) {
				row[i] = (byte) c.getInt(i);
			} else if (type.equals("DATETIME") && c.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
				row[i] = new Date(c.getLong(i));
			} else if (type.equals("INT64")) {
				row[i] = c.getLong(i);
			} else if (type.equals("SINGLE")) {
				row[i] = c.getFloat(i);
			} else if (type.equals("DOUBLE")) {
				row[i] = c.getDouble(i);
			} else if (type.equals("BOOLEAN")) {
				row[i] = c.getInt(i) != 0;
			} else if (!type.isEmpty() || c.getType(i) == Cursor.FIELD_TYPE_STRING) {
				row[i] = c.getString(i);
			} else if (c.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
				row[i] = c.getLong(i);
			} else {
				row[i] = c.getDouble(i);
			}
		}
		return row;
	}

	int index(String name) {
		for (int i = 0; i < names.size(); i++) {
			if (names.get(i).equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	/** The listed fields: every column but SmGeometry. */
	String[] fieldNames() {
		List<String> list = new ArrayList<String>(names);
		list.remove("SmGeometry");
		return list.toArray(new String[0]);
	}

	int[] fieldTypes() {
		String[] fields = fieldNames();
		int[] types = new int[fields.length];
		for (int i = 0; i < fields.length; i++) {
			String type = declared.get(index(fields[i]));
			Object sample = rows.isEmpty() ? null : rows.get(0)[index(fields[i])];
			FieldType t = FieldType.TEXT;
			if ("INTEGER".equalsIgnoreCase(type)) {
				t = FieldType.INT32;
			} else if (type != null) {
				try {
					t = FieldType.valueOf(type.toUpperCase(Locale.ROOT));
				} catch (IllegalArgumentException e) {
					t = FieldType.TEXT;
				}
			} else if (sample instanceof Long) {
				t = FieldType.INT64;
			} else if (sample instanceof Double) {
				t = FieldType.DOUBLE;
			}
			types[i] = t.value();
		}
		return types;
	}

	Object value(String name) {
		int i = index(name);
		return i < 0 || pos < 0 || pos >= rows.size() ? null : rows.get(pos)[i];
	}

	long currentId() {
		return ((Number) rows.get(pos)[0]).longValue();
	}

	/** Starts a new record (geometry may be null). */
	boolean addNew(Geo geo) {
		if (readOnly) {
			return false;
		}
		if (batch && pending != null) {
			commit();
		}
		pending = new ContentValues();
		editId = -1;
		if (table.hasGeometry()) {
			putGeometry(geo);
		}
		return true;
	}

	boolean edit() {
		if (readOnly || pos < 0 || pos >= rows.size()) {
			return false;
		}
		if (batch && pending != null) {
			commit();
		}
		pending = new ContentValues();
		editId = currentId();
		return true;
	}

	/** A DATETIME field takes only a Date (or null). */
	boolean setValue(String name, Object value) {
		String type = null;
		for (Map.Entry<String, String> e : Udb.columns(table.source.db, table.name).entrySet()) {
			type = e.getKey().equalsIgnoreCase(name) ? e.getValue() : type;
		}
		if (pending == null || type == null || "DATETIME".equalsIgnoreCase(type) && value != null && !(value instanceof Date)) {
			return false;
		}
		if (value == null) {
			pending.putNull(name);
		} else if (value instanceof Float || value instanceof Double) {
			pending.put(name, ((Number) value).doubleValue());
		} else if (value instanceof Number) {
			pending.put(name, ((Number) value).longValue());
		} else if (value instanceof Date) {
			pending.put(name, ((Date) value).getTime());
		} else if (value instanceof Boolean) {
			pending.put(name, (Boolean) value ? 1 : 0);
		} else {
			pending.put(name, value.toString());
		}
		return true;
	}

	boolean putGeometry(Geo geo) {
		if (pending == null || !table.hasGeometry()) {
			return false;
		}
		boolean point = table.type == DatasetType.POINT.value() || table.type == DatasetType.POINT3D.value();
		Udb.putGeometry(pending, geo, point);
		return true;
	}

	boolean update() {
		return pending != null && commit();
	}

	/** Writes the edit buffer and reads the row back as the current one. */
	private boolean commit() {
		ContentValues values = pending;
		pending = null;
		String quoted = "\"" + table.name + "\"";
		long id = editId;
		if (id < 0) {
			id = values.size() == 0 ? table.source.db.insert(quoted, "SmUserID", values)
					: table.source.db.insert(quoted, null, values);
		} else if (values.size() > 0) {
			table.source.db.update(quoted, values, "SmID=" + id, null);
		}
		if (id < 0) {
			return false;
		}
		try (Cursor c = table.source.db.rawQuery(select("SmID=" + id), null)) {
			if (!c.moveToFirst()) {
				return false;
			}
			Object[] row = read(c);
			int at = find(id);
			if (at < 0) {
				rows.add(row);
				pos = rows.size() - 1;
			} else {
				rows.set(at, row);
				pos = at;
			}
		}
		return true;
	}

	int find(long id) {
		for (int i = 0; i < rows.size(); i++) {
			if (((Number) rows.get(i)[0]).longValue() == id) {
				return i;
			}
		}
		return -1;
	}

	boolean deleteCurrent() {
		if (readOnly || pos < 0 || pos >= rows.size()) {
			return false;
		}
		table.source.db.delete("\"" + table.name + "\"", "SmID=" + currentId(), null);
		rows.remove(pos);
		return true;
	}

	boolean deleteAll() {
		if (readOnly) {
			return false;
		}
		for (pos = rows.size() - 1; pos >= 0; pos--) {
			deleteCurrent();
		}
		pos = 0;
		return true;
	}

	void batchBegin() {
		pending = null;
		batch = true;
	}

	boolean batchUpdate() {
		batch = false;
		return pending == null || commit();
	}
}
