// Stands in for the native GIS engine's maps: layers, themes, selections, view state and transforms, saved maps.
package com.torrerio.host;

import android.database.Cursor;

import com.torrerio.data.PrjCoordSysType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stands in for the native GIS engine's maps, layers and themes (state kept in Handles).
 * View convention: scale is a representative fraction (1/5000 = 0.0002); one pixel is
 * 0.0254 / (dpi * scale) metres on the ground, divided by METRES_PER_DEGREE for a lon/lat map
 * and by 1 for a projected or planar one. The centre sits at the middle of the image (w x h
 * pixels), x grows to the right and y upwards; the angle turns the map anticlockwise about the
 * centre. View bounds read 0,0,0,0 until a view is set (centre, bounds, pan or viewEntire).
 */
public final class MapEngine {
	public static final double METRES_PER_DEGREE = Math.PI * ShadowPrjCoordSysNative.AXIS / 180;

	/** Stored map definitions (name to XML) of each workspace; the workspace lists their names. */
	private static final Map<ShadowWorkspaceNative.Ws, Map<String, String>> STORED = new WeakHashMap<ShadowWorkspaceNative.Ws, Map<String, String>>();

	public static final class MapState {
		Object javaMap;
		String name = "UntitledMap";
		String description = "";
		boolean modified;
		long workspace;
		final long layers;
		long trackingLayer;
		long screenLayer;
		final long prj;
		boolean prjSet;
		int width = 256;
		int height = 256;
		double cx;
		double cy;
		double scale = 1.0 / 5000;
		double angle;
		double slantAngle;
		double dpi = 96;
		boolean useSystemDpi = true;
		double minScale;
		double maxScale;
		double[] visibleScales = new double[0];
		boolean visibleScalesEnabled;
		boolean viewSet;
		boolean locked;
		double[] lockedBounds = new double[4];
		double[] userEditBounds = new double[4];
		boolean dynamicProjection;
		int transMethod;
		long transParameter;
		boolean antialias;
		boolean paintBackground = true;
		boolean fullScreen;
		boolean realTimePaint;
		boolean alphaOverlay;
		int colorMode;
		boolean overlapDisplayed;
		int gridSize;
		int arType;
		boolean ar;

		MapState() {
			LayerList list = new LayerList();
			layers = Handles.put(list);
			list.map = this;
			prj = Handles.put(new ShadowPrjCoordSysNative.Prj(PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE.value()));
		}
	}

	/** An ordered list of layer handles; index 0 is the top layer. */
	public static final class LayerList {
		final List<Long> items = new ArrayList<Long>();
		MapState map;
	}

	public static final class LayerState {
		String name;
		String caption;
		String description = "";
		long dataset;
		long theme;
		long selection;
		long displayFilter;
		long style;
		boolean group;
		final List<Long> children = new ArrayList<Long>();
		boolean visible;
		boolean selectable;
		boolean snapable;
		boolean editable;
		boolean swipe;
		boolean symbolScalable;
		double symbolScale;
		double minVisibleScale;
		double maxVisibleScale;
		double minVisibleGeometrySize;
		int opaqueRate;
		boolean backTransparent;
		int backTransparentColor;
		int transparentColorTolerance;
		boolean specialValueTransparent;
		double specialValue;
		int specialValueColor;

		LayerState() {
			reset();
		}

		void reset() {
			visible = true;
			selectable = true;
			snapable = false;
			editable = false;
			swipe = false;
			symbolScalable = false;
			symbolScale = 1;
			minVisibleScale = 0;
			maxVisibleScale = 0;
			minVisibleGeometrySize = 0;
			opaqueRate = 100;
		}
	}

	public static final class ThemeState {
		int type;
		final LinkedHashMap<String, String> memory = new LinkedHashMap<String, String>();
	}

	/** The geometry IDs a layer has selected. */
	public static final class SelectionState {
		final List<Integer> ids = new ArrayList<Integer>();
	}

	private MapEngine() {
	}

	static MapState map(long handle) {
		return Handles.get(handle, MapState.class);
	}

	static LayerList list(long handle) {
		return Handles.get(handle, LayerList.class);
	}

	static LayerState layer(long handle) {
		return Handles.get(handle, LayerState.class);
	}

	static ThemeState theme(long handle) {
		return Handles.get(handle, ThemeState.class);
	}

	static int prjType(MapState m) {
		return Handles.get(m.prj, ShadowPrjCoordSysNative.Prj.class).type;
	}

	// ---- view ----

	static double metresPerUnit(MapState m) {
		return prjType(m) == PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE.value() ? METRES_PER_DEGREE : 1;
	}

