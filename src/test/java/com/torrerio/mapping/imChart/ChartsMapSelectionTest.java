/*
 * Tests bar, line and pie charts bound to a region layer of three districts in a map view in
 * OpenGL mode. Each data entry carries a district ID. Drawing goes to a canvas that records fill
 * colours and texts. Tapping an entry or clicking a legend item must select that district on the
 * layer, outline it on the tracking layer and centre the map on it. Removing and clearing entries
 * is checked through what is drawn afterwards and through the legend. setUp builds the datasource
 * fresh for each test; tearDown disposes the map control and switches OpenGL mode off.
 */
package com.torrerio.mapping.imChart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.highlight.Highlight;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.EngineType;
import com.torrerio.data.Environment;
import com.torrerio.data.GeometryType;
import com.torrerio.data.InternalHandle;
import com.torrerio.host.Geo;
import com.torrerio.host.Handles;
import com.torrerio.host.MapEngine;
import com.torrerio.host.ShadowOverlayLayerNative;
import com.torrerio.host.Udb;
import com.torrerio.mapping.Layer;
import com.torrerio.mapping.Map;
import com.torrerio.mapping.MapView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Charts over a layer of three districts (IDs 1-3, squares of 0.01 degree side by side from 116.31 east). */
@RunWith(RobolectricTestRunner.class)
public class ChartsMapSelectionTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Context context;
	private MapView mapView;
	private Map map;
	private Layer layer;

	/** What a chart draws: fill colours of bars, lines and slices (in order) and texts. */
	static final class Drawn extends Canvas {
		/**
		 * Colours of the paints passed to drawRect, drawPath and drawArc, in call order.
		 */
		final List<Integer> shapes = new ArrayList<Integer>();
		final List<String> texts = new ArrayList<String>();

		Drawn() {
			super(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawRect(RectF r, Paint p) {
			// Records the paint colour instead of drawing; the other overrides do the same for
			// their shapes and texts.
			shapes.add(p.getColor());
		}

		@Override
		public void drawPath(Path path, Paint p) {
			shapes.add(p.getColor());
		}

		@Override
		public void drawArc(RectF oval, float start, float sweep, boolean useCenter, Paint p) {
			shapes.add(p.getColor());
		}

		@Override
		public void drawText(String text, float x, float y, Paint p) {
			texts.add(text);
		}
	}

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		Environment.setOpenGLMode(true);
		mapView = new MapView(context);
		map = mapView.getMapControl().getMap();
		File file = new File(tmp.getRoot(), "city.udb");
		SQLiteDatabase db = Udb.create(file);
		Udb.createDataset(db, "district", DatasetType.REGION);
		for (int i = 1; i <= 3; i++) {
			Geo square = new Geo(GeometryType.GEOREGION.value());
			// For i = 1 the square spans 116.31 to 116.32; for i = 3 it spans 116.33 to 116.34.
			double x = 116.30 + 0.01 * i;
			square.parts.add(new double[] { x, 39.90, x + 0.01, 39.90, x + 0.01, 39.91, x, 39.91 });
			ContentValues values = new ContentValues();
			// Writes the geometry into the row's content values before the insert.
			Udb.putGeometry(values, square, false);
			db.insertOrThrow("district", null, values);
		}
		db.close();
		DatasourceConnectionInfo info = new DatasourceConnectionInfo();
		info.setEngineType(EngineType.UDB);
		info.setServer(file.getPath());
		info.setAlias("city");
		layer = map.getLayers().add(map.getWorkspace().getDatasources().open(info).getDatasets().get("district"), true);
		// The centre starts well away from the districts, so the centre check in assertChosen
		// shows that the map moved to the chosen one.
		map.setCenter(new com.torrerio.data.Point2D(116.0, 39.0));
	}

	@After
	public void tearDown() {
		mapView.getMapControl().dispose();
		Environment.setOpenGLMode(false);
	}

	/**
	 * Connects the chart to the map control and the layer, then measures and lays it out at 400 by
	 * 300. This gives the inner chart a size for drawing and for touch positions.
	 */
	private void bind(ChartsView chart) {
		chart.setMapControl(mapView.getMapControl());
		chart.setLayer(layer);
		chart.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		chart.layout(0, 0, 400, 300);
	}

	/**
	 * Depth-first search of the view tree for the first Chart. Returns null if none is found, and
	 * callers then throw on use.
	 */
	private static Chart<?> inner(View v) {
		if (v instanceof Chart) {
			return (Chart<?>) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Chart<?> c = inner(((ViewGroup) v).getChildAt(i));
				if (c != null) {
					return c;
				}
			}
		}
		return null;
	}

	private static Drawn draw(ChartsView chart) {
		Drawn canvas = new Drawn();
		inner(chart).draw(canvas);
		return canvas;
	}

	private static void tap(ChartsView chart, int xIndex, int dataSetIndex) {
		Chart<?> c = inner(chart);
		// The marker position of the highlighted entry is the screen point where that entry is
		// drawn; down and up events there form a tap.
		float[] p = c.getMarkerPosition(new Highlight(xIndex, dataSetIndex));
		long t = SystemClock.uptimeMillis();
		c.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
		c.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
	}

	/** The layer's selection, the tracking layer's bounds, and the map centre show district id. */
	@SuppressWarnings("unchecked")
	private void assertChosen(int id) throws Exception {
		// The selection state's ids field is private, so it is read by reflection and must hold
		// just id.
		Object selection = Handles.get(InternalHandle.getHandle(layer.getSelection()), MapEngine.SelectionState.class);
		Field ids = selection.getClass().getDeclaredField("ids");
		ids.setAccessible(true);
		assertEquals(Arrays.asList(id), ids.get(selection));
		ShadowOverlayLayerNative.Overlay tracking = Handles.get(InternalHandle.getHandle(map.getTrackingLayer()),
				ShadowOverlayLayerNative.Overlay.class);
		assertEquals(1, tracking.geometries.size());
		// For id 3 the square runs from x = 116.33 to 116.34, so the expected centre is (116.335,
		// 39.905).
		double x = 116.30 + 0.01 * id;
		assertArrayEquals(new double[] { x, 39.90, x + 0.01, 39.91 }, tracking.geometries.get(0).bounds(), 1e-9);
		assertEquals(x + 0.005, map.getCenter().getX(), 1e-4);
		assertEquals(39.905, map.getCenter().getY(), 1e-4);
	}

	/**
	 * Counts the entries equal to value.
	 */
	private static int count(List<Integer> list, int value) {
		int n = 0;
		for (int v : list) {
			n += v == value ? 1 : 0;
		}
		return n;
	}

	@Test
	public void barChartColumnsStandForDistricts() throws Exception {
		BarChart chart = new BarChart(context);
		String[] names = { "A", "B", "C" };
		for (int i = 0; i < 3; i++) {
			chart.addXLabel(names[i]);
			BarChartData data = new BarChartData();
			data.setGeoID(i + 1);
			data.addData("pop", Color.RED, 10 + i);
			data.addData("area", Color.BLUE, 5 + i);
			chart.addData(data);
		}
		bind(chart);
		Drawn drawn = draw(chart);
		// Three columns of two series give three red and three blue bars. The legend has one item
		// per series.
		assertEquals(3, count(drawn.shapes, Color.RED));
		assertEquals(3, count(drawn.shapes, Color.BLUE));
		assertTrue(drawn.texts.containsAll(Arrays.asList("A", "B", "C")));
		assertEquals(2, chart.getLegendView().getChildCount());

		// Column 2, series 1 is the area bar of district 3.
		tap(chart, 2, 1);
		assertChosen(3);

		assertTrue(chart.remove(0));
		drawn = draw(chart);
		assertEquals(2, count(drawn.shapes, Color.RED));
		assertFalse(drawn.texts.contains("A"));
		// After the first column is removed, index 0 is district 2's column.
		tap(chart, 0, 0);
		assertChosen(2);

		chart.clear();
		// clear empties both the drawing and the legend.
		assertEquals(0, draw(chart).shapes.size());
		assertEquals(0, chart.getLegendView().getChildCount());

		// With values along X, a series is removed by its index, the first one too.
		BarChart series = new BarChart(context);
		series.setValueAlongXAxis(true);
		for (int i = 0; i < 2; i++) {
			BarChartData data = new BarChartData();
			// Color.RED + i gives each series a different colour value.
			data.addData("pop" + i, Color.RED + i, 10 + i);
			series.addData(data);
		}
		// Choosing the same way again keeps each series once.
		series.setValueAlongXAxis(true);
		assertEquals(2, series.getLegendView().getChildCount());
		assertTrue(series.remove(0));
		assertEquals(1, series.getLegendView().getChildCount());
	}

	@Test
	public void lineChartLinesStandForDistricts() throws Exception {
		LineChart chart = new LineChart(context);
		int[] colours = { Color.GREEN, Color.MAGENTA };
		for (int i = 0; i < 3; i++) {
			chart.addXLabel("Q" + (i + 1));
		}
		for (int l = 0; l < 2; l++) {
			LineChartData data = new LineChartData();
			data.setGeoID(1 + 2 * l);
			data.setColor(colours[l]);
			data.setLabel("line" + l);
			for (int i = 0; i < 3; i++) {
				data.addValue(3 * l + i);
			}
			chart.addData(data);
		}
		bind(chart);
		Drawn drawn = draw(chart);
		// Each line is drawn as one path, so each colour occurs once.
		assertEquals(1, count(drawn.shapes, Color.GREEN));
		assertEquals(1, count(drawn.shapes, Color.MAGENTA));
		assertTrue(drawn.texts.containsAll(Arrays.asList("Q1", "Q2", "Q3")));

		tap(chart, 1, 1);
		assertChosen(3);
		chart.getLegendView().getChildAt(0).performClick();
		assertChosen(1);

		assertTrue(chart.remove(1));
		assertEquals(0, count(draw(chart).shapes, Color.MAGENTA));
		chart.clear();
		assertEquals(0, draw(chart).shapes.size());
	}

	@Test
	public void pieChartSlicesStandForDistricts() throws Exception {
		PieChart chart = new PieChart(context);
		String[] names = { "A", "B", "C" };
		int[] colours = { Color.RED, Color.GREEN, Color.BLUE };
		double[] values = { 50, 30, 20 };
		for (int i = 0; i < 3; i++) {
			PieChartData data = new PieChartData();
			data.setGeoID(i + 1);
			data.setColor(colours[i]);
			data.setLabel(names[i]);
			data.setValue(values[i]);
			chart.addData(data);
		}
		bind(chart);
		Drawn drawn = draw(chart);
		// Slices are drawn in the order added. Each label is followed by its share of the total
		// 100; for example, 50 of 100 is shown as "50.0 %".
		assertEquals(Arrays.asList(Color.RED, Color.GREEN, Color.BLUE), drawn.shapes);
		assertTrue(drawn.texts.containsAll(Arrays.asList("A", "50.0 %", "B", "30.0 %", "C", "20.0 %")));

		// Slice 1 belongs to district 2.
		tap(chart, 1, 0);
		assertChosen(2);
		// Legend item 2 is slice C, district 3.
		chart.getLegendView().getChildAt(2).performClick();
		assertChosen(3);

		chart.remove(0);
		assertEquals(Arrays.asList(Color.GREEN, Color.BLUE), draw(chart).shapes);
		chart.clear();
		PieChartData data = new PieChartData();
		data.setGeoID(1);
		data.setColor(Color.CYAN);
		data.setLabel("D");
		data.setValue(1);
		chart.addData(data);
		// After clear and one new entry, only the new slice and its label are drawn, and "B" from
		// before is gone.
		drawn = draw(chart);
		assertEquals(Arrays.asList(Color.CYAN), drawn.shapes);
		assertTrue(drawn.texts.contains("D"));
		assertFalse(drawn.texts.contains("B"));
	}
}
