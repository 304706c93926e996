/*
 * Drives the map control as the app builds it: the activity layout is inflated and laid out at 480
 * x 800, and the surface callbacks are fired by hand. A "city" UDB of two points is then opened
 * and the map is centred between them at scale 1/5000. Tests feed synthetic MotionEvents through
 * MapView.dispatchTouchEvent and check panning, pinch zoom, taps, callouts, select and measure
 * listeners, bitmap output, AR sessions and the navigation and collector factories. OpenGL mode is
 * a global switch on Environment, so setUp turns it on and tearDown turns it off again after
 * disposing the control.
 */
package com.torrerio.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.EngineType;
import com.torrerio.data.Environment;
import com.torrerio.data.Point;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.Point2D;
import com.torrerio.data.Recordset;
import com.torrerio.data.Workspace;
import com.torrerio.host.Udb;
import com.torrerio.mapping.collector.Collector;
import com.torrerio.mapping.collector.CollectorElement;
import com.torrerio.navi.Navigation;
import com.torrerio.sharingplatformchaoyang.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's path: OpenGL mode, so the MapView of activity_main gets a MapControl2; and the software control. */
@RunWith(RobolectricTestRunner.class)
public class MapControlJobsTest {
	/**
	 * Holds the UDB files written by each test; a fresh folder is made per test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Context context;
	private MapView mapView;
	private MapControl control;
	private Map map;
	/**
	 * Event timestamp, advanced 20 ms per event so that gestures see increasing times.
	 */
	private long time;