	/** Map units per pixel. */
	static double resolution(MapState m) {
		return 0.0254 / (m.dpi * m.scale) / metresPerUnit(m);
	}

	static double scaleForResolution(MapState m, double resolution) {
		return 0.0254 / (m.dpi * resolution * metresPerUnit(m));
	}

	/** The nearest visible scale when those are on, then within [min, max] where those are set. */
	static double clampScale(MapState m, double s) {
		if (m.visibleScalesEnabled && m.visibleScales.length > 0) {
			double best = m.visibleScales[0];
			for (double v : m.visibleScales) {
				if (Math.abs(Math.log(v / s)) < Math.abs(Math.log(best / s))) {
					best = v;
				}
			}
			s = best;
		}
		if (m.minScale > 0 && s < m.minScale) {
			s = m.minScale;
		}
		if (m.maxScale > 0 && s > m.maxScale) {
			s = m.maxScale;
		}
		return s;
	}

	static void setScale(MapState m, double s) {
		if (s > 0) {
			m.scale = clampScale(m, s);
		}
	}

	/** Moves the centre, kept inside the locked bounds when the view is locked. */
	static void setCenter(MapState m, double x, double y) {
		if (m.locked && m.lockedBounds[2] > m.lockedBounds[0]) {
			x = Math.max(m.lockedBounds[0], Math.min(m.lockedBounds[2], x));
			y = Math.max(m.lockedBounds[1], Math.min(m.lockedBounds[3], y));
		}
		m.cx = x;
		m.cy = y;
		m.viewSet = true;
	}

	static void getViewBounds(MapState m, double[] out) {
		if (!m.viewSet) {
			out[0] = out[1] = out[2] = out[3] = 0;
			return;
		}
		double r = resolution(m);
		out[0] = m.cx - m.width / 2.0 * r;
		out[1] = m.cy - m.height / 2.0 * r;
		out[2] = m.cx + m.width / 2.0 * r;
		out[3] = m.cy + m.height / 2.0 * r;
	}

	/** Centres on the rectangle and picks the scale at which it just fits w x h pixels. */
	static void fit(MapState m, double l, double b, double r, double t, int w, int h) {
		double res = Math.max((r - l) / w, (t - b) / h);
		if (res > 0) {
			setScale(m, scaleForResolution(m, res));
		}
		setCenter(m, (l + r) / 2, (b + t) / 2);
	}

	static double[] pixelToMap(MapState m, double px, double py) {
		double r = resolution(m);
		double dx = (px - m.width / 2.0) * r;
		double dy = (m.height / 2.0 - py) * r;
		double a = Math.toRadians(m.angle);
		return new double[] { m.cx + dx * Math.cos(a) - dy * Math.sin(a), m.cy + dx * Math.sin(a) + dy * Math.cos(a) };
	}

	static int[] mapToPixel(MapState m, double x, double y) {
		double r = resolution(m);
		double a = Math.toRadians(-m.angle);
		double dx = x - m.cx;
		double dy = y - m.cy;
		double rx = dx * Math.cos(a) - dy * Math.sin(a);
		double ry = dx * Math.sin(a) + dy * Math.cos(a);
		return new int[] { (int) Math.round(m.width / 2.0 + rx / r), (int) Math.round(m.height / 2.0 - ry / r) };
	}

	/** Union of the bounds of the datasets of the map's layers; null when none has any. */
	static double[] bounds(MapState m) {
		double[] u = null;
		for (long h : list(m.layers).items) {
			u = union(u, layerBounds(layer(h)));
		}
		return u;
	}

	private static double[] layerBounds(LayerState l) {
		if (l.group) {
			double[] u = null;
			for (long h : l.children) {
				u = union(u, layerBounds(layer(h)));
			}
			return u;
		}
		return datasetBounds(l.dataset);
	}

