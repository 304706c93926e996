// Stands in for the native GIS engine behind the MapNative bridge (a Robolectric shadow).
package com.torrerio.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the native GIS engine's maps: view state and transforms, stored maps (see MapEngine). */
@Implements(className = "com.torrerio.mapping.MapNative", isInAndroidSdk = false)
public class ShadowMapNative {
	@Implementation
	protected static long jni_New() {
		MapEngine.MapState m = new MapEngine.MapState();
		return Handles.put(m);
	}

	@Implementation
	protected static long jni_RegisteAllEvents(long map, com.torrerio.mapping.Map obj) {
		MapEngine.map(map).javaMap = obj;
		return map;
	}

	@Implementation
	protected static void jni_Delete(long map) {
		MapEngine.MapState m = MapEngine.map(map);
		MapEngine.clearLayers(m);
		Handles.remove(m.layers);
		Handles.remove(m.prj);
		Handles.remove(map);
	}

	@Implementation
	protected static void jni_Reset(long map) {
		MapEngine.MapState m = MapEngine.map(map);
		m.angle = 0;
		m.scale = 1.0 / 5000;
		m.viewSet = false;
	}

	@Implementation
	protected static long jni_GetTrackingLayer(long map) {
		MapEngine.MapState m = MapEngine.map(map);
		if (m.trackingLayer == 0) {
			m.trackingLayer = Handles.put(new ShadowOverlayLayerNative.Overlay());
		}
		return m.trackingLayer;
	}

	@Implementation
	protected static void jni_SetName(long map, String value) {
		MapEngine.map(map).name = value;
	}

	@Implementation
	protected static String jni_GetName(long map) {
		return MapEngine.map(map).name;
	}

	@Implementation
	protected static void jni_SetModified(long map, boolean value) {
		MapEngine.map(map).modified = value;
	}

	@Implementation
	protected static boolean jni_GetIsModified(long map) {
		return MapEngine.map(map).modified;
	}

	@Implementation
	protected static void jni_SetIsModified(long map, boolean value) {
		MapEngine.map(map).modified = value;
	}

	@Implementation
	protected static String jni_GetDescription(long map) {
		return MapEngine.map(map).description;
	}

	@Implementation
	protected static void jni_SetDescription(long map, String value) {
		MapEngine.map(map).description = value;
		MapEngine.map(map).modified = true;
	}

	@Implementation
	protected static void jni_SetWorkspace(long map, long ws) {
		MapEngine.map(map).workspace = ws;
	}

	@Implementation
	protected static long jni_GetLayersHandle(long map) {
		return MapEngine.map(map).layers;
	}

	@Implementation
	protected static void jni_SetImageSize(long map, int w, int h) {
		MapEngine.map(map).width = w;
		MapEngine.map(map).height = h;
	}

	@Implementation
	protected static double jni_GetAngle(long map) {
		return MapEngine.map(map).angle;
	}

	@Implementation
	protected static void jni_SetAngle(long map, double value) {
		MapEngine.map(map).angle = value;
	}

	@Implementation
	protected static double jni_GetSlantAngle(long map) {
		return MapEngine.map(map).slantAngle;
	}

	@Implementation
	protected static void jni_SetSlantAngle(long map, double value) {
		MapEngine.map(map).slantAngle = value;
	}

	@Implementation
	protected static int jni_GetARMapType(long map) {
		return MapEngine.map(map).arType;
	}

	@Implementation
	protected static void jni_SetARMapType(long map, int value) {
		MapEngine.map(map).arType = value;
	}

	@Implementation
	protected static boolean jni_getIsArmap(long map) {
		return MapEngine.map(map).ar;
	}

	@Implementation
	protected static void jni_setIsArmap(long map, boolean value) {
		MapEngine.map(map).ar = value;
	}

	@Implementation
	protected static void jni_GetBounds(long map, double[] out) {
		double[] b = MapEngine.bounds(MapEngine.map(map));
		for (int i = 0;
		i < 4;
		i++) {
			out[i] = b == null ? 0 : b[i];
		}
	}

	@Implementation
	protected static void jni_GetViewBounds(long map, double[] out) {
		MapEngine.getViewBounds(MapEngine.map(map), out);
	}

	@Implementation
	protected static void jni_SetViewBounds(long map, double l, double b, double r, double t) {
		MapEngine.MapState m = MapEngine.map(map);
		MapEngine.fit(m, l, b, r, t, m.width, m.height);
	}

	@Implementation
	protected static void jni_GetLockedViewBounds(long map, double[] out) {
		System.arraycopy(MapEngine.map(map).lockedBounds, 0, out, 0, 4);
	}

	@Implementation
	protected static void jni_SetLockedViewBounds(long map, double l, double b, double r, double t) {
		MapEngine.map(map).lockedBounds = new double[] {
			l, b, r, t };
	}

	@Implementation
	protected static boolean jni_GetIsViewBoundsLocked(long map) {
		return MapEngine.map(map).locked;
	}

