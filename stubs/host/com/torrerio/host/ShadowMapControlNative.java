package com.torrerio.host;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the native GIS engine's software-drawn map control: its map, its size, and distances for the scale bar. */
@Implements(className = "com.torrerio.mapping.MapControlNative", isInAndroidSdk = false)
public class ShadowMapControlNative {
	/** A control's map (a MapEngine map it owns). */
	public static final class Control {
		final long map = ShadowMapNative.jni_New();
	}

	@Implementation
	protected static long jni_New(@ClassName("com.torrerio.mapping.MapControl1") Object control) {
		return Handles.put(new Control());
	}

	@Implementation
	protected static void jni_Delete(long handle) {
		Control control = (Control) Handles.remove(handle);
		if (control != null) {
			ShadowMapNative.jni_Delete(control.map);
		}
	}

	@Implementation
	protected static long jni_GetMap(long handle) {
		return Handles.get(handle, Control.class).map;
	}

	@Implementation
	protected static boolean jni_SetSize(long handle, int width, int height) {
		ShadowMapNative.jni_SetImageSize(jni_GetMap(handle), width, height);
		return true;
	}

	@Implementation
	protected static double jni_GetRadianDistance(long line, double axis) {
		double[] p = Handles.get(line, Geo.class).parts.get(0);
		double f1 = Math.toRadians(p[1]);
		double f2 = Math.toRadians(p[3]);
		double a = Math.pow(Math.sin((f2 - f1) / 2), 2) + Math.cos(f1) * Math.cos(f2) * Math.pow(Math.sin(Math.toRadians(p[2] - p[0]) / 2), 2);
		return 2 * axis * Math.asin(Math.sqrt(a));
	}
}
