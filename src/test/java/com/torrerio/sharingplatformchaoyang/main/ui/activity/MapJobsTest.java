/*
 * Exercises the main screen's map features once MainScreen.withMap has set up the map control:
 * loading the unpacked base map, switching online base maps from the drawer grid, zoom and locate,
 * distance and area measuring, location markers, the compass arrow and the weather panel. Expected
 * values are worked out separately in the test: lengths and areas with spherical Mercator formulas
 * and the scale bar label by hand. They are then compared with what the screen shows. Taps go
 * straight to the control's gesture detector, fixes through the shadow LocationManager and sensor
 * readings through the shadow SensorManager. The weather endpoint starts before each test, and
 * App.useLocalMap is set back to true after each.
 */
package com.torrerio.sharingplatformchaoyang.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import androidx.test.platform.app.InstrumentationRegistry;

import com.torrerio.data.Point;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.Rectangle2D;
import com.torrerio.host.MapServiceStandIn;
import com.torrerio.host.Start;
import com.torrerio.host.Loopback;
import com.torrerio.host.WeatherStandIn;
import com.torrerio.mapping.CallOut;
import com.torrerio.mapping.Layers;
import com.torrerio.mapping.Map;
import com.torrerio.mapping.dyn.DynamicCircle;
import com.torrerio.mapping.dyn.DynamicPoint;
import com.torrerio.mapping.dyn.DynamicPolygon;
import com.torrerio.mapping.dyn.DynamicStyle;
import com.torrerio.mapping.dyn.DynamicView;
import com.torrerio.sharingplatformchaoyang.R;
import com.torrerio.sharingplatformchaoyang.base.App;
import com.torrerio.sharingplatformchaoyang.bean.FtpFileInfo;
import com.torrerio.sharingplatformchaoyang.config.AppConfig;
import com.torrerio.sharingplatformchaoyang.util.CoordTransform;
import com.torrerio.sharingplatformchaoyang.util.DisplayUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.Duration;