	@Implementation
	protected static void jni_SetIsViewBoundsLocked(long map, boolean value) {
		MapEngine.map(map).locked = value;
	}

	@Implementation
	protected static void jni_GetCenter(long map, double[] out) {
		out[0] = MapEngine.map(map).cx;
		out[1] = MapEngine.map(map).cy;
	}

	@Implementation
	protected static void jni_SetCenter(long map, double x, double y) {
		MapEngine.setCenter(MapEngine.map(map), x, y);
	}

	@Implementation
	protected static double jni_GetScale(long map) {
		return MapEngine.map(map).scale;
	}

	@Implementation
	protected static void jni_SetScale(long map, double value) {
		MapEngine.setScale(MapEngine.map(map), value);
	}

	@Implementation
	protected static double jni_GetMaxScale(long map) {
		return MapEngine.map(map).maxScale;
	}

	@Implementation
	protected static void jni_SetMaxScale(long map, double value) {
		MapEngine.MapState m = MapEngine.map(map);
		m.maxScale = value;
		MapEngine.setScale(m, m.scale);
	}

	@Implementation
	protected static double jni_GetMinScale(long map) {
		return MapEngine.map(map).minScale;
	}

	@Implementation
	protected static void jni_SetMinScale(long map, double value) {
		MapEngine.MapState m = MapEngine.map(map);
		m.minScale = value;
		MapEngine.setScale(m, m.scale);
	}

	@Implementation
	protected static void jni_Zoom(long map, double ratio) {
		MapEngine.MapState m = MapEngine.map(map);
		MapEngine.setScale(m, m.scale * ratio);
	}

	@Implementation
	protected static void jni_Pan(long map, double dx, double dy) {
		MapEngine.MapState m = MapEngine.map(map);
		MapEngine.setCenter(m, m.cx + dx, m.cy + dy);
	}

	@Implementation
	protected static void jni_ViewEntire(long map, int w, int h) {
		MapEngine.MapState m = MapEngine.map(map);
		double[] b = MapEngine.bounds(m);
		if (b != null) {
			MapEngine.fit(m, b[0], b[1], b[2], b[3], w, h);
		}
	}

	@Implementation
	protected static void jni_PixelToMap(long map, int px, int py, double zoomLimit, boolean gl, double[] out) {
		double[] p = MapEngine.pixelToMap(MapEngine.map(map), px, py);
		out[0] = p[0];
		out[1] = p[1];
	}

	@Implementation
	protected static void jni_MapToPixel(long map, double x, double y, double zoomLimit, boolean gl, int[] out) {
		int[] p = MapEngine.mapToPixel(MapEngine.map(map), x, y);
		out[0] = p[0];
		out[1] = p[1];
	}

	@Implementation
	protected static void jni_ConvertToPiexl(long map, double[] xs, double[] ys, int[] outX, int[] outY, int count, double zoomLimit) {
		for (int i = 0;
		i < count;
		i++) {
			int[] p = MapEngine.mapToPixel(MapEngine.map(map), xs[i], ys[i]);
		outX[i] = p[0];
		outY[i] = p[1];
		}
	}

	@Implementation
	protected static boolean jni_GetIsSmoothingMode(long map) {
		return MapEngine.map(map).antialias;
	}

	@Implementation
	protected static void jni_SetIsSmoothingMode(long map, boolean value) {
		MapEngine.map(map).antialias = value;
	}

	@Implementation
	protected static boolean jni_GetIsPaintBackground(long map) {
		return MapEngine.map(map).paintBackground;
	}

	@Implementation
	protected static void jni_SetIsPaintBackground(long map, boolean value) {
		MapEngine.map(map).paintBackground = value;
	}

	@Implementation
	protected static long jni_GetPrjCoordSys(long map) {
		return MapEngine.map(map).prj;
	}

	@Implementation
	protected static void jni_SetPrjCoordSys(long map, long value) {
		MapEngine.MapState m = MapEngine.map(map);
		Handles.get(m.prj, ShadowPrjCoordSysNative.Prj.class).type = Handles.get(value, ShadowPrjCoordSysNative.Prj.class).type;
		m.prjSet = true;
	}

	@Implementation
	protected static boolean jni_GetIsDynamicProjection(long map) {
		return MapEngine.map(map).dynamicProjection;
	}

	@Implementation
	protected static void jni_SetIsDynamicProjection(long map, boolean value) {
		MapEngine.map(map).dynamicProjection = value;
	}

	@Implementation
	protected static void jni_SetDynamicProjection(long map, boolean value, long prj) {
		MapEngine.map(map).dynamicProjection = value;
	}

	@Implementation
	protected static int jni_GetTransMethod(long map) {
		return MapEngine.map(map).transMethod;
	}

	@Implementation
	protected static void jni_SetTransMethod(long map, int value) {
		MapEngine.map(map).transMethod = value;
	}

