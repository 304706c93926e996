// Stands in for the native GIS engine behind the DatasourcesNative bridge (a Robolectric shadow).
package com.torrerio.host;

import com.torrerio.data.EngineType;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native GIS engine's datasource opening: UDB files (see Udb) and online maps
 * of the Rest engine (see MapServiceStandIn); other engines do not open.
 */
@Implements(className = "com.torrerio.data.DatasourcesNative", isInAndroidSdk = false)
public class ShadowDatasourcesNative {

	@Implementation
	protected static long jni_Open(long workspaceHandle, int engineType, String server, String alias, String driver) {
		ShadowWorkspaceNative.Ws ws = Handles.get(workspaceHandle, ShadowWorkspaceNative.Ws.class);
		if (ws == null || server == null) {
			return 0;
		}
		if (engineType == EngineType.Rest.value()) {
			return register(ws, MapServiceStandIn.open(server), alias);
		}
		return engineType == EngineType.UDB.value() ? register(ws, Udb.open(new File(server)), alias) : 0;
	}

	@Implementation
	protected static long jni_Create(long workspaceHandle, int engineType, String server, String alias) {
		ShadowWorkspaceNative.Ws ws = Handles.get(workspaceHandle, ShadowWorkspaceNative.Ws.class);
		if (ws == null || engineType != EngineType.UDB.value() || server == null || new File(server).exists()) {
			return 0;
		}
		return register(ws, Udb.create(new File(server)), alias);
	}

	private static long register(ShadowWorkspaceNative.Ws ws, SQLiteDatabase db, String alias) {
		if (db == null) {
			return 0;
		}
		Udb.Source source = new Udb.Source(db);
		source.alias = alias;
		long handle = Handles.put(source);
		ws.datasources.add(handle);
		return handle;
	}
}