/** The map jobs of the main screen, begun behind the licence check (MainScreen.withMap). */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

	/** The weather service is there for every fix (its first one asks it). */
	@Before
	public void weatherService() throws Exception {
		WeatherStandIn.start("/jisuapi/weather");
	}

	@After
	public void localMaps() {
		// Restores the flag that the online grid test sets to false.
		App.useLocalMap = true;
	}

	/** The downloaded base map and its view once loaded. */
	static Map openBaseMap(MainActivity main) throws Exception {
		FtpFileInfo row = MainScreen.unpackBaseMap();
		Map map = main.getMapControl().getMap();
		MainScreen.presenter(main).loadMap(row.getLocalFilePath(), row.getAlias(), true, true);
		// The map counts as loaded once both layers are in and dynamic projection is on.
		assertTrue(Start.waitFor(() -> map.getLayers().getCount() == 2 && map.isDynamicProjection(), 10000));
		return map;
	}

	@Test
	public void theDownloadedBaseMapOpensItsTwoLayersAndShowsThemWhole() throws Exception {
		Map map = openBaseMap(MainScreen.withMap());

		Layers layers = map.getLayers();
		assertEquals("CHAO_YANG", layers.get(0).getCaption());
		assertEquals("IMAGE_CHAO_YANG", layers.get(1).getCaption());
		assertTrue(layers.get(0).isVisible() && layers.get(1).isVisible());
		// Whole extent of both layers' points, 116.44..116.52 x 39.92..39.99 (kept as floats).
		Rectangle2D bounds = map.getViewBounds();
		assertEquals(116.44, bounds.getLeft(), 1e-5);
		assertEquals(116.52, bounds.getRight(), 1e-5);
		assertTrue(bounds.getBottom() <= 39.92 && bounds.getTop() >= 39.99);
		assertEquals(116.48, map.getCenter().getX(), 1e-4);
		// The centre is the extent's midpoint: (116.44 + 116.52) / 2 = 116.48 and (39.92 + 39.99)
		// / 2 = 39.955.
		assertEquals(39.955, map.getCenter().getY(), 1e-4);
		assertEquals(4.435573297848747e-4, map.getMaxScale(), 1e-12);
		assertEquals(5.408523429128e-8, map.getMinScale(), 1e-16);
	}

	@Test
	public void theDrawerGridSwitchesBetweenOnlineMapsAndSavesTheChoice() throws Exception {
		MapServiceStandIn service = new MapServiceStandIn();
		try {
			App.useLocalMap = false;
			// Each config is a JSON array of layer entries holding a caption, a map URL and the
			// Rest engine type.
			String beijing = config("BEI_JING", service.addMap("/services/beijing/rest/maps/vector", "Tiananmen", 116.397, 39.909, "Xidan", 116.374, 39.913),
					"IMAGE_BEI_JING", service.addMap("/services/beijing/rest/maps/image", "Tile", 116.40, 39.91))
					// Only the first two entries are combined, each under its own caption.
					.replace("}]", "},{\"caption\":\"ROADS_BEI_JING\",\"mapUrl\":\""
							+ service.addMap("/services/beijing/rest/maps/roads", "Changan", 116.40, 39.91) + "\",\"engineType\":\"Rest\"}]");
			// Same two-entry shape for the second online map.
			String chaoyang = config("CHAO_YANG", service.addMap("/services/chaoyang/rest/maps/vector", "Sanlitun", 116.455, 39.937),
					"IMAGE_CHAO_YANG", service.addMap("/services/chaoyang/rest/maps/image", "Tile", 116.46, 39.94));
			// beijing starts selected and chaoyang-online does not, so the grid tap below switches
			// the selection.
			FtpFileInfo online = onlineRow("map/beijing", beijing, true);
			FtpFileInfo other = onlineRow("map/chaoyang-online", chaoyang, false);
			MainActivity main = MainScreen.withMap();
			Map map = main.getMapControl().getMap();
			// The selected online row's value is the layer config itself.
			MainScreen.presenter(main).loadMap(online.getUrl(), online.getAlias(), false, true);
			// Only two layers load from beijing, so the appended roads entry is left out.
			assertTrue(Start.waitFor(() -> map.getLayers().getCount() == 2 && map.isDynamicProjection(), 10000));
			assertEquals("BEI_JING", map.getLayers().get(0).getCaption());
			assertEquals("IMAGE_BEI_JING", map.getLayers().get(1).getCaption());
			// The midpoint of the loaded points' longitudes: (116.374 + 116.40) / 2 = 116.387.
			assertEquals(116.387, map.getCenter().getX(), 1e-4);

			RecyclerView grid = main.findViewById(R.id.rv_map_contorl);
			// The grid position of the unselected row, taken from the activity's own ftpFiles
			// list.
			int position = ((java.util.List<?>) MainScreen.get(main, "ftpFiles")).indexOf(other);
			assertTrue(Start.waitFor(() -> grid.findViewHolderForLayoutPosition(1) != null, 5000));
			grid.findViewHolderForLayoutPosition(position).itemView.performClick();
			// The switch adds chaoyang's two layers next to beijing's two, giving 4, and hides
			// beijing's instead of removing them.
			assertTrue(Start.waitFor(() -> map.getLayers().getCount() == 4 && map.getLayers().getByCaption("CHAO_YANG").isVisible(), 10000));

			assertFalse(map.getLayers().getByCaption("BEI_JING").isVisible());
			assertFalse(map.getLayers().getByCaption("IMAGE_BEI_JING").isVisible());
			assertTrue(map.getLayers().getByCaption("IMAGE_CHAO_YANG").isVisible());
			// detachAll empties the DAO's cache of loaded rows, so load reads the saved selection
			// from the database.
			MainScreen.rows().detachAll();
			assertTrue(MainScreen.rows().load(other.getId()).getIsSelected());
			assertFalse(MainScreen.rows().load(online.getId()).getIsSelected());
			// The saved map_url is the layer config string itself, not a URL.
			assertEquals(chaoyang, SPUtils.getInstance().getString("map_url", null));
			assertEquals("map/chaoyang-online", SPUtils.getInstance().getString("map_alias", null));
		} finally {
			service.stop();
		}
	}

	@Test
	public void zoomAndMyLocationChangeTheScaleAndTheScaleBarFollows() throws Exception {
		MainActivity main = MainScreen.withMap();
		Map map = openBaseMap(main);
		TextView bar = main.findViewById(R.id.scale_length);
		double start = map.getScale();
		assertEquals(scaleText(map), bar.getText().toString());

		main.zoomInMap();
		// zoomInMap doubles the scale.
		assertEquals(start * 2, map.getScale(), start * 1e-9);
		assertEquals(scaleText(map), bar.getText().toString());
		main.zoomOutMap();
		// zoomOutMap then multiplies by 0.2: 2 × start × 0.2 = 0.4 × start.
		assertEquals(start * 0.4, map.getScale(), start * 1e-9);
		assertEquals(scaleText(map), bar.getText().toString());

		Point2D user = new Point2D(116.47, 39.94);
		// Setting userPoint directly gives myLocation a position without a fix.
		MainScreen.set(main, "userPoint", user);
		main.myLocation();
		// Locating jumps to scaleLevels[9] and centres on the user point.
		assertEquals(AppConfig.scaleLevels[9], map.getScale(), 1e-12);
		assertEquals(116.47, map.getCenter().getX(), 1e-9);
		assertEquals(39.94, map.getCenter().getY(), 1e-9);
		assertEquals(scaleText(map), bar.getText().toString());
	}

	@Test
	public void tapsMeasureADistanceThatTheMercatorLengthConfirmsAndThePopupUndoesClearsAndExits() throws Exception {
		MainActivity main = MainScreen.withMap();
		openBaseMap(main);
		main.ranging();
		// Each tap returns the map point of its pixel, worked out before the tap; the three taps
		// are two segments.
		Point2D[] p = {tap(main, 100, 100), tap(main, 220, 100), tap(main, 220, 260)};
		TextView popup = (TextView) MainScreen.get(main, "measurePopup");
		DynamicView dynamic = main.getDynamicView();

		// The label is the sum of both segment lengths, cut to whole metres before formatting.
		assertEquals(DisplayUtils.formatDistance((int) (mercatorLength(p[0], p[1]) + mercatorLength(p[1], p[2]))), popup.getText().toString());
		// Dynamic objects are tagged with the point count, so three points give "3line" and
		// "3point".
		assertEquals(1, dynamic.queryByTag("3line").size());
		assertEquals(1, dynamic.queryByTag("3point").size());
		assertEquals(p[2].getX(), (double) MainScreen.get(main.getMapView().getCallOut("measureCallout"), "locationX"), 0);

		popup.performClick();
		// Tapping the popup undoes the last point: the label falls back to the first segment and
		// the tags to "2line".
		assertEquals(DisplayUtils.formatDistance((int) mercatorLength(p[0], p[1])), popup.getText().toString());
		assertTrue(dynamic.queryByTag("3point").isEmpty());
		assertEquals(1, dynamic.queryByTag("2line").size());

		main.clearText();
		assertEquals(0, ((Point2Ds) MainScreen.get(main, "measurePoints")).getCount());
		assertTrue(dynamic.queryByTag("2point").isEmpty() && dynamic.queryByTag("1point").isEmpty());
		assertNull(main.getMapView().getCallOut("measureCallout"));
		main.back();
		// back leaves measuring, so the later tap adds no point.
		assertEquals(MainActivity.MeasureMode.MEASURENOT, MainScreen.get(main, "measureMode"));
		tap(main, 150, 150);
		assertEquals(0, ((Point2Ds) MainScreen.get(main, "measurePoints")).getCount());
	}

	@Test
	public void threeTapsMeasureAnAreaFilledInTheAccentColour() throws Exception {
		MainActivity main = MainScreen.withMap();
		openBaseMap(main);
		main.planimetry();
		Point2D[] p = {tap(main, 100, 100), tap(main, 220, 100), tap(main, 220, 260)};

		// Shoelace area of the three points in spherical Mercator metres.
		double[] a = mercator(p[0]), b = mercator(p[1]), c = mercator(p[2]);
		// Shoelace formula for three points: half the absolute cross product of (b − a) and (c −
		// a).
		double area = Math.abs((b[0] - a[0]) * (c[1] - a[1]) - (c[0] - a[0]) * (b[1] - a[1])) / 2;
		assertEquals(DisplayUtils.formatArea((int) area), ((TextView) MainScreen.get(main, "measurePopup")).getText().toString());
		// The filled polygon is kept on the presenter, with one vertex per tap.
		DynamicPolygon polygon = (DynamicPolygon) MainScreen.get(MainScreen.presenter(main), "areaPolygon");
		assertEquals(3, polygon.getGeoPoints().getCount());
		assertEquals(0xFFFF8C00, polygon.getStyle().getBackColor());
	}

	@Test
	public void locationFixesPlaceAndMoveTheMarkersAndResumeAfterTheScreenStopsAndStarts() throws Exception {
		MainActivity main = MainScreen.withMap();
		Map map = openBaseMap(main);
		fix(main, 39.93, 116.46, "Beijing");
		Point2D user = (Point2D) MainScreen.get(main, "userPoint");
		// The fix comes in GCJ-02 and a lon/lat map keeps it so: back to WGS84 it is the device's fix.
		double[] wgs = CoordTransform.gcj02ToWgs84(user.getY(), user.getX());
		assertEquals(39.93, wgs[0], 1e-4);
		assertEquals(116.46, wgs[1], 1e-4);
		assertEquals(user.getX(), map.getCenter().getX(), 1e-9);
		// The first fix centres the map and jumps to scaleLevels[9].
		assertEquals(AppConfig.scaleLevels[9], map.getScale(), 1e-12);
		assertEquals(user.getX(), ((DynamicPoint) MainScreen.get(main, "locationPoint")).getGeoPoints().getItem(0).getX(), 0);
		assertEquals(user.getX(), ((DynamicCircle) MainScreen.get(main, "accuracyCircle")).getGeoPoints().getItem(0).getX(), 0);

		fix(main, 39.95, 116.50, "Beijing");
		Point2D moved = (Point2D) MainScreen.get(main, "userPoint");
		assertEquals(moved.getY(), ((DynamicPoint) MainScreen.get(main, "directionPoint")).getGeoPoints().getItem(0).getY(), 0);
		// A later fix moves the markers but leaves the map centred on the first fix.
		assertEquals(user.getX(), map.getCenter().getX(), 1e-9);

		InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnStart(main);
		fix(main, 39.97, 116.52, "Beijing");
		// After stop and start the client still delivers fixes; 39.97 lies north of 39.95, so
		// userPoint moves north.
		assertTrue(((Point2D) MainScreen.get(main, "userPoint")).getY() > moved.getY());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theCompassArrowTurnsWithTheSensorsAzimuth() throws Exception {
		MainActivity main = MainScreen.withMap();
		openBaseMap(main);
		SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// Both sensors must exist before the fix so the activity can register for them.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		fix(main, 39.93, 116.46, "Beijing");
		Bitmap arrow = (Bitmap) MainScreen.get(main, "directionBitmap");

		// Lying flat, north along the device's -x axis: the device faces east, azimuth 90.
		sense(sensors, Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
		sense(sensors, Sensor.TYPE_MAGNETIC_FIELD, -30, 0, -40);
		Bitmap turned = ((DynamicStyle) MainScreen.get(main, "directionStyle")).getBackground();
		// A quarter turn swaps the sides, so the arrow's width becomes the turned bitmap's height.
		assertEquals(arrow.getWidth(), turned.getHeight());
		int same = 0;
		for (int x = 0; x < arrow.getWidth(); x++) {
			for (int y = 0; y < arrow.getHeight(); y++) {
				// A clockwise quarter turn takes (x, y) to (h − 1 − y, x), so (0, 0) lands at (h −
				// 1, 0). Alphas within 16 of each other count as equal.
				same += Math.abs(Color.alpha(turned.getPixel(arrow.getHeight() - 1 - y, x)) - Color.alpha(arrow.getPixel(x, y))) < 16 ? 1 : 0;
			}
		}
		// More than 95 percent must match, which allows for resampling at the edges.
		assertTrue(same > arrow.getWidth() * arrow.getHeight() * 0.95);
	}

	@Test
	public void theFirstFixAsksTheWeatherOfItsCityAndAFailedAnswerShowsTheSavedValues() throws Exception {
		WeatherStandIn.put("Beijing", "晴", "-2", "12", "北风", "3级", "35", "良");
		MainActivity main = MainScreen.withMap();
		openBaseMap(main);
		fix(main, 39.93, 116.46, "Beijing");
		java.util.List<TextView> panel = (java.util.List<TextView>) MainScreen.get(main, "tvWeathers");
		// Index 3 joins the low and high as "-2 ~ 12℃"; index 1 is the weather and index 0 is
		// direction and power joined by a colon.
		assertTrue(Start.waitFor(() -> "-2 ~ 12℃".equals(panel.get(3).getText().toString()), 10000));
		assertEquals("晴", panel.get(1).getText().toString());
		assertEquals("北风:3级", panel.get(0).getText().toString());
		assertEquals("35", SPUtils.getInstance().getString("pm", null));
		// pm and quality are saved to SPUtils and not only shown.
		assertEquals("良", SPUtils.getInstance().getString("quality", null));

		// No weather is registered for Atlantis, so this request fails; the cleared panel must be
		// refilled from the saved values.
		fix(main, 39.95, 116.50, "Atlantis");
		for (TextView view : panel) {
			view.setText("");
		}
		main.loadWeather();
		assertTrue(Start.waitFor(() -> "-2 ~ 12℃".equals(panel.get(3).getText().toString()), 10000));
		assertEquals("晴", panel.get(1).getText().toString());
		assertEquals("北风:3级", panel.get(0).getText().toString());

		// An empty answer has no weather either.
		Loopback.serve("/jisuapi/weather", ex -> Loopback.reply(ex, 200, "application/json;charset=utf-8", ""));
		panel.get(3).setText("");
		main.loadWeather();
		// An empty 200 body is handled like a failure, and the saved values come back.
		assertTrue(Start.waitFor(() -> "-2 ~ 12℃".equals(panel.get(3).getText().toString()), 10000));
	}

	/** A tap on the map's screen point through the map control's gesture detector; returns the point it means. */
	private static Point2D tap(MainActivity main, int x, int y) {
		Point2D point = main.getMapControl().getMap().pixelToMap(new Point(x, y));
		// Both events are stamped one second ahead, and the looper idles that second so the
		// detector's clock has reached them; up 50 ms after down makes a single tap.
		long time = SystemClock.uptimeMillis() + 1000;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		main.getMapControl().getGestureDetector().onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		main.getMapControl().getGestureDetector().onTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
		return point;
	}

	/** A GPS fix of the device, with the city and street its address has. */
	private static void fix(MainActivity main, double lat, double lon, String city) throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setAccuracy(20);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		Bundle address = new Bundle();
		address.putString("city", city);
		address.putString("street", "Chaoyang Road");
		fix.setExtras(address);
		// The fix counts as delivered once userPoint holds a different object; the check compares
		// references, not coordinates.
		Object before = MainScreen.get(main, "userPoint");
		// The device client asks for a fix every scanSpan (8 s).
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		// Restamped after the nine idle seconds so the fix is not older than the clock.
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		assertTrue(Start.waitFor(() -> {
			try {
				return MainScreen.get(main, "userPoint") != before;
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}, 5000));
	}

	private static void sense(SensorManager sensors, int type, float x, float y, float z) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensors.getDefaultSensor(type), new float[] {x, y, z}).build());
	}

	/** Spherical Mercator metres of a lon/lat point. */
	private static double[] mercator(Point2D p) {
		double r = 6378137;
		// x = R·λ and y = R·ln tan(π/4 + φ/2), with R the WGS84 equatorial radius in metres.
		return new double[] {r * Math.toRadians(p.getX()), r * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(p.getY()) / 2))};
	}

	private static double mercatorLength(Point2D from, Point2D to) {
		double[] a = mercator(from), b = mercator(to);
		return Math.hypot(b[0] - a[0], b[1] - a[1]);
	}

	/** The scale bar's label by hand: metres per pixel at the map's dpi times the bar's 40 dp. */
	private static String scaleText(Map map) {
		// Scale is screen length over ground length, so one pixel, 0.0254 / dpi metres on screen,
		// covers 0.0254 / (scale × dpi) metres of ground.
		double metresPerPixel = 0.0254 / (map.getScale() * map.getMapDPI());
		// Forty dp converted to pixels with the display density, then cut to whole metres as the
		// bar does.
		return DisplayUtils.formatDistance((int) (metresPerPixel * Resources.getSystem().getDisplayMetrics().density * 40));
	}

	private static String config(String caption1, String url1, String caption2, String url2) {
		return "[{\"caption\":\"" + caption1 + "\",\"mapUrl\":\"" + url1 + "\",\"engineType\":\"Rest\"},"
				+ "{\"caption\":\"" + caption2 + "\",\"mapUrl\":\"" + url2 + "\",\"engineType\":\"Rest\"}]";
	}

	/** A base map of the online list, as the map list holds it: not offline, under "map", its URL the layer config. */
	private static FtpFileInfo onlineRow(String alias, String config, boolean selected) {
		FtpFileInfo row = new FtpFileInfo();
		row.setRootPath("");
		row.setParentPath("map");
		row.setAlias(alias);
		// Drops the "map/" prefix, so "map/beijing" is named "beijing.map".
		row.setName(alias.substring(4) + ".map");
		row.setUrl(config);
		row.setImageUrl("touming");
		row.setIsOffLine(false);
		row.setIsSelected(selected);
		// Inserting assigns the id that the test later reloads the row by.
		MainScreen.rows().insert(row);
		return row;
	}
}
