// Stands in for the native GIS engine's map control: view size, action, touches, selection, measuring, drawing.
package com.torrerio.host;

import android.database.Cursor;
import android.graphics.Bitmap;

import com.torrerio.data.GeometryType;
import com.torrerio.data.PrjCoordSysType;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the native GIS engine's map control (both bridges): its map, view size, action, selection and style
 * values; touches become pan, pinch zoom about the fingers' midpoint, taps (onSingleTap, selection with the select
 * action, measure points with the measure actions); the map is drawn plainly (points, lines, filled regions of the
 * visible layers) into a bitmap's pixels. After each change it calls the map's refresh callback.
 */
public final class MapControlEngine {
	/** Action codes as com.torrerio.mapping.Action numbers them. */
	static final int NULL = 0, SELECT = 2, LENGTH = 3, AREA = 4;
	/** Movement in pixels below which a touch is still a tap. */
	static final int SLOP = 8;

	public static final class Control {
		final Object java;
		final long map = ShadowMapNative.jni_New();
		int action = 1;
		int selectMode;
		double tolerance = 2;
		int strokeColor = 0xff0000ff, strokeFillColor = 0x800000ff, nodeColor = 0xffff0000, objectColor = 0xff00ffff;
		double strokeWidth = 0.5, nodeSize = 2, objectWidth = 0.5;
		boolean magnifier;
		int magnifierRadius = 60, magnifierCrossColor = 0xffff0000;
		long snapSetting, collector, navigation, navigationEx, navigation3, editHistory;
		final int[] lastX = new int[2], lastY = new int[2];
		int downX, downY;
		boolean moved, multi;
		/** Measure points in map units. */
		final List<double[]> measure = new ArrayList<double[]>();

		Control(Object java) {
			this.java = java;
		}
	}

	private MapControlEngine() {
	}

	static Control of(long handle) {
		return Handles.get(handle, Control.class);
	}

	static MapEngine.MapState map(Control c) {
		return MapEngine.map(c.map);
	}

	/** The map's refresh callback (Map.refreshCallBack). */
	static void refresh(Control c) {
		Object m = map(c).javaMap;
		if (m != null) {
			ReflectionHelpers.callStaticMethod(m.getClass(), "refreshCallBack", ClassParameter.from(m.getClass(), m));
		}
	}

	/** A static callback of the control's class, the control first. */
	static void callback(Control c, String name, ClassParameter<?>... args) {
		ClassParameter<?>[] all = new ClassParameter<?>[args.length + 1];
		all[0] = ClassParameter.from(c.java.getClass(), c.java);
		System.arraycopy(args, 0, all, 1, args.length);
		ReflectionHelpers.callStaticMethod(c.java.getClass(), name, all);
	}

	static void setAction(Control c, int action) {
		int old = c.action;
		c.action = action;
		c.measure.clear();
		callback(c, "actionChangedCallback", ClassParameter.from(int.class, old), ClassParameter.from(int.class, action));
	}

	/** Touch codes: 1 down, 2 move, 3 up (first or later pointer). */
	static boolean touch(Control c, int code, int count, int index, int[] xs, int[] ys) {
		MapEngine.MapState m = map(c);
		if (code == 1) {
			if (count == 1) {
				c.downX = xs[0];
				c.downY = ys[0];
				c.moved = false;
				c.multi = false;
			} else {
				c.multi = true;
			}
			keep(c, xs, ys, count);
			return true;
		}
		if (code == 2) {
			if (count == 1) {
				if (!c.moved && Math.hypot(xs[0] - c.downX, ys[0] - c.downY) < SLOP) {
					return true;
				}
				c.moved = true;
				double[] p = MapEngine.pixelToMap(m, m.width / 2.0 - (xs[0] - c.lastX[0]), m.height / 2.0 - (ys[0] - c.lastY[0]));
				MapEngine.setCenter(m, p[0], p[1]);
			} else if (count == 2) {
				double before = Math.hypot(c.lastX[1] - c.lastX[0], c.lastY[1] - c.lastY[0]);
				double after = Math.hypot(xs[1] - xs[0], ys[1] - ys[0]);
				if (before > 0 && after > 0) {
					double[] anchor = MapEngine.pixelToMap(m, (c.lastX[0] + c.lastX[1]) / 2.0, (c.lastY[0] + c.lastY[1]) / 2.0);
					MapEngine.setScale(m, m.scale * after / before);
					double[] now = MapEngine.pixelToMap(m, (xs[0] + xs[1]) / 2.0, (ys[0] + ys[1]) / 2.0);
					MapEngine.setCenter(m, m.cx + anchor[0] - now[0], m.cy + anchor[1] - now[1]);
				}
				c.moved = true;
			}
			keep(c, xs, ys, count);
			refresh(c);
			return true;
		}
		if (code == 3) {
			if (count == 2) {
				int other = 1 - index;
				c.lastX[0] = xs[other];
				c.lastY[0] = ys[other];
			} else if (!c.moved && !c.multi) {
				tap(c, xs[0], ys[0]);
			}
			return true;
		}
		return false;
	}

