// Stands in for the native GIS engine behind the SelectionNative bridge (a Robolectric shadow).
package com.torrerio.host;

import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the native GIS engine's layer selections: the selected geometry IDs. */
@Implements(className = "com.torrerio.mapping.SelectionNative", isInAndroidSdk = false)
public class ShadowSelectionNative {
	@Implementation
	protected static void jni_Clear(long handle) {
		Handles.get(handle, MapEngine.SelectionState.class).ids.clear();
	}

	@Implementation
	protected static boolean jni_Add(long handle, int id) {
		List<Integer> ids = Handles.get(handle, MapEngine.SelectionState.class).ids;
		if (ids.contains(id)) {
			return false;
		}
		return ids.add(id);
	}
}
