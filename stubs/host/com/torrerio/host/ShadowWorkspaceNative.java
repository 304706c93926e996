// Stands in for the native GIS engine behind the WorkspaceNative bridge (a Robolectric shadow).
package com.torrerio.host;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the native GIS engine's workspaces (state: Ws). */
@Implements(className = "com.torrerio.data.WorkspaceNative", isInAndroidSdk = false)
public class ShadowWorkspaceNative {

	/** Handles of the open datasources (Udb.Source) and the names of the stored maps. */
	public static final class Ws {
		public final List<Long> datasources = new ArrayList<Long>();
		public final List<String> maps = new ArrayList<String>();
	}

	@Implementation
	protected static long jni_New() {
		return Handles.put(new Ws());
	}

	@Implementation
	protected static void jni_Delete(long handle) {
		Ws ws = (Ws) Handles.remove(handle);
		for (long source : ws.datasources) {
			Udb.Source s = (Udb.Source) Handles.remove(source);
			for (long dataset : s.datasets.values()) {
				Handles.remove(dataset);
			}
			s.db.close();
		}
	}

	@Implementation
	protected static int jni_IndexOfMap(long handle, String name) {
		return Handles.get(handle, Ws.class).maps.indexOf(name);
	}

	@Implementation
	protected static String jni_GetMapName(long handle, int index) {
		return Handles.get(handle, Ws.class).maps.get(index);
	}
}
