// Stands in for the native GIS engine behind the ThemeNative bridge (a Robolectric shadow).
package com.torrerio.host;

import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the native GIS engine's themes: a type code and the memory data (see MapEngine). */
@Implements(className = "com.torrerio.mapping.ThemeNative", isInAndroidSdk = false)
public class ShadowThemeNative {
	@Implementation
	protected static long jni_New(int type) {
		MapEngine.ThemeState t = new MapEngine.ThemeState();
		t.type = type;
		return Handles.put(t);
	}

	@Implementation
	protected static long jni_Clone(long handle) {
		MapEngine.ThemeState from = MapEngine.theme(handle);
		MapEngine.ThemeState t = new MapEngine.ThemeState();
		t.type = from.type;
		t.memory.putAll(from.memory);
		return Handles.put(t);
	}

	@Implementation
	protected static int jni_GetType(long handle) {
		return MapEngine.theme(handle).type;
	}

	@Implementation
	protected static int jni_GetMemoryDataCount(long handle) {
		return MapEngine.theme(handle).memory.size();
	}

	@Implementation
	protected static void jni_GetMemoryData(long handle, String[] keys, String[] values) {
		int i = 0;
		for (java.util.Map.Entry<String, String> e : MapEngine.theme(handle).memory.entrySet()) {
			keys[i] = e.getKey();
		values[i++] = e.getValue();
		}
	}

	@Implementation
	protected static void jni_SetMemoryData(long handle, String[] keys, String[] values) {
		MapEngine.ThemeState t = MapEngine.theme(handle);
		t.memory.clear();
		for (int i = 0;
		keys != null && i < keys.length;
		i++) {
			t.memory.put(keys[i], values[i]);
		}
	}

	@Implementation
	protected static void jni_StopRenderMap(long handle) {
		
	}

	@Implementation
	protected static boolean jni_FromXML(long handle, String xml, int version) {
		org.w3c.dom.Element e = MapEngine.parse(xml);
		if (e == null || !"theme".equals(e.getTagName())) {
			return false;
		}
		MapEngine.readTheme(MapEngine.theme(handle), e);
		return true;
	}

	@Implementation
	protected static String jni_ToXML(long handle, int version) {
		return MapEngine.themeXml(MapEngine.theme(handle));
	}
}
