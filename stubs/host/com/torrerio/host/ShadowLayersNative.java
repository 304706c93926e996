// Stands in for the native GIS engine behind the LayersNative bridge (a Robolectric shadow).
package com.torrerio.host;

import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the native GIS engine's layer list of a map (see MapEngine); index 0 is the top layer. */
@Implements(className = "com.torrerio.mapping.LayersNative", isInAndroidSdk = false)
public class ShadowLayersNative {
	@Implementation
	protected static int jni_GetCount(long h) {
		return items(h).size();
	}

	@Implementation
	protected static int jni_IndexOf(long h, String name) {
		return MapEngine.indexOf(items(h), name, false);
	}

	@Implementation
	protected static int jni_IndexOfByCaption(long h, String caption) {
		return MapEngine.indexOf(items(h), caption, true);
	}

	@Implementation
	protected static long jni_GetItemByIndex(long h, int index) {
		return items(h).get(index);
	}

	@Implementation
	protected static long jni_GetItemDatasetByIndex(long h, int index) {
		return MapEngine.layer(items(h).get(index)).dataset;
	}

	@Implementation
	protected static void jni_StopRenderMap(long h) {
		
	}

	@Implementation
	protected static long jni_Insert(long h, long dataset, int index) {
		long layer = MapEngine.newLayer(MapEngine.list(h).map, dataset, 0);
		if (layer != 0) {
			MapEngine.insert(items(h), layer, index);
		}
		return layer;
	}

	@Implementation
	protected static long jni_InsertGroup(long h, String caption, int index) {
		long group = MapEngine.newGroup(MapEngine.list(h).map, caption);
		MapEngine.insert(items(h), group, index);
		return group;
	}

	@Implementation
	protected static long jni_AddLayer(long h, long dataset, boolean addToHead) {
		return jni_AddLayerWithTheme(h, dataset, 0, addToHead);
	}

	@Implementation
	protected static long jni_AddLayerWithTheme(long h, long dataset, long theme, boolean addToHead) {
		long layer = MapEngine.newLayer(MapEngine.list(h).map, dataset, theme);
		if (layer != 0) {
			MapEngine.insert(items(h), layer, addToHead ? 0 : -1);
		}
		return layer;
	}

	@Implementation
	protected static boolean jni_AddLayerFromGroup(long h, long layer, int index) {
		MapEngine.insert(items(h), layer, index);
		return true;
	}

	@Implementation
	protected static boolean jni_Contains(long h, String name) {
		return MapEngine.find(items(h), name, false) != null;
	}

	@Implementation
	protected static boolean jni_MoveDown(long h, int index) {
		Collections.swap(items(h), index, index + 1);
		return true;
	}

	@Implementation
	protected static boolean jni_MoveUp(long h, int index) {
		Collections.swap(items(h), index - 1, index);
		return true;
	}

	@Implementation
	protected static boolean jni_MoveBottom(long h, int index) {
		items(h).add(items(h).remove(index));
		return true;
	}

	@Implementation
	protected static boolean jni_MoveToTop(long h, int index) {
		items(h).add(0, items(h).remove(index));
		return true;
	}

	@Implementation
	protected static boolean jni_MoveTo(long h, int from, int to) {
		items(h).add(to, items(h).remove(from));
		return true;
	}

	@Implementation
	protected static boolean jni_Remove(long h, long layer, boolean dispose) {
		boolean removed = items(h).remove(Long.valueOf(layer));
		if (removed && dispose) {
			MapEngine.dispose(layer);
		}
		return removed;
	}

	@Implementation
	protected static int jni_RemoveByIndex(long h, int index) {
		MapEngine.dispose(items(h).remove(index));
		return 1;
	}

	@Implementation
	protected static int jni_RemoveRange(long h, int start, int count) {
		for (int i = 0;
		i < count;
		i++) {
			MapEngine.dispose(items(h).remove(start));
		}
		return count;
	}

	@Implementation
	protected static void jni_Clear(long h) {
		MapEngine.clearLayers(MapEngine.list(h).map);
	}

	private static List<Long> items(long h) {
		return MapEngine.list(h).items;
	}
}
