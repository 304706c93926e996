// Stands in for the native GIS engine behind the GeometryNative bridge (a Robolectric shadow).
package com.torrerio.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the native GIS engine's geometry functions (state: Geo). */
@Implements(className = "com.torrerio.data.GeometryNative", isInAndroidSdk = false)
public class ShadowGeometryNative {

	@Implementation
	protected static long jni_New(int type) {
		return Handles.put(new Geo(type));
	}

	@Implementation
	protected static void jni_Delete(long handle) {
		Handles.remove(handle);
	}

	@Implementation
	protected static long jni_Clone(long handle) {
		Geo geo = Handles.get(handle, Geo.class);
		return geo == null ? 0 : Handles.put(geo.copy());
	}

	@Implementation
	protected static int jni_GetType(long handle) {
		Geo geo = Handles.get(handle, Geo.class);
		return geo == null ? -1 : geo.type;
	}

	@Implementation
	protected static int jni_AddPart(long handle, double[] xy) {
		Geo geo = Handles.get(handle, Geo.class);
		if (geo == null) {
			return -1;
		}
		geo.parts.add(xy.clone());
		return geo.parts.size() - 1;
	}

	@Implementation
	protected static int jni_GetPartCount(long handle) {
		Geo geo = Handles.get(handle, Geo.class);
		return geo == null ? 0 : geo.parts.size();
	}

	@Implementation
	protected static double[] jni_GetPart(long handle, int index) {
		return Handles.get(handle, Geo.class).parts.get(index).clone();
	}

	@Implementation
	protected static void jni_Clear(long handle) {
		Handles.get(handle, Geo.class).parts.clear();
	}

	@Implementation
	protected static void jni_SetText(long handle, String text, double rotation) {
		Geo geo = Handles.get(handle, Geo.class);
		geo.text = text;
		geo.rotation = rotation;
	}

	@Implementation
	protected static double jni_GetLength(long handle) {
		return Handles.get(handle, Geo.class).length();
	}

	@Implementation
	protected static double jni_GetArea(long handle) {
		return Handles.get(handle, Geo.class).area();
	}

	@Implementation
	protected static void jni_SetStyle(long handle, long styleHandle) {
		ShadowGeoStyleNative.Style style = Handles.get(styleHandle, ShadowGeoStyleNative.Style.class);
		Handles.get(handle, Geo.class).style = style == null ? null : style.copy();
	}
}
