// Stands in for the native GIS engine behind the GeoStyleNative bridge (a Robolectric shadow).
package com.torrerio.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the native GIS engine's geometry styles (state: Style). */
@Implements(className = "com.torrerio.data.GeoStyleNative", isInAndroidSdk = false)
public class ShadowGeoStyleNative {

	/** Colours are ARGB ints; widths in millimetres. */
	public static final class Style implements Cloneable {
		public int lineColor = 0xff000000;
		public int fillForeColor = 0xffffffff;
		public double lineWidth = 0.1;
		public int lineSymbolId;
		public int fillOpaqueRate = 100;

		public Style copy() {
			try {
				return (Style) clone();
			} catch (CloneNotSupportedException e) {
				throw new AssertionError(e);
			}
		}
	}

	@Implementation
	protected static long jni_New() {
		return Handles.put(new Style());
	}

	@Implementation
	protected static void jni_Delete(long handle) {
		Handles.remove(handle);
	}

	@Implementation
	protected static long jni_Clone(long handle) {
		return Handles.put(Handles.get(handle, Style.class).copy());
	}

	@Implementation
	protected static void jni_SetLineColor(long handle, int argb) {
		Handles.get(handle, Style.class).lineColor = argb;
	}

	@Implementation
	protected static void jni_SetFillForeColor(long handle, int argb) {
		Handles.get(handle, Style.class).fillForeColor = argb;
	}

	@Implementation
	protected static void jni_SetLineWidth(long handle, double width) {
		Handles.get(handle, Style.class).lineWidth = width;
	}

	@Implementation
	protected static void jni_SetLineSymbolID(long handle, int id) {
		Handles.get(handle, Style.class).lineSymbolId = id;
	}

	@Implementation
	protected static void jni_SetFillOpaqueRate(long handle, int rate) {
		Handles.get(handle, Style.class).fillOpaqueRate = rate;
	}
}
