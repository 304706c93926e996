// Stands in for the native GIS engine behind the MapControlNative bridge (a Robolectric shadow).
package com.torrerio.host;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the native GIS engine's software-drawn map control (MapControl1's bridge); the work is in MapControlEngine. */
@Implements(className = "com.torrerio.mapping.MapControlNative", isInAndroidSdk = false)
public class ShadowMapControlNative {
	@Implementation
	protected static long jni_New(@ClassName("com.torrerio.mapping.MapControl1") Object control) {
		return Handles.put(new MapControlEngine.Control(control));
	}

	@Implementation
	protected static void jni_Delete(long handle) {
		MapControlEngine.Control control = (MapControlEngine.Control) Handles.remove(handle);
		if (control != null) {
			ShadowMapNative.jni_Delete(control.map);
		}
	}

	@Implementation
	protected static long jni_GetMap(long handle) {
		return MapControlEngine.of(handle).map;
	}

	@Implementation
	protected static void jni_Paint(long handle, android.graphics.Bitmap bitmap, int width, int height) {
		MapControlEngine.render(MapControlEngine.of(handle), bitmap, 0, 0);
	}

	@Implementation
	protected static boolean jni_OnTouchEvent(long handle, int action, int count, int index, int[] xs, int[] ys) {
		return MapControlEngine.touch(MapControlEngine.of(handle), action, count, index, xs, ys);
	}

	@Implementation
	protected static boolean jni_OnSelect(long handle, int x, int y) {
		return MapControlEngine.select(MapControlEngine.of(handle), x, y);
	}

	@Implementation
	protected static void jni_Refresh(long handle) {
		MapControlEngine.refresh(MapControlEngine.of(handle));
	}

	@Implementation
	protected static void jni_SetAction(long handle, int action, int handlerType) {
		MapControlEngine.setAction(MapControlEngine.of(handle), action);
	}

	@Implementation
	protected static int jni_GetUserAction(long handle) {
		return MapControlEngine.of(handle).action;
	}

	@Implementation
	protected static boolean jni_SetSize(long handle, int width, int height) {
		ShadowMapNative.jni_SetImageSize(jni_GetMap(handle), width, height);
		return true;
	}

	/** The collector and navigation objects are the engine's, as the OpenGL bridge hands them out. */
	@Implementation
	protected static long jni_GetCollector(long handle) {
		return ShadowMapControl2Native.jni_GetCollector(handle);
	}

	@Implementation
	protected static long jni_GetNavigation(long handle) {
		return ShadowMapControl2Native.jni_GetNavigation(handle);
	}

	@Implementation
	protected static long jni_GetNavigationEx(long handle) {
		return ShadowMapControl2Native.jni_GetNavigationEx(handle);
	}

	/** Both controls ask this bridge for Navigation3. */
	@Implementation
	protected static long jni_GetNavigation3(long handle) {
		MapControlEngine.Control c = MapControlEngine.of(handle);
		if (c.navigation3 == 0) {
			c.navigation3 = Handles.put(new ShadowNavigationNative.Nav(handle));
		}
		return c.navigation3;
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