	private static void keep(Control c, int[] xs, int[] ys, int count) {
		for (int i = 0; i < count && i < 2; i++) {
			c.lastX[i] = xs[i];
			c.lastY[i] = ys[i];
		}
	}

	static void tap(Control c, int x, int y) {
		ReflectionHelpers.callInstanceMethod(c.java, "onSingleTap", ClassParameter.from(int.class, x), ClassParameter.from(int.class, y));
		if (c.action == SELECT) {
			select(c, x, y);
		} else if (c.action == LENGTH || c.action == AREA) {
			MapEngine.MapState m = map(c);
			c.measure.add(MapEngine.pixelToMap(m, x, y));
			double value = c.action == LENGTH ? length(m, c.measure) : area(m, c.measure);
			callback(c, "measureChangedCallback", ClassParameter.from(double.class, value), ClassParameter.from(int.class, x),
					ClassParameter.from(int.class, y), ClassParameter.from(int.class, c.action));
		}
		refresh(c);
	}

	static boolean lonLat(MapEngine.MapState m) {
		return MapEngine.prjType(m) == PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE.value();
	}

	/** Metres along the points: great-circle legs on a lon/lat map, straight legs otherwise. */
	static double length(MapEngine.MapState m, List<double[]> pts) {
		double sum = 0;
		for (int i = 1; i < pts.size(); i++) {
			double[] a = pts.get(i - 1), b = pts.get(i);
			if (lonLat(m)) {
				double f1 = Math.toRadians(a[1]), f2 = Math.toRadians(b[1]);
				double h = Math.pow(Math.sin((f2 - f1) / 2), 2)
						+ Math.cos(f1) * Math.cos(f2) * Math.pow(Math.sin(Math.toRadians(b[0] - a[0]) / 2), 2);
				sum += 2 * ShadowPrjCoordSysNative.AXIS * Math.asin(Math.sqrt(h));
			} else {
				sum += Math.hypot(b[0] - a[0], b[1] - a[1]);
			}
		}
		return sum;
	}

	/** Square metres of the polygon the points close; a lon/lat map is flattened about the first point. */
	static double area(MapEngine.MapState m, List<double[]> pts) {
		if (pts.size() < 3) {
			return 0;
		}
		double[] o = pts.get(0);
		double kx = lonLat(m) ? MapEngine.METRES_PER_DEGREE * Math.cos(Math.toRadians(o[1])) : 1;
		double ky = lonLat(m) ? MapEngine.METRES_PER_DEGREE : 1;
		double twice = 0;
		for (int i = 0; i < pts.size(); i++) {
			double[] a = pts.get(i), b = pts.get((i + 1) % pts.size());
			twice += (a[0] - o[0]) * kx * (b[1] - o[1]) * ky - (b[0] - o[0]) * kx * (a[1] - o[1]) * ky;
		}
		return Math.abs(twice) / 2;
	}

	/** Hit radius in pixels: the tolerance is in millimetres on the screen. */
	static double radius(Control c) {
		return Math.max(c.tolerance, 1) * map(c).dpi / 25.4;
	}

	/** Selects the nearest geometry of the topmost visible, selectable layer within the tolerance of the pixel. */
	static boolean select(Control c, int x, int y) {
		MapEngine.MapState m = map(c);
		List<Long> layers = new ArrayList<Long>();
		flatten(MapEngine.list(m.layers).items, layers);
		for (long h : layers) {
			clear(MapEngine.layer(h));
		}
		for (long h : layers) {
			MapEngine.LayerState l = MapEngine.layer(h);
			if (!l.selectable) {
				continue;
			}
			int best = -1;
			double bestDistance = radius(c);
			for (Object[] row : rows(l)) {
				double d = distance(m, (Geo) row[1], x, y);
				if (d <= bestDistance) {
					bestDistance = d;
					best = (Integer) row[0];
				}
			}
			if (best >= 0) {
				if (l.selection == 0) {
					l.selection = Handles.put(new MapEngine.SelectionState());
				}
				Handles.get(l.selection, MapEngine.SelectionState.class).ids.add(best);
				callback(c, "geometrySelectedCallBack", ClassParameter.from(long.class, h), ClassParameter.from(int.class, best));
				return true;
			}
		}
		return false;
	}

	private static void clear(MapEngine.LayerState l) {
		MapEngine.SelectionState s = Handles.get(l.selection, MapEngine.SelectionState.class);
		if (s != null) {
			s.ids.clear();
		}
	}

	/** Visible non-group layers, top first. */
	static void flatten(List<Long> items, List<Long> out) {
		for (long h : items) {
			MapEngine.LayerState l = MapEngine.layer(h);
			if (l == null || !l.visible) {
				continue;
			}
			if (l.group) {
				flatten(l.children, out);
			} else {
				out.add(h);
			}
		}
	}