	@Implementation
	protected static void jni_SetMapDPI(long map, double value) {
		MapEngine.map(map).dpi = value;
	}

	@Implementation
	protected static double jni_GetMapDPI(long map) {
		return MapEngine.map(map).dpi;
	}

	@Implementation
	protected static void jni_SetUseSystemDPI(long map, boolean value) {
		MapEngine.map(map).useSystemDpi = value;
	}

	@Implementation
	protected static boolean jni_IsUseSystemDPI(long map) {
		return MapEngine.map(map).useSystemDpi;
	}

	@Implementation
	protected static void jni_SetFullScreenDrawModel(long map, boolean value) {
		MapEngine.map(map).fullScreen = value;
	}

	@Implementation
	protected static boolean jni_IsFullScreenDrawModel(long map) {
		return MapEngine.map(map).fullScreen;
	}

	@Implementation
	protected static void jni_SetRealTimePaintEnabled(long map, boolean value) {
		MapEngine.map(map).realTimePaint = value;
	}

	@Implementation
	protected static boolean jni_IsRealTimePaintEnabled(long map) {
		return MapEngine.map(map).realTimePaint;
	}

	@Implementation
	protected static void jni_SetAlphaOverlay(long map, boolean value) {
		MapEngine.map(map).alphaOverlay = value;
	}

	@Implementation
	protected static boolean jni_GetIsOverlapDisplayed(long map) {
		return MapEngine.map(map).overlapDisplayed;
	}

	@Implementation
	protected static void jni_SetIsOverlapDisplayed(long map, boolean value) {
		MapEngine.map(map).overlapDisplayed = value;
	}

	@Implementation
	protected static int jni_GetGridSize(long map) {
		return MapEngine.map(map).gridSize;
	}

	@Implementation
	protected static void jni_SetGridSize(long map, int value) {
		MapEngine.map(map).gridSize = value;
	}

	@Implementation
	protected static void jni_GetUserEditBounds(long map, double[] out) {
		System.arraycopy(MapEngine.map(map).userEditBounds, 0, out, 0, 4);
	}

	@Implementation
	protected static void jni_SetUserEditBounds(long map, double l, double b, double r, double t) {
		MapEngine.map(map).userEditBounds = new double[] {
			l, b, r, t };
	}

	@Implementation
	protected static boolean jni_IsVisibleScalesEnabled(long map) {
		return MapEngine.map(map).visibleScalesEnabled;
	}

	@Implementation
	protected static void jni_SetVisibleScalesEnabled(long map, boolean value) {
		MapEngine.MapState m = MapEngine.map(map);
		m.visibleScalesEnabled = value;
		MapEngine.setScale(m, m.scale);
	}

	@Implementation
	protected static double[] jni_GetVisibleScales(long map) {
		return MapEngine.map(map).visibleScales.clone();
	}

	@Implementation
	protected static void jni_SetVisibleScales(long map, double[] value) {
		MapEngine.map(map).visibleScales = value.clone();
	}

	@Implementation
	protected static int jni_GetColorMode(long map) {
		return MapEngine.map(map).colorMode;
	}

	@Implementation
	protected static void jni_SetColorMode(long map, int value) {
		MapEngine.map(map).colorMode = value;
	}

	@Implementation
	protected static String jni_ToXML(long map) {
		MapEngine.MapState m = MapEngine.map(map);
		return MapEngine.toXml(m, m.name);
	}

	@Implementation
	protected static boolean jni_FromXML2(long map, String xml, int version) {
		return MapEngine.fromXml(MapEngine.map(map), xml);
	}

	@Implementation
	protected static void jni_Close(long map) {
		MapEngine.MapState m = MapEngine.map(map);
		MapEngine.clearLayers(m);
		m.viewSet = false;
		m.name = "UntitledMap";
		m.description = "";
		m.prjSet = false;
		m.modified = false;
	}

	@Implementation
	protected static boolean jni_Open(long map, String name) {
		MapEngine.MapState m = MapEngine.map(map);
		ShadowWorkspaceNative.Ws ws = Handles.get(m.workspace, ShadowWorkspaceNative.Ws.class);
		return ws != null && MapEngine.fromXml(m, MapEngine.stored(ws).get(name));
	}

	@Implementation
	protected static boolean jni_SaveAs(long map, String name, boolean replaceCurrent) {
		MapEngine.MapState m = MapEngine.map(map);
		ShadowWorkspaceNative.Ws ws = Handles.get(m.workspace, ShadowWorkspaceNative.Ws.class);
		if (ws == null) {
			return false;
		}
		MapEngine.stored(ws).put(name, MapEngine.toXml(m, name));
		if (!ws.maps.contains(name)) {
			ws.maps.add(name);
		}
		if (replaceCurrent) {
			m.name = name;
		m.modified = false;
		}
		return true;
	}

	@Implementation
	protected static String jni_GetUnoccupiedMapName(long map, String base) {
		return MapEngine.unoccupiedName(MapEngine.map(map), base);
	}
}
