// Stands in for the native GIS engine behind the MapControl2Native bridge (a Robolectric shadow).
package com.torrerio.host;

import android.graphics.Bitmap;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the native GIS engine's OpenGL map control (MapControl2's bridge); the work is in MapControlEngine. */
@Implements(className = "com.torrerio.mapping.MapControl2Native", isInAndroidSdk = false)
public class ShadowMapControl2Native {
	/** The collector, navigation and edit history objects a control hands out: they know their control. */
	public static final class Part {
		public final long control;

		Part(long control) {
			this.control = control;
		}
	}

	private static MapControlEngine.Control of(long handle) {
		return MapControlEngine.of(handle);
	}

	@Implementation
	protected static long jni_New(@ClassName("com.torrerio.mapping.MapControl2") Object control) {
		return Handles.put(new MapControlEngine.Control(control));
	}

	@Implementation
	protected static void jni_Delete(long handle) {
		MapControlEngine.Control c = (MapControlEngine.Control) Handles.remove(handle);
		if (c != null) {
			ShadowMapNative.jni_Delete(c.map);
		}
	}

	@Implementation
	protected static long jni_GetMap(long handle) {
		return of(handle).map;
	}

	@Implementation
	protected static boolean jni_SetSize(long handle, int width, int height) {
		ShadowMapNative.jni_SetImageSize(of(handle).map, width, height);
		return true;
	}

	/** The engine would draw on the surface; here the map is drawn on demand by outputMap. */
	@Implementation
	protected static void jni_Paint(long handle, int width, int height) {
		Object m = MapControlEngine.map(of(handle)).javaMap;
		if (m != null) {
			org.robolectric.util.ReflectionHelpers.callStaticMethod(m.getClass(), "mapLoadedCallback",
					org.robolectric.util.ReflectionHelpers.ClassParameter.from(m.getClass(), m));
		}
	}

	@Implementation
	protected static void jni_OutputMap(long handle, Bitmap bitmap, int offX, int offY, int bitmapWidth, int bitmapHeight,
			int mapWidth, int mapHeight) {
		MapControlEngine.render(of(handle), bitmap, offX, offY);
	}

	@Implementation
	protected static boolean jni_OnTouchEvent(long handle, int action, int count, int index, int[] xs, int[] ys) {
		return MapControlEngine.touch(of(handle), action, count, index, xs, ys);
	}

	@Implementation
	protected static boolean jni_OnSelect(long handle, int x, int y) {
		return MapControlEngine.select(of(handle), x, y);
	}

	@Implementation
	protected static void jni_Refresh(long handle) {
		MapControlEngine.refresh(of(handle));
	}

	@Implementation
	protected static boolean jni_PanTo(long handle, double x, double y, int duration) {
		MapEngine.setCenter(MapControlEngine.map(of(handle)), x, y);
		MapControlEngine.refresh(of(handle));
		return true;
	}

	@Implementation
	protected static boolean jni_ZoomTo(long handle, double scale, int duration) {
		MapEngine.setScale(MapControlEngine.map(of(handle)), scale);
		MapControlEngine.refresh(of(handle));
		return true;
	}

	@Implementation
	protected static void jni_SetAction(long handle, int action, int handlerType) {
		MapControlEngine.setAction(of(handle), action);
	}

	@Implementation
	protected static int jni_GetUserAction(long handle) {
		return of(handle).action;
	}

	@Implementation
	protected static void jni_SetSlectMode(long handle, int mode) {
		of(handle).selectMode = mode;
	}

	@Implementation
	protected static int jni_GetSelectMode(long handle) {
		return of(handle).selectMode;
	}

	@Implementation
	protected static void jni_SetSelectionTolerance(long handle, double tolerance) {
		of(handle).tolerance = tolerance;
	}

	@Implementation
	protected static double jni_GetSelectionTolerance(long handle) {
		return of(handle).tolerance;
	}

	@Implementation
	protected static void jni_SetSnapSetting(long handle, long snapSetting) {
		of(handle).snapSetting = snapSetting;
	}

	@Implementation
	protected static long jni_GetSnapSetting(long handle) {
		return of(handle).snapSetting;
	}

	@Implementation
	protected static long jni_GetCollector(long handle) {
		MapControlEngine.Control c = of(handle);
		if (c.collector == 0) {
			c.collector = Handles.put(new Part(handle));
		}
		return c.collector;
	}

	@Implementation
	protected static long jni_GetNavigation(long handle) {
		MapControlEngine.Control c = of(handle);
		if (c.navigation == 0) {
			c.navigation = Handles.put(new ShadowNavigationNative.Nav(handle));
		}
		return c.navigation;
	}

	@Implementation
	protected static long jni_GetNavigationEx(long handle) {
		MapControlEngine.Control c = of(handle);
		if (c.navigationEx == 0) {
			c.navigationEx = Handles.put(new ShadowNavigationNative.Nav(handle));
		}
		return c.navigationEx;
	}

	@Implementation
	protected static void jni_SetStrokeColor(long handle, int v) {
		of(handle).strokeColor = v;
	}

	@Implementation
	protected static int jni_GetStrokeColor(long handle) {
		return of(handle).strokeColor;
	}

	@Implementation
	protected static void jni_SetStrokeFillColor(long handle, int v) {
		of(handle).strokeFillColor = v;
	}

	@Implementation
	protected static int jni_GetStrokeFillColor(long handle) {
		return of(handle).strokeFillColor;
	}

	@Implementation
	protected static void jni_SetStrokeWidth(long handle, double v) {
		of(handle).strokeWidth = v;
	}

	@Implementation
	protected static double jni_GetStrokeWidth(long handle) {
		return of(handle).strokeWidth;
	}

	@Implementation
	protected static void jni_SetNodeColor(long handle, int v) {
		of(handle).nodeColor = v;
	}

	@Implementation
	protected static int jni_GetNodeColor(long handle) {
		return of(handle).nodeColor;
	}

	@Implementation
	protected static void jni_SetNodeSize(long handle, double v) {
		of(handle).nodeSize = v;
	}

	@Implementation
	protected static double jni_GetNodeSize(long handle) {
		return of(handle).nodeSize;
	}

	@Implementation
	protected static void jni_SetObjectColor(long handle, int v) {
		of(handle).objectColor = v;
	}

	@Implementation
	protected static int jni_GetObjectColor(long handle) {
		return of(handle).objectColor;
	}

	@Implementation
	protected static void jni_SetObjectWidth(long handle, double v) {
		of(handle).objectWidth = v;
	}

	@Implementation
	protected static double jni_GetObjectWidth(long handle) {
		return of(handle).objectWidth;
	}

	@Implementation
	protected static void jni_SetMagnifierEnabled(long handle, boolean v) {
		of(handle).magnifier = v;
	}

	@Implementation
	protected static boolean jni_IsMagnifierEnabled(long handle) {
		return of(handle).magnifier;
	}

	@Implementation
	protected static void jni_SetMagnifierRadius(long handle, int v) {
		of(handle).magnifierRadius = v;
	}

	@Implementation
	protected static int jni_GetMagnifierRadius(long handle) {
		return of(handle).magnifierRadius;
	}

	@Implementation
	protected static void jni_SetMagnifierCrossColor(long handle, int v) {
		of(handle).magnifierCrossColor = v;
	}

	@Implementation
	protected static int jni_GetMagnifierCrossColor(long handle) {
		return of(handle).magnifierCrossColor;
	}
}