	/** SmID and decoded geometry of each row of the layer's dataset. */
	static List<Object[]> rows(MapEngine.LayerState l) {
		List<Object[]> rows = new ArrayList<Object[]>();
		Udb.Table table = Handles.get(l.dataset, Udb.Table.class);
		if (table == null || !table.hasGeometry()) {
			return rows;
		}
		try (Cursor cursor = table.source.db.rawQuery("SELECT SmID, SmGeometry FROM \"" + table.name + "\"", null)) {
			while (cursor.moveToNext()) {
				if (!cursor.isNull(1)) {
					rows.add(new Object[] { cursor.getInt(0), Geo.decode(cursor.getString(1)) });
				}
			}
		}
		return rows;
	}

	/** Pixel distance from the geometry to the pixel; 0 inside a region. */
	static double distance(MapEngine.MapState m, Geo g, int x, int y) {
		double best = Double.MAX_VALUE;
		for (double[] part : g.parts) {
			int[][] px = pixels(m, part);
			if (g.isRegion() && inside(px, x, y)) {
				return 0;
			}
			for (int i = 0; i < px.length; i++) {
				int[] a = px[i], b = px[Math.min(i + 1, px.length - 1)];
				best = Math.min(best, segment(a, b, x, y));
			}
		}
		return best;
	}

	private static double segment(int[] a, int[] b, int x, int y) {
		double dx = b[0] - a[0], dy = b[1] - a[1];
		double len = dx * dx + dy * dy;
		double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((x - a[0]) * dx + (y - a[1]) * dy) / len));
		return Math.hypot(a[0] + t * dx - x, a[1] + t * dy - y);
	}

	private static boolean inside(int[][] px, int x, int y) {
		boolean in = false;
		for (int i = 0, j = px.length - 1; i < px.length; j = i++) {
			if ((px[i][1] > y) != (px[j][1] > y)
					&& x < (double) (px[j][0] - px[i][0]) * (y - px[i][1]) / (px[j][1] - px[i][1]) + px[i][0]) {
				in = !in;
			}
		}
		return in;
	}

	private static int[][] pixels(MapEngine.MapState m, double[] part) {
		int[][] px = new int[part.length / 2][];
		for (int i = 0; i < px.length; i++) {
			px[i] = MapEngine.mapToPixel(m, part[2 * i], part[2 * i + 1]);
		}
		return px;
	}

	// ---- drawing ----

	/** Draws the map's visible layers (bottom first) over white into the bitmap, shifted by (-offX, -offY). */
	static void render(Control c, Bitmap bitmap, int offX, int offY) {
		MapEngine.MapState m = map(c);
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] px = new int[w * h];
		java.util.Arrays.fill(px, 0xffffffff);
		List<Long> layers = new ArrayList<Long>();
		flatten(MapEngine.list(m.layers).items, layers);
		for (int i = layers.size() - 1; i >= 0; i--) {
			MapEngine.LayerState l = MapEngine.layer(layers.get(i));
			ShadowGeoStyleNative.Style style = Handles.get(l.style, ShadowGeoStyleNative.Style.class);
			int line = style == null ? 0xff000000 : style.lineColor;
			int fill = style == null ? 0xff8080ff : style.fillForeColor;
			for (Object[] row : rows(l)) {
				Geo g = (Geo) row[1];
				for (double[] part : g.parts) {
					int[][] p = pixels(m, part);
					for (int[] q : p) {
						q[0] -= offX;
						q[1] -= offY;
					}
					if (g.isRegion()) {
						fill(px, w, h, p, fill);
					}
					if (g.type == GeometryType.GEOPOINT.value() || g.type == GeometryType.GEOPOINT3D.value()) {
						for (int[] q : p) {
							disc(px, w, h, q[0], q[1], 3, line);
						}
					} else {
						for (int k = 1; k < p.length + (g.isRegion() ? 1 : 0); k++) {
							line(px, w, h, p[k - 1], p[k % p.length], line);
						}
					}
				}
			}
		}
		bitmap.setPixels(px, 0, w, 0, 0, w, h);
	}

	private static void set(int[] px, int w, int h, int x, int y, int color) {
		if (x >= 0 && y >= 0 && x < w && y < h) {
			px[y * w + x] = color;
		}
	}

	private static void disc(int[] px, int w, int h, int cx, int cy, int r, int color) {
		for (int y = -r; y <= r; y++) {
			for (int x = -r; x <= r; x++) {
				if (x * x + y * y <= r * r) {
					set(px, w, h, cx + x, cy + y, color);
				}
			}
		}
	}

	private static void line(int[] px, int w, int h, int[] a, int[] b, int color) {
		int n = Math.max(Math.abs(b[0] - a[0]), Math.abs(b[1] - a[1]));
		for (int i = 0; i <= n; i++) {
			double t = n == 0 ? 0 : (double) i / n;
			set(px, w, h, (int) Math.round(a[0] + t * (b[0] - a[0])), (int) Math.round(a[1] + t * (b[1] - a[1])), color);
		}
	}

	private static void fill(int[] px, int w, int h, int[][] p, int color) {
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				if (inside(p, x, y)) {
					px[y * w + x] = color;
				}
			}
		}
	}
}