	private static double[] union(double[] a, double[] b) {
		if (a == null) {
			return b;
		}
		if (b == null) {
			return a;
		}
		return new double[] { Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[2], b[2]), Math.max(a[3], b[3]) };
	}

	/** The extent of a UDB dataset's geometries (its SmSdri* columns). */
	static double[] datasetBounds(long dataset) {
		Udb.Table table = Handles.get(dataset, Udb.Table.class);
		if (table == null || !table.hasGeometry()) {
			return null;
		}
		try (Cursor c = table.source.db.rawQuery("SELECT MIN(SmSdriW), MIN(SmSdriS), MAX(SmSdriE), MAX(SmSdriN) FROM \""
				+ table.name + "\"", null)) {
			if (!c.moveToFirst() || c.isNull(0)) {
				return null;
			}
			return new double[] { c.getDouble(0), c.getDouble(1), c.getDouble(2), c.getDouble(3) };
		}
	}

	// ---- layers ----

	/** A new layer of the dataset, named dataset@alias of its datasource (made unique within the map). */
	static long newLayer(MapState m, long dataset, long theme) {
		Udb.Table table = Handles.get(dataset, Udb.Table.class);
		if (table == null) {
			return 0;
		}
		LayerState l = new LayerState();
		l.dataset = dataset;
		l.theme = theme;
		l.name = uniqueName(m, table.name + "@" + table.source.alias);
		l.caption = l.name;
		if (!m.prjSet && list(m.layers).items.isEmpty()) {
			long prj = ShadowDatasetNative.jni_GetPrjCoordSys(dataset);
			Handles.get(m.prj, ShadowPrjCoordSysNative.Prj.class).type = Handles.get(prj, ShadowPrjCoordSysNative.Prj.class).type;
			Handles.remove(prj);
		}
		return Handles.put(l);
	}

	static long newGroup(MapState m, String caption) {
		LayerState g = new LayerState();
		g.group = true;
		g.name = uniqueName(m, caption);
		g.caption = caption;
		return Handles.put(g);
	}

	private static String uniqueName(MapState m, String base) {
		String name = base;
		for (int i = 1; find(list(m.layers).items, name, false) != null; i++) {
			name = base + "#" + i;
		}
		return name;
	}

	/** The layer of that name (or caption), searching groups too. */
	static Long find(List<Long> items, String text, boolean byCaption) {
		for (long h : items) {
			LayerState l = layer(h);
			if (text.equals(byCaption ? l.caption : l.name)) {
				return h;
			}
			Long inner = l.group ? find(l.children, text, byCaption) : null;
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	static int indexOf(List<Long> items, String text, boolean byCaption) {
		for (int i = 0; i < items.size(); i++) {
			LayerState l = layer(items.get(i));
			if (text.equals(byCaption ? l.caption : l.name)) {
				return i;
			}
		}
		return -1;
	}

	/** Inserts at index, or appends when index is outside the list. */
	static void insert(List<Long> items, long handle, int index) {
		if (index < 0 || index >= items.size()) {
			items.add(handle);
		} else {
			items.add(index, handle);
		}
	}

	static void dispose(long handle) {
		LayerState l = (LayerState) Handles.remove(handle);
		if (l != null) {
			for (long child : l.children) {
				dispose(child);
			}
			Handles.remove(l.theme);
			Handles.remove(l.selection);
		}
	}

	static void clearLayers(MapState m) {
		List<Long> items = list(m.layers).items;
		for (long h : items) {
			dispose(h);
		}
		items.clear();
	}

	// ---- stored maps and XML ----

	static Map<String, String> stored(ShadowWorkspaceNative.Ws ws) {
		Map<String, String> maps = STORED.get(ws);
		if (maps == null) {
			maps = new LinkedHashMap<String, String>();
			STORED.put(ws, maps);
		}
		return maps;
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	static String toXml(MapState m, String name) {
		StringBuilder x = new StringBuilder();
		x.append("<map name=\"").append(esc(name)).append("\" description=\"").append(esc(m.description))
				.append("\" prj=\"").append(prjType(m)).append("\" view=\"").append(m.viewSet)
				.append("\" cx=\"").append(m.cx).append("\" cy=\"").append(m.cy).append("\" scale=\"").append(m.scale)
				.append("\" angle=\"").append(m.angle).append("\" minScale=\"").append(m.minScale)
				.append("\" maxScale=\"").append(m.maxScale).append("\">");
		for (long h : list(m.layers).items) {
			layerXml(x, layer(h));
		}
		return x.append("</map>").toString();
	}

	private static void layerXml(StringBuilder x, LayerState l) {
		x.append(l.group ? "<group" : "<layer");
		if (!l.group) {
			Udb.Table table = Handles.get(l.dataset, Udb.Table.class);
			x.append(" source=\"").append(esc(table.source.db.getPath())).append("\" dataset=\"").append(esc(table.name))
					.append("\"");
		}
		x.append(" name=\"").append(esc(l.name)).append("\" caption=\"").append(esc(l.caption))
				.append("\" description=\"").append(esc(l.description)).append("\" visible=\"").append(l.visible)
				.append("\" selectable=\"").append(l.selectable).append("\" minScale=\"").append(l.minVisibleScale)
				.append("\" maxScale=\"").append(l.maxVisibleScale).append("\">");
		ThemeState t = theme(l.theme);
		if (t != null) {
			x.append(themeXml(t));
		}
		for (long child : l.children) {
			layerXml(x, layer(child));
		}
		x.append(l.group ? "</group>" : "</layer>");
	}

	static String themeXml(ThemeState t) {
		StringBuilder x = new StringBuilder("<theme type=\"" + t.type + "\">");
		for (Map.Entry<String, String> e : t.memory.entrySet()) {
			x.append("<item key=\"").append(esc(e.getKey())).append("\" value=\"").append(esc(e.getValue())).append("\"/>");
		}
		return x.append("</theme>").toString();
	}

	static Element parse(String xml) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
			return doc.getDocumentElement();
		} catch (Exception e) {
			return null;
		}
	}

	static void readTheme(ThemeState t, Element e) {
		t.type = Integer.parseInt(e.getAttribute("type"));
		t.memory.clear();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				t.memory.put(((Element) n).getAttribute("key"), ((Element) n).getAttribute("value"));
			}
		}
	}

	/** Replaces the map's state by the definition; false when it cannot be read or a dataset is not open. */
	static boolean fromXml(MapState m, String xml) {
		Element root = xml == null ? null : parse(xml);
		if (root == null || !"map".equals(root.getTagName())) {
			return false;
		}
		List<Long> items = new ArrayList<Long>();
		if (!readLayers(m, root, items)) {
			for (long h : items) {
				dispose(h);
			}
			return false;
		}
		clearLayers(m);
		list(m.layers).items.addAll(items);
		m.name = root.getAttribute("name");
		m.description = root.getAttribute("description");
		Handles.get(m.prj, ShadowPrjCoordSysNative.Prj.class).type = Integer.parseInt(root.getAttribute("prj"));
		m.prjSet = true;
		m.minScale = Double.parseDouble(root.getAttribute("minScale"));
		m.maxScale = Double.parseDouble(root.getAttribute("maxScale"));
		m.scale = Double.parseDouble(root.getAttribute("scale"));
		m.angle = Double.parseDouble(root.getAttribute("angle"));
		m.cx = Double.parseDouble(root.getAttribute("cx"));
		m.cy = Double.parseDouble(root.getAttribute("cy"));
		m.viewSet = Boolean.parseBoolean(root.getAttribute("view"));
		return true;
	}

	private static boolean readLayers(MapState m, Element parent, List<Long> into) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element) || "theme".equals(((Element) n).getTagName())) {
				continue;
			}
			Element e = (Element) n;
			LayerState l = new LayerState();
			if ("group".equals(e.getTagName())) {
				l.group = true;
				if (!readLayers(m, e, l.children)) {
					return false;
				}
			} else {
				l.dataset = dataset(m.workspace, e.getAttribute("source"), e.getAttribute("dataset"));
				if (l.dataset == 0) {
					return false;
				}
			}
			l.name = e.getAttribute("name");
			l.caption = e.getAttribute("caption");
			l.description = e.getAttribute("description");
			l.visible = Boolean.parseBoolean(e.getAttribute("visible"));
			l.selectable = Boolean.parseBoolean(e.getAttribute("selectable"));
			l.minVisibleScale = Double.parseDouble(e.getAttribute("minScale"));
			l.maxVisibleScale = Double.parseDouble(e.getAttribute("maxScale"));
			for (Node t = e.getFirstChild(); t != null; t = t.getNextSibling()) {
				if (t instanceof Element && "theme".equals(((Element) t).getTagName())) {
					ThemeState theme = new ThemeState();
					readTheme(theme, (Element) t);
					l.theme = Handles.put(theme);
				}
			}
			into.add(Handles.put(l));
		}
		return true;
	}

	/** The handle of the named dataset of the workspace's open datasource with that file; 0 when none. */
	private static long dataset(long workspace, String path, String name) {
		ShadowWorkspaceNative.Ws ws = Handles.get(workspace, ShadowWorkspaceNative.Ws.class);
		if (ws == null) {
			return 0;
		}
		for (long source : ws.datasources) {
			Udb.Source s = Handles.get(source, Udb.Source.class);
			if (s != null && s.db.getPath().equals(path)) {
				return ShadowDatasetsNative.jni_Get(source, ShadowDatasetsNative.jni_IndexOf(source, name));
			}
		}
		return 0;
	}

	static String unoccupiedName(MapState m, String base) {
		ShadowWorkspaceNative.Ws ws = Handles.get(m.workspace, ShadowWorkspaceNative.Ws.class);
		String name = base;
		for (int i = 1; ws != null && ws.maps.contains(name); i++) {
			name = base + "_" + i;
		}
		return name;
	}

}
