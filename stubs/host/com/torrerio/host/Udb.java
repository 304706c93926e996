// Stands in for the native GIS engine's UDB datasource, here an SQLite file with one table per dataset.
package com.torrerio.host;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torrerio.data.DatasetType;
import com.torrerio.data.FieldType;
import com.torrerio.data.GeometryType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the native GIS engine's UDB file: an SQLite file with one table per dataset
 * (SmID INTEGER PRIMARY KEY, system columns, user fields declared with FieldType names, the
 * geometry as Geo text in SmGeometry) and a register table SmRegister naming each dataset, its
 * DatasetType, description and PrjCoordSysType.
 */
public final class Udb {
	public static final String REGISTER = "SmRegister";

	/** An open datasource: the file, the alias it was opened under and a stable handle per dataset (by lower-case name). */
	public static final class Source {
		public final SQLiteDatabase db;
		public final Map<String, Long> datasets = new HashMap<String, Long>();
		String alias;

		Source(SQLiteDatabase db) {
			this.db = db;
		}
	}

	/** A dataset: its table in an open datasource; type is a DatasetType code. */
	public static final class Table {
		public final Source source;
		public final long sourceHandle;
		public final String name;
		public final int type;

		Table(Source source, long sourceHandle, String name, int type) {
			this.source = source;
			this.sourceHandle = sourceHandle;
			this.name = name;
			this.type = type;
		}

		public boolean hasGeometry() {
			return type != DatasetType.TABULAR.value();
		}
	}

	private Udb() {
	}

	/** A new, empty UDB file (an existing one is replaced). */
	public static SQLiteDatabase create(File file) {
		file.delete();
		file.getAbsoluteFile().getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE " + REGISTER + " (SmDatasetName TEXT UNIQUE COLLATE NOCASE, SmDatasetType TEXT,"
				+ " SmDescription TEXT DEFAULT '', SmPrjCoordSys TEXT DEFAULT 'PCS_EARTH_LONGITUDE_LATITUDE')");
		return db;
	}

	/** An existing UDB file, or null when the file is missing or holds no register. */
	public static SQLiteDatabase open(File file) {
		if (!file.isFile()) {
			return null;
		}
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
				new String[] { REGISTER })) {
			if (c.moveToFirst()) {
				return db;
			}
		}
		db.close();
		return null;
	}

	/** Register order: name and DatasetType of each dataset. */
	public static List<String[]> datasets(SQLiteDatabase db) {
		List<String[]> list = new ArrayList<String[]>();
		try (Cursor c = db.rawQuery("SELECT SmDatasetName, SmDatasetType FROM " + REGISTER + " ORDER BY rowid", null)) {
			while (c.moveToNext()) {
				list.add(new String[] { c.getString(0), c.getString(1) });
			}
		}
		return list;
	}

	public static void createDataset(SQLiteDatabase db, String name, DatasetType type) {
		StringBuilder sql = new StringBuilder("CREATE TABLE \"" + name + "\" (SmID INTEGER PRIMARY KEY");
		if (type != DatasetType.TABULAR) {
			sql.append(", SmSdriW SINGLE, SmSdriN SINGLE, SmSdriE SINGLE, SmSdriS SINGLE");
		}
		sql.append(", SmUserID INT32 DEFAULT 0");
		if (type == DatasetType.POINT || type == DatasetType.POINT3D) {
			sql.append(", SmX DOUBLE, SmY DOUBLE");
		}
		if (type != DatasetType.TABULAR) {
			sql.append(", SmGeometry TEXT");
		}
		db.execSQL(sql.append(")").toString());
		ContentValues values = new ContentValues();
		values.put("SmDatasetName", name);
		values.put("SmDatasetType", type.name());
		db.insertOrThrow(REGISTER, null, values);
	}

	/** An empty default, or any default of a DATETIME field (which holds only dates), is not kept. */
	public static void addField(SQLiteDatabase db, String dataset, String field, FieldType type, String defaultValue) {
		boolean keep = defaultValue != null && !defaultValue.isEmpty() && type != FieldType.DATETIME;
		db.execSQL("ALTER TABLE \"" + dataset + "\" ADD COLUMN \"" + field + "\" " + type.name()
				+ (keep ? " DEFAULT " + android.database.DatabaseUtils.sqlEscapeString(defaultValue) : ""));
	}

	/** Column name to declared type, in table order. */
	public static Map<String, String> columns(SQLiteDatabase db, String dataset) {
		Map<String, String> columns = new LinkedHashMap<String, String>();
		try (Cursor c = db.rawQuery("PRAGMA table_info(\"" + dataset + "\")", null)) {
			while (c.moveToNext()) {
				columns.put(c.getString(1), c.getString(2));
			}
		}
		return columns;
	}

	/** The system columns that follow the geometry: text, bounds and, for points, SmX/SmY. */
	public static void putGeometry(ContentValues values, Geo geo, boolean point) {
		double[] b = geo == null ? null : geo.bounds();
		values.put("SmGeometry", geo == null ? null : geo.encode());
		values.put("SmSdriW", b == null ? null : (float) b[0]);
		values.put("SmSdriS", b == null ? null : (float) b[1]);
		values.put("SmSdriE", b == null ? null : (float) b[2]);
		values.put("SmSdriN", b == null ? null : (float) b[3]);
		if (point) {
			values.put("SmX", b == null ? null : b[0]);
			values.put("SmY", b == null ? null : b[1]);
		}
	}

	/**
	 * Writes a UDB file with one POINT dataset of TEXT fields; each row is x, y, then the field
	 * values.
	 */
	public static void writePoints(File file, String dataset, String[] fields, Object[]... rows) {
		SQLiteDatabase db = create(file);
		createDataset(db, dataset, DatasetType.POINT);
		for (String field : fields) {
			addField(db, dataset, field, FieldType.TEXT, null);
		}
		for (Object[] row : rows) {
			Geo point = new Geo(GeometryType.GEOPOINT.value());
			point.parts.add(new double[] { ((Number) row[0]).doubleValue(), ((Number) row[1]).doubleValue() });
			ContentValues values = new ContentValues();
			putGeometry(values, point, true);
			for (int i = 0; i < fields.length; i++) {
				values.put(fields[i], String.valueOf(row[i + 2]));
			}
			db.insertOrThrow("\"" + dataset + "\"", null, values);
		}
		db.close();
	}
}
