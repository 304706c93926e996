/*
 * Drives the GPS collector end to end with simulated location fixes. A fix moves the map centre
 * and reaches the collection listener. Then a point, a line and a polygon are built from fixes and
 * typed-in points, submitted into matching datasets of a fresh datasource, and read back as
 * records. The last case submits a line into the point dataset and expects it refused with no
 * record added.
 */
package com.torrerio.mapping.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasets;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.EngineType;
import com.torrerio.data.Environment;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Point2D;
import com.torrerio.data.Recordset;
import com.torrerio.host.Udb;
import com.torrerio.mapping.Map;
import com.torrerio.mapping.MapView;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CollectorJobTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private MapView mapView;
	/**
	 * Last values passed to the collection listener: longitude, latitude and accuracy, in that
	 * order.
	 */
	private final double[] heard = new double[3];

	@After
	public void tearDown() {
		mapView.getMapControl().dispose();
		// The OpenGL mode set in the test outlives it, so it is switched back off for the tests
		// that follow.
		Environment.setOpenGLMode(false);
	}

	/**
	 * Advances the main looper clock two seconds before posting the fix, then idles so that
	 * listeners have run before the caller asserts.
	 */
	private void fix(LocationManager manager, double lon, double lat, float accuracy) {
		// Updates were asked for at most once a second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(lon);
		location.setLatitude(lat);
		location.setAccuracy(accuracy);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(manager).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens a static cursor and moves to the first record, so field reads on the result see the
	 * first row.
	 */
	private static Recordset records(Datasets datasets, String name) {
		Recordset rs = ((DatasetVector) datasets.get(name)).getRecordset(false, CursorType.STATIC);
		rs.moveFirst();
		return rs;
	}

	@Test
	public void gpsFixesAreCollectedIntoMatchingDatasets() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Environment.setOpenGLMode(true);
		mapView = new MapView(app);
		Map map = mapView.getMapControl().getMap();
		File file = new File(tmp.getRoot(), "field.udb");
		// Creates an empty datasource file with one dataset per geometry type and closes it. The
		// file is then opened through the map's workspace under the alias "field".
		SQLiteDatabase db = Udb.create(file);
		Udb.createDataset(db, "wells", DatasetType.POINT);
		Udb.createDataset(db, "roads", DatasetType.LINE);
		Udb.createDataset(db, "plots", DatasetType.REGION);
		db.close();
		DatasourceConnectionInfo info = new DatasourceConnectionInfo();
		info.setEngineType(EngineType.UDB);
		info.setServer(file.getPath());
		info.setAlias("field");
		Datasets datasets = map.getWorkspace().getDatasources().open(info).getDatasets();

		Collector collector = mapView.getMapControl().getCollector();
		collector.setMapView(mapView);
		collector.setCollectionChangedListener(new CollectionChangedListener() {
			@Override
			public void collectionChanged(Point2D point, double accuracy) {
				heard[0] = point.getX();
				heard[1] = point.getY();
				heard[2] = accuracy;
			}
		});
		assertTrue(collector.openGPS());
		fix(manager, 116.300, 39.900, 5f);
		assertEquals(116.300, heard[0], 1e-9);
		assertEquals(39.900, heard[1], 1e-9);
		assertEquals(5, heard[2], 1e-6);
		// The map centre follows the fix.
		assertEquals(116.300, map.getCenter().getX(), 1e-9);
		assertEquals(39.900, map.getCenter().getY(), 1e-9);

		// A point at the fix, with name and notes.
		collector.setDataset(datasets.get("wells"));
		assertTrue(collector.createElement(CollectorElement.GPSElementType.POINT));
		collector.getElement().setName("well 1");
		collector.getElement().setNotes("dry");
		assertTrue(collector.addGPSPoint());
		// On the point element, which already holds the fix, adding another point returns false.
		assertFalse(collector.addGPSPoint(new Point2D(0, 0)));
		assertTrue(collector.submit());
		Recordset wells = records(datasets, "wells");
		assertEquals(1, wells.getRecordCount());
		assertEquals("well 1", wells.getFieldValue("NAME"));
		assertEquals("dry", wells.getFieldValue("NOTES"));
		// SmX holds the stored point's longitude.
		assertEquals(116.300, wells.getDouble("SmX"), 1e-9);

		// A line from two fixes; a third point is undone, then a second undo is redone.
		collector.setDataset(datasets.get("roads"));
		assertTrue(collector.createElement(CollectorElement.GPSElementType.LINE));
		collector.getElement().setName("road");
		collector.addGPSPoint();
		fix(manager, 116.301, 39.900, 3f);
		assertEquals(116.301, map.getCenter().getX(), 1e-9);
		collector.addGPSPoint();
		collector.addGPSPoint(new Point2D(116.310, 39.910));
		// The first undo drops the typed point and the second drops the 116.301 fix. Redo then
		// restores that fix, leaving the two fixes.
		collector.undo();
		collector.undo();
		collector.redo();
		assertTrue(collector.submit());
		Recordset roads = records(datasets, "roads");
		assertEquals(1, roads.getRecordCount());
		assertEquals("road", roads.getFieldValue("NAME"));
		// Two fixes at the same latitude, 0.001 degree apart in longitude, give a length of 0.001.
		assertEquals(0.001, ((GeoLine) roads.getGeometry()).getLength(), 1e-9);

		// A polygon of three points.
		collector.setDataset(datasets.get("plots"));
		assertTrue(collector.createElement(CollectorElement.GPSElementType.POLYGON));
		collector.getElement().setNotes("wheat");
		collector.addGPSPoint(new Point2D(116.30, 39.90));
		collector.addGPSPoint(new Point2D(116.31, 39.90));
		collector.addGPSPoint(new Point2D(116.31, 39.91));
		assertTrue(collector.submit());
		Recordset plots = records(datasets, "plots");
		assertEquals("wheat", plots.getFieldValue("NOTES"));
		// The three points form a right triangle with legs of 0.01 degree, so the area is 0.01 *
		// 0.01 / 2 = 0.00005.
		assertEquals(0.00005, ((GeoRegion) plots.getGeometry()).getArea(), 1e-9);

		// A line is refused by a point dataset.
		collector.setDataset(datasets.get("wells"));
		collector.createElement(CollectorElement.GPSElementType.LINE);
		collector.addGPSPoint();
		collector.addGPSPoint(new Point2D(116.302, 39.902));
		// submit returns false, and the wells dataset still holds its single record.
		assertFalse(collector.submit());
		assertEquals(1, records(datasets, "wells").getRecordCount());
		collector.closeGPS();
	}
}
