// Stands in for the native GIS engine behind the OverlayLayerNative bridge (a Robolectric shadow).
package com.torrerio.host;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the native GIS engine's tracking and screen layers: copies of the added geometries with their tags. */
@Implements(className = "com.torrerio.mapping.OverlayLayerNative", isInAndroidSdk = false)
public class ShadowOverlayLayerNative {
	public static final class Overlay {
		public final List<Geo> geometries = new ArrayList<Geo>();
		public final List<String> tags = new ArrayList<String>();
	}

	@Implementation
	protected static int jni_Add(long layer, long geometry, String tag) {
		Overlay o = Handles.get(layer, Overlay.class);
		Geo geo = Handles.get(geometry, Geo.class);
		if (o == null || geo == null) {
			return -1;
		}
		o.geometries.add(geo.copy());
		o.tags.add(tag);
		return o.geometries.size() - 1;
	}

	@Implementation
	protected static void jni_Clear(long layer) {
		Overlay o = Handles.get(layer, Overlay.class);
		o.geometries.clear();
		o.tags.clear();
	}

	@Implementation
	protected static int jni_GetCount(long layer) {
		return Handles.get(layer, Overlay.class).geometries.size();
	}
}
