// Stands in for the native GIS engine behind the LayerGroupNative bridge (a Robolectric shadow).
package com.torrerio.host;

import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the native GIS engine's layer groups (see MapEngine); index -1 appends. */
@Implements(className = "com.torrerio.mapping.LayerGroupNative", isInAndroidSdk = false)
public class ShadowLayerGroupNative {
	@Implementation
	protected static boolean jni_IsLayerGroup(long layer) {
		MapEngine.LayerState l = MapEngine.layer(layer);
		return l != null && l.group;
	}

	@Implementation
	protected static int jni_GetCount(long group) {
		return MapEngine.layer(group).children.size();
	}

	@Implementation
	protected static long jni_GetItemByIndex(long group, int index) {
		return MapEngine.layer(group).children.get(index);
	}

	@Implementation
	protected static boolean jni_Insert(long group, long layer, int index) {
		MapEngine.insert(MapEngine.layer(group).children, layer, index);
		return true;
	}

	@Implementation
	protected static boolean jni_Remove(long group, long layer, boolean dispose) {
		boolean removed = MapEngine.layer(group).children.remove(Long.valueOf(layer));
		if (removed && dispose) {
			MapEngine.dispose(layer);
		}
		return removed;
	}

	@Implementation
	protected static long jni_InsertGroup(long group, String name, int index) {
		long child = Handles.put(new MapEngine.LayerState());
		MapEngine.LayerState g = MapEngine.layer(child);
		g.group = true;
		g.name = name;
		g.caption = name;
		MapEngine.insert(MapEngine.layer(group).children, child, index);
		return child;
	}
}
