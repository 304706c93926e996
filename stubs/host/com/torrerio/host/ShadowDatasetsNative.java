// Stands in for the native GIS engine behind the DatasetsNative bridge (a Robolectric shadow).
package com.torrerio.host;

import com.torrerio.data.DatasetType;

import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the native GIS engine's dataset list of a UDB datasource (the register table). */
@Implements(className = "com.torrerio.data.DatasetsNative", isInAndroidSdk = false)
public class ShadowDatasetsNative {

	@Implementation
	protected static int jni_GetCount(long datasourceHandle) {
		return Udb.datasets(Handles.get(datasourceHandle, Udb.Source.class).db).size();
	}

	/** One handle per dataset, made on first use. */
	@Implementation
	protected static long jni_Get(long datasourceHandle, int index) {
		Udb.Source source = Handles.get(datasourceHandle, Udb.Source.class);
		List<String[]> datasets = Udb.datasets(source.db);
		if (index < 0 || index >= datasets.size()) {
			return 0;
		}
		String name = datasets.get(index)[0];
		String key = name.toLowerCase(Locale.ROOT);
		Long handle = source.datasets.get(key);
		if (handle == null) {
			handle = Handles.put(new Udb.Table(source, datasourceHandle, name,
					DatasetType.valueOf(datasets.get(index)[1]).value()));
			source.datasets.put(key, handle);
		}
		return handle;
	}

	@Implementation
	protected static int jni_IndexOf(long datasourceHandle, String name) {
		List<String[]> datasets = Udb.datasets(Handles.get(datasourceHandle, Udb.Source.class).db);
		for (int i = 0; i < datasets.size(); i++) {
			if (datasets.get(i)[0].equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	/** A letter, then letters, digits or '_', at most 30; not a register name; not in use. */
	@Implementation
	protected static boolean jni_IsAvailableDatasetName(long datasourceHandle, String name) {
		return name != null && name.matches("[A-Za-z][A-Za-z0-9_]{0,29}") && !name.equalsIgnoreCase(Udb.REGISTER)
				&& jni_IndexOf(datasourceHandle, name) < 0;
	}

	@Implementation
	protected static boolean jni_Delete(long datasourceHandle, String name) {
		Udb.Source source = Handles.get(datasourceHandle, Udb.Source.class);
		if (jni_IndexOf(datasourceHandle, name) < 0) {
			return false;
		}
		Long handle = source.datasets.remove(name.toLowerCase(Locale.ROOT));
		if (handle != null) {
			Handles.remove(handle);
		}
		source.db.execSQL("DROP TABLE \"" + name + "\"");
		source.db.delete(Udb.REGISTER, "SmDatasetName=?", new String[] { name });
		return true;
	}

	@Implementation
	protected static long jni_CreateVector(long datasourceHandle, String name, int type, int encodeType) {
		if (!jni_IsAvailableDatasetName(datasourceHandle, name)) {
			return 0;
		}
		Udb.createDataset(Handles.get(datasourceHandle, Udb.Source.class).db, name, DatasetType.values()[type]);
		return jni_Get(datasourceHandle, jni_IndexOf(datasourceHandle, name));
	}
}