	@Before
	public void setUp() throws Exception {
		// Must be set before inflating, since the test asserts the control's surface is a
		// MapControl2.
		Environment.setOpenGLMode(true);
		context = RuntimeEnvironment.getApplication();
		context.setTheme(R.style.AppTheme);
		View root = LayoutInflater.from(context).inflate(R.layout.activity_main, null);
		// Measure and layout give the map view its 480 x 800 size, which is then passed on to
		// surfaceChanged.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		mapView = (MapView) root.findViewById(R.id.mapView);
		control = mapView.getMapControl();
		// The host creates and sizes the surface (Robolectric never does).
		SurfaceView surface = (SurfaceView) control.getChildAt(0);
		assertTrue(surface instanceof MapControl2);
		SurfaceHolder holder = surface.getHolder();
		// Each registered callback gets created, then changed, as a host would report it.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, mapView.getWidth(), mapView.getHeight());
		}
		map = control.getMap();
		File file = new File(tmp.getRoot(), "city.udb");
		// Inserted in this order, school is record 1 and park record 2, as the select test
		// expects.
		Udb.writePoints(file, "poi", new String[] { "NAME" }, new Object[] { 116.350, 39.950, "school" },
				new Object[] { 116.352, 39.951, "park" });
		DatasourceConnectionInfo info = new DatasourceConnectionInfo();
		info.setEngineType(EngineType.UDB);
		info.setServer(file.getPath());
		info.setAlias("city");
		Workspace workspace = map.getWorkspace();
		// Opened under the alias "city", so the layer is named "poi@city".
		map.getLayers().add(workspace.getDatasources().open(info).getDatasets().get("poi"), true);
		// At 96 dpi a pixel at 1/5000 is 0.0254 / (96/5000) ≈ 1.3229 m; divided by π·6378137/180
		// metres a degree, that gives about 1.1884e-5 degrees.
		map.setScale(1.0 / 5000);
		map.setCenter(new Point2D(116.351, 39.9505));
	}

	@After
	public void tearDown() {
		// The flag is reset so that later test classes build the software control.
		control.dispose();
		Environment.setOpenGLMode(false);
	}

	/**
	 * Builds one event with a finger pointer per coordinate pair, pointer ids 0, 1 and so on.
	 */
	private MotionEvent event(int action, int[]... points) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[points.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
		for (int i = 0; i < points.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = points[i][0];
			coords[i].y = points[i][1];
		}
		time += 20;
		// Down time 0, then the advancing event time; meta state, buttons, device, edge flags,
		// source and flags are 0, and the x and y precision are 1.
		return MotionEvent.obtain(0, time, action, points.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private void touch(int action, int[]... points) {
		mapView.dispatchTouchEvent(event(action, points));
	}

	/**
	 * Down, a move to the midpoint, a move to the end and up; then queued main-looper work runs so
	 * the pan is applied.
	 */
	private void drag(int x0, int y0, int x1, int y1) {
		touch(MotionEvent.ACTION_DOWN, new int[] { x0, y0 });
		touch(MotionEvent.ACTION_MOVE, new int[] { (x0 + x1) / 2, (y0 + y1) / 2 });
		touch(MotionEvent.ACTION_MOVE, new int[] { x1, y1 });
		touch(MotionEvent.ACTION_UP, new int[] { x1, y1 });
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Down and up at one spot with no move, which the gesture detector treats as a single tap.
	 */
	private void tap(Point p) {
		touch(MotionEvent.ACTION_DOWN, new int[] { p.getX(), p.getY() });
		touch(MotionEvent.ACTION_UP, new int[] { p.getX(), p.getY() });
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void dragPansPinchZoomsAndGestureDetectorGetsTaps() {
		final List<String> taps = new ArrayList<String>();
		control.setGestureDetector(new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				taps.add((int) e.getX() + "," + (int) e.getY());
				return true;
			}
		}));
		// The map point under the finger where the drag starts.
		Point2D grabbed = map.pixelToMap(new Point(200, 300));
		drag(200, 300, 260, 340);
		// The map point under the finger followed it: 60 px right, 40 px down at 1.1884e-5 degrees a pixel.
		Point2D under = map.pixelToMap(new Point(260, 340));
		assertEquals(grabbed.getX(), under.getX(), 1e-9);
		assertEquals(grabbed.getY(), under.getY(), 1e-9);
		// Degrees per pixel; the centre moves against the finger, so x falls by 60 pixels' worth
		// and y rises by 40, the map's y growing upward.
		double res = 0.0254 / (96 / 5000.0) / (Math.PI * 6378137 / 180);
		assertEquals(116.351 - 60 * res, map.getCenter().getX(), 1e-9);
		assertEquals(39.9505 + 40 * res, map.getCenter().getY(), 1e-9);

		// Fingers 200 px apart spread to 300 px about (240, 400): scale x1.5, the midpoint stays put.
		Point2D mid = map.pixelToMap(new Point(240, 400));
		touch(MotionEvent.ACTION_DOWN, new int[] { 140, 400 });
		// The second pointer's index, 1, is shifted into the action.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new int[] { 140, 400 }, new int[] { 340, 400 });
		// The finger gap grows from 200 to 300 pixels, a ratio of 1.5; the midpoint stays at x =
		// 240.
		touch(MotionEvent.ACTION_MOVE, new int[] { 90, 400 }, new int[] { 390, 400 });
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new int[] { 90, 400 }, new int[] { 390, 400 });
		touch(MotionEvent.ACTION_UP, new int[] { 90, 400 });
		assertEquals(1.5 / 5000, map.getScale(), 1e-12);
		assertEquals(mid.getX(), map.pixelToMap(new Point(240, 400)).getX(), 1e-9);
		assertEquals(mid.getY(), map.pixelToMap(new Point(240, 400)).getY(), 1e-9);

		tap(new Point(100, 120));
		// Only the final tap reached onSingleTapUp; the drag and the pinch produced none.
		assertEquals("[100,120]", taps.toString());
	}

	@Test
	public void calloutsSitAtTheirLocationFollowThePanAndAreRemoved() {
		// The minimum size makes the callout 40 wide and 20 high, which the position checks use.
		FrameLayout content = new FrameLayout(context);
		content.setMinimumWidth(40);
		content.setMinimumHeight(20);
		CallOut callOut = new CallOut(context);
		callOut.setContentView(content);
		callOut.setCustomize(true);
		callOut.setStyle(CalloutAlignment.BOTTOM);
		callOut.setLocation(116.352, 39.951);
		mapView.addCallout(callOut, "park");
		Point at = map.mapToPixel(new Point2D(116.352, 39.951));
		// BOTTOM: the middle of the bottom edge on the location.
		assertEquals(at.getX() - 20, callOut.getLeft());
		// Here the 20 is the full height, so the bottom edge is on the location; in the left check
		// it is half the width.
		assertEquals(at.getY() - 20, callOut.getTop());
		assertEquals(40, callOut.getWidth());

		// A drag of 60 px right and 40 px down moves the callout by the same pixels.
		drag(100, 500, 160, 540);
		assertEquals(at.getX() + 60 - 20, callOut.getLeft());
		assertEquals(at.getY() + 40 - 20, callOut.getTop());

		assertSame(callOut, mapView.getCallOut("park"));
		mapView.removeCallOut("park");
		assertNull(mapView.getCallOut("park"));
		assertNull(callOut.getParent());
		// removeAllCallOut must take off both callouts added after this count, leaving it
		// unchanged.
		int children = mapView.getChildCount();
		mapView.addCallout(callOut, "a");
		mapView.addCallout(new CallOut(context), "b");
		mapView.removeAllCallOut();
		assertEquals(children, mapView.getChildCount());
		assertNull(mapView.getCallOut("b"));
	}

	@Test
	public void selectAndMeasureActionsFireTheirListeners() {
		final List<String> got = new ArrayList<String>();
		control.addGeometrySelectedListener(new GeometrySelectedListener() {
			public void geometrySelected(GeometrySelectedEvent event) {
				got.add(event.getLayer().getName() + "#" + event.getGeometryID());
			}

			public void geometryMultiSelected(ArrayList<GeometrySelectedEvent> events) {
			}
		});
		final List<Double> lengths = new ArrayList<Double>();
		final List<Double> areas = new ArrayList<Double>();
		control.addMeasureListener(new MeasureListener() {
			public void lengthMeasured(double value, Point point) {
				lengths.add(value);
			}

			public void areaMeasured(double value, Point point) {
				areas.add(value);
			}

			public void angleMeasured(double value, Point point) {
			}
		});
		Point school = map.mapToPixel(new Point2D(116.350, 39.950));
		Point park = map.mapToPixel(new Point2D(116.352, 39.951));
		control.setAction(Action.SELECT);
		// A tap a few pixels off the park still selects it, reported as layer name plus record id.
		tap(new Point(park.getX() + 3, park.getY() - 2));
		assertEquals("[poi@city#2]", got.toString());

		control.setAction(Action.MEASURELENGTH);
		tap(school);
		tap(park);
		// 0.002 degrees east at 39.95 N and 0.001 north: 170.6 m and 111.3 m, 203.7 m together.
		assertEquals(0, lengths.get(0), 1e-9);
		// Allowed 2 m of error; the first tap reports 0 because only one point is placed.
		assertEquals(203.7, lengths.get(1), 2);

		control.setAction(Action.MEASUREAREA);
		tap(new Point(100, 100));
		tap(new Point(300, 100));
		tap(new Point(100, 400));
		// A right triangle of 200 x 300 px at 1.3229 m a pixel north-south, times cos(latitude) east-west.
		double m = 0.0254 / (96 / 5000.0);
		// The latitude of the first vertex scales the east-west side.
		double expected = 0.5 * 200 * m * Math.cos(Math.toRadians(map.pixelToMap(new Point(100, 100)).getY())) * 300 * m;
		// One area report per tap; the third, after three vertices, is the triangle, allowed to be
		// off by 0.5%.
		assertEquals(3, areas.size());
		assertEquals(expected, areas.get(2), expected * 0.005);
		// The measure taps did not fire the selection listener again.
		assertEquals("[poi@city#2]", got.toString());
	}

	@Test
	public void outputMapDrawsTheLayers() {
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		assertTrue(control.outputMap(bitmap));
		Point park = map.mapToPixel(new Point2D(116.352, 39.951));
		// The park's pixel is drawn black, while 10 px to its right stays white.
		assertEquals(0xff000000, bitmap.getPixel(park.getX(), park.getY()));
		assertEquals(0xffffffff, bitmap.getPixel(park.getX() + 10, park.getY()));
	}

	@Test
	public void anEndedARSessionTakesOffTheCameraSurfaceSoAnotherCanBegin() {
		// Each begun session adds one child to the control and ending it removes that child, so a
		// second session can add its own.
		int children = control.getChildCount();
		control.beginARSession(true);
		assertEquals(children + 1, control.getChildCount());
		control.endARSession();
		assertEquals(children, control.getChildCount());
		control.beginARSession(true);
		assertEquals(children + 1, control.getChildCount());
		assertTrue(map.IsArmap());
	}

	@Test
	public void navigationAndCollectorComeThroughTheirFactories() {
		Navigation navigation = control.getNavigation();
		assertNotNull(navigation);
		// Repeated calls hand back the same instance.
		assertSame(navigation, control.getNavigation());
		Collector collector = control.getCollector();
		assertNotNull(collector);
		assertSame(collector, control.getCollector());
	}

	@Test
	public void theSoftwareControlHandsOutNavigationAndACollector() throws Exception {
		// Switched off before the MapView is built, so this view gets the software control;
		// tearDown still disposes the OpenGL one.
		Environment.setOpenGLMode(false);
		MapControl soft = new MapView(context).getMapControl();
		try {
			soft.getNavigation().setViewSize(480, 800);
			soft.getNavigation2().setRouteStyle(new GeoStyle());
			// An empty line dataset "roads" in its own file, opened under the alias "field".
			DatasetVector roads = (DatasetVector) MapFixture.openEmpty(soft.getMap().getWorkspace(), new File(tmp.getRoot(), "field.udb"),
					"field", "roads", DatasetType.LINE).getDatasets().get("roads");
			Collector collector = soft.getCollector();
			collector.setDataset(roads);
			// Two GPS points 0.001 degrees apart east-west make a line whose stored length, in the
			// dataset's degree units, is 0.001.
			assertTrue(collector.createElement(CollectorElement.GPSElementType.LINE));
			collector.addGPSPoint(new Point2D(116.300, 39.900));
			collector.addGPSPoint(new Point2D(116.301, 39.900));
			assertTrue(collector.submit());
			Recordset rs = roads.getRecordset(false, CursorType.STATIC);
			rs.moveFirst();
			assertEquals(0.001, ((GeoLine) rs.getGeometry()).getLength(), 1e-9);
		} finally {
			// Disposed here because tearDown disposes only the shared control.
			soft.dispose();
		}
	}
}
