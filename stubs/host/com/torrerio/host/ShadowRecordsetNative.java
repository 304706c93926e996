// Stands in for the native GIS engine behind the RecordsetNative bridge (a Robolectric shadow).
package com.torrerio.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the native GIS engine's recordsets (state: Records). */
@Implements(className = "com.torrerio.data.RecordsetNative", isInAndroidSdk = false)
public class ShadowRecordsetNative {

	private static Records of(long handle) {
		return Handles.get(handle, Records.class);
	}

	@Implementation
	protected static void jni_Delete(long handle) {
		Handles.remove(handle);
	}

	@Implementation
	protected static int jni_GetRecordCount(long handle) {
		return of(handle).rows.size();
	}

	@Implementation
	protected static boolean jni_IsEOF(long handle) {
		return of(handle).pos >= of(handle).rows.size();
	}

	@Implementation
	protected static boolean jni_MoveFirst(long handle) {
		of(handle).pos = 0;
		return !of(handle).rows.isEmpty();
	}

	@Implementation
	protected static boolean jni_MoveNext(long handle) {
		Records records = of(handle);
		records.pos = Math.min(records.pos + 1, records.rows.size());
		return records.pos < records.rows.size();
	}

	@Implementation
	protected static boolean jni_MoveLast(long handle) {
		Records records = of(handle);
		records.pos = Math.max(records.rows.size() - 1, 0);
		return !records.rows.isEmpty();
	}

	@Implementation
	protected static boolean jni_SeekID(long handle, int id) {
		int at = of(handle).find(id);
		if (at >= 0) {
			of(handle).pos = at;
		}
		return at >= 0;
	}

	@Implementation
	protected static String[] jni_GetFieldNames(long handle) {
		return of(handle).fieldNames();
	}

	@Implementation
	protected static int[] jni_GetFieldTypes(long handle) {
		return of(handle).fieldTypes();
	}

	@Implementation
	protected static Object jni_GetFieldValue(long handle, String name) {
		return of(handle).value(name);
	}

	@Implementation
	protected static boolean jni_SetFieldValue(long handle, String name, Object value) {
		return of(handle).setValue(name, value);
	}

	@Implementation
	protected static long jni_GetGeometry(long handle) {
		Object text = of(handle).value("SmGeometry");
		return text == null ? 0 : Handles.put(Geo.decode((String) text));
	}

	@Implementation
	protected static boolean jni_SetGeometry(long handle, long geometryHandle) {
		Geo geo = Handles.get(geometryHandle, Geo.class);
		return of(handle).putGeometry(geo == null ? null : geo.copy());
	}

	@Implementation
	protected static boolean jni_AddNew(long handle, long geometryHandle) {
		Geo geo = Handles.get(geometryHandle, Geo.class);
		return of(handle).addNew(geo == null ? null : geo.copy());
	}

	@Implementation
	protected static boolean jni_Edit(long handle) {
		return of(handle).edit();
	}

	@Implementation
	protected static boolean jni_Update(long handle) {
		return of(handle).update();
	}

	@Implementation
	protected static boolean jni_DeleteRecord(long handle) {
		return of(handle).deleteCurrent();
	}

	@Implementation
	protected static boolean jni_DeleteAll(long handle) {
		return of(handle).deleteAll();
	}

	@Implementation
	protected static void jni_BatchBegin(long handle) {
		of(handle).batchBegin();
	}

	@Implementation
	protected static boolean jni_BatchUpdate(long handle) {
		return of(handle).batchUpdate();
	}
}
