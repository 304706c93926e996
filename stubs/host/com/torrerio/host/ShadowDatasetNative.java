// Stands in for the native GIS engine behind the DatasetNative bridge (a Robolectric shadow).
package com.torrerio.host;

import android.content.ContentValues;
import android.database.Cursor;

import com.torrerio.data.PrjCoordSysType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the native GIS engine's dataset properties, kept in the UDB register table. */
@Implements(className = "com.torrerio.data.DatasetNative", isInAndroidSdk = false)
public class ShadowDatasetNative {

	@Implementation
	protected static int jni_GetType(long handle) {
		Udb.Table table = Handles.get(handle, Udb.Table.class);
		return table == null ? -1 : table.type;
	}

	@Implementation
	protected static String jni_GetName(long handle) {
		return Handles.get(handle, Udb.Table.class).name;
	}

	@Implementation
	protected static String jni_GetDescription(long handle) {
		return register(handle, "SmDescription");
	}

	@Implementation
	protected static void jni_SetDescription(long handle, String description) {
		setRegister(handle, "SmDescription", description);
	}

	@Implementation
	protected static long jni_GetPrjCoordSys(long handle) {
		return Handles.put(new ShadowPrjCoordSysNative.Prj(PrjCoordSysType.valueOf(register(handle, "SmPrjCoordSys")).value()));
	}

	@Implementation
	protected static void jni_SetPrjCoordSys(long handle, long prjHandle) {
		ShadowPrjCoordSysNative.Prj prj = Handles.get(prjHandle, ShadowPrjCoordSysNative.Prj.class);
		setRegister(handle, "SmPrjCoordSys", PrjCoordSysType.values()[prj.type].name());
	}

	@Implementation
	protected static long jni_GetDatasource(long handle) {
		Udb.Table table = Handles.get(handle, Udb.Table.class);
		return table == null ? 0 : table.sourceHandle;
	}

	private static String register(long handle, String column) {
		Udb.Table table = Handles.get(handle, Udb.Table.class);
		try (Cursor c = table.source.db.rawQuery("SELECT " + column + " FROM " + Udb.REGISTER + " WHERE SmDatasetName=?",
				new String[] { table.name })) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	private static void setRegister(long handle, String column, String value) {
		Udb.Table table = Handles.get(handle, Udb.Table.class);
		ContentValues values = new ContentValues();
		values.put(column, value);
		table.source.db.update(Udb.REGISTER, values, "SmDatasetName=?", new String[] { table.name });
	}
}
