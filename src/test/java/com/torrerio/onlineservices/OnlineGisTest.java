/*
 * Exercises the online GIS clients for POI search, geocoding, route analysis, transit transfer and
 * coordinate conversion against a GisServer created in setUp for each test. Each test builds a
 * client and registers a callback whose success and failure methods all put their argument into
 * the shared got reference. It then fires a request and reads the outcome through await, which
 * pumps the Robolectric main looper until a callback has run. Because await clears got after
 * reading it, each request must be followed by its own await. Where a test needs data, it seeds
 * the server's pois or addresses lists before querying.
 */
package com.torrerio.onlineservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.host.GisServer;
import com.torrerio.host.Loopback;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OnlineGisTest {
	private GisServer gis;
	/**
	 * Holds the latest callback argument, either a result object or an error string; callbacks
	 * write it and await reads and clears it.
	 */
	private final AtomicReference<Object> got = new AtomicReference<>();

	@Before
	public void setUp() throws Exception {
		gis = new GisServer().start();
		// The tests send k1 and expect success; the key unknown used later is answered with an
		// invalid-key error instead.
		gis.keys.add("k1");
	}

	/**
	 * Polls every 10 ms for up to 20 s, idling the main looper each round so callbacks posted to
	 * it run. It returns the value and resets got to null so the next call waits for a fresh
	 * answer; on timeout it returns null and the test then fails.
	 */
	private Object await() throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; got.get() == null && System.currentTimeMillis() < end; Thread.sleep(10))
			shadowOf(Looper.getMainLooper()).idle();
		return got.getAndSet(null);
	}

	private static Point2D pt(double x, double y) {
		Point2D p = new Point2D();
		p.setX(x);
		p.setY(y);
		return p;
	}

	@Test
	public void poiQueryPagesMatchesAndReportsFailures() throws Exception {
		// Each entry is name|address|city. The telephone becomes 010- plus the name length, and x
		// is 116 plus the address length over 100, so 3 Cafe Lane (11 characters) sits at x
		// 116.11.
		for (String s : new String[] {"Sunny Cafe|1 Park Rd|Beijing", "Cafe Moon|2 Lake St|Beijing", "Book Cafe|5 Bund|Shanghai",
				"Corner Cafe|7 Hill Rd|Beijing", "Tea House|3 Cafe Lane|Beijing", "Bakery|9 Park Rd|Beijing"}) {
			String[] f = s.split("\\|");
			gis.pois.add(new JSONObject().put("name", f[0]).put("address", f[1]).put("city", f[2]).put("telephone", "010-" + f[0].length())
					.put("location", new JSONObject().put("x", 116 + f[1].length() / 100.0).put("y", 39.9)));
		}
		POIQuery query = new POIQuery(RuntimeEnvironment.getApplication());
		query.setPOIQueryCallback(new POIQuery.POIQueryCallback() {
			public void querySuccess(POIQueryResult r) { got.set(r); }
			public void queryFailed(String e) { got.set(e); }
		});
		POIQueryParameter p = new POIQueryParameter();
		p.setKeywords("Cafe");
		p.setCity("Beijing");
		p.setPageSize(2);
		// Keyword Cafe in Beijing matches four entries: Sunny Cafe, Cafe Moon, Corner Cafe, and
		// Tea House through its address. Book Cafe is in Shanghai and Bakery has no match. With
		// page size 2, page number 1 yields the third and fourth matches, so pages count from zero
		// while the total still counts all four.
		p.setPageNumber(1);
		p.setKey("k1");
		query.query(p);
		POIQueryResult r = (POIQueryResult) await();
		assertEquals(4, r.getTotalHits());
		assertEquals(2, r.getPoiInfos().length);
		assertEquals("Corner Cafe", r.getPoiInfos()[0].getName());
		assertEquals("3 Cafe Lane", r.getPoiInfos()[1].getAddress());
		assertEquals(116.11, r.getPoiInfos()[1].getLocation().getX(), 1e-9);

		// The same parameter object is reused with a key the server does not hold, and the
		// server's message must come back through queryFailed.
		p.setKey("unknown");
		query.query(p);
		assertEquals("Error:invalid key", await());

		// With the plain HTTP listener stopped the query still succeeds; only once HTTPS is
		// stopped as well does it fail with a connection-refused message.
		Loopback.stopHttp();
		p.setKey("k1");
		query.query(p);
		assertEquals(4, ((POIQueryResult) await()).getTotalHits());
		Loopback.stopHttps();
		query.query(p);
		assertTrue(String.valueOf(got.get()), ((String) await()).contains("refused"));
	}

	@Test
	public void geocodingFindsAddressesAndNearestAddress() throws Exception {
		// Columns are name, formatted address, county, county code, x and y. The street is the
		// text after the first space found from index 16, so Beijing Chaoyang 8 Guanghua Road
		// yields the street 8 Guanghua Road.
		String[][] rows = {{"Tower A", "Beijing Chaoyang 8 Guanghua Road", "Chaoyang", "110105", "116.46", "39.91"},
				{"Tower B", "Beijing Chaoyang 10 Guanghua Road", "Chaoyang", "110105", "116.47", "39.915"},
				{"Lab C", "Beijing Haidian 1 Zhongguancun Street", "Haidian", "110108", "116.31", "39.98"}};
		for (String[] f : rows)
			gis.addresses.add(new JSONObject().put("name", f[0]).put("formatedAddress", f[1])
					.put("address", new JSONObject().put("province", "Beijing").put("city", "Beijing").put("cityCode", "010").put("county", f[2])
							.put("countyCode", f[3]).put("streetNumber", new JSONObject().put("street", f[1].substring(f[1].indexOf(' ', 16) + 1)).put("number", "1")))
					.put("location", new JSONObject().put("x", Double.parseDouble(f[4])).put("y", Double.parseDouble(f[5]))));
		Geocoding geo = new Geocoding();
		geo.setKey("k1");
		geo.setGeocodingCallback(new Geocoding.GeocodingCallback() {
			public void geocodeSuccess(List<GeocodingData> d) { got.set(d); }
			public void reverseGeocodeSuccess(GeocodingData d) { got.set(d); }
			public void geocodeFailed(String e) { got.set(e); }
		});
		GeocodingParameter p = new GeocodingParameter();
		// Landmark Guanghua Road matches Tower A and Tower B but not Lab C, and the results keep
		// the seeding order, so Tower B is second.
		p.setLandmark("Guanghua Road");
		p.setCity("Beijing");
		geo.geocoding(p);
		@SuppressWarnings("unchecked")
		List<GeocodingData> found = (List<GeocodingData>) await();
		assertEquals(2, found.size());
		assertEquals("Tower B", found.get(1).getName());
		assertEquals(116.47, found.get(1).getLocation().getX(), 1e-9);
		assertEquals(39.915, found.get(1).getLocation().getY(), 1e-9);

		// The point lies about 85 m east and 111 m north of Lab C, roughly 140 m away, which is
		// the distance string the nearest match must report.
		geo.reverseGeocoding(pt(116.311, 39.981));
		GeocodingData near = (GeocodingData) await();
		assertEquals("Lab C", near.getName());
		assertEquals("110108", near.getAddress().getCountyCode());
		assertEquals("140", near.getAddress().getStreetNumber().getDistance());
	}

	@Test
	public void routeThroughPassPoint() throws Exception {
		// HTTP is stopped before the request, so the route has to get through without the plain
		// HTTP listener.
		Loopback.stopHttp();
		NavigationOnline nav = new NavigationOnline();
		nav.setKey("k1");
		nav.setNavigationOnlineCallback(new NavigationOnline.NavigationOnlineCallback() {
			public void calculateSuccess(NavigationOnlineData r) { got.set(r); }
			public void calculateFailed(String e) { got.set(e); }
		});
		NavigationOnlineParameter p = new NavigationOnlineParameter();
		p.setStartPoint(pt(116.30, 39.90));
		p.setEndPoint(pt(116.40, 39.95));
		Point2Ds pass = new Point2Ds();
		pass.add(pt(116.40, 39.90));
		p.setPassPoints(pass);
		nav.routeAnalyst(p);
		NavigationOnlineData r = (NavigationOnlineData) await();
		// The route runs start, pass point, end. Its length 0.15 is the planar sum 0.10 + 0.05 in
		// degrees, while the metric lengths use about 111320 m per degree. The first leg is 0.1°
		// of longitude at latitude 39.9, about 8540 m, and the second is 0.05° of latitude, about
		// 5566 m, giving 14106 m. The expected 1693 s is that distance at 30 km/h.
		assertEquals(0.15, r.getRoute().getLength(), 1e-9);
		assertEquals(2, r.getPathInfos().size());
		assertEquals(116.40, r.getPathInfos().get(1).getCorressLocation().getX(), 1e-9);
		assertEquals(1, r.getPathInfos().get(1).getNextDirection());
		assertEquals(8540, r.getPathInfos().get(0).getLength(), 1);
		assertEquals(14106, Double.parseDouble(r.getLength()), 2);
		assertEquals(1693, Double.parseDouble(r.getTime()), 2);

		// Replacing the service handler with a bare [{}] reply makes the client fail, and its
		// error names the missing pathPoints.
		Loopback.serve("/iserver/services/", ex -> Loopback.reply(ex, 200, "application/json", "[{}]"));
		nav.routeAnalyst(p);
		assertTrue(((String) await()).contains("pathPoints"));
	}

	@Test
	public void transitSolutionsBetweenStartAndEnd() throws Exception {
		TrafficTransferOnline t = new TrafficTransferOnline();
		t.setKey("k1");
		t.setTransferCallback(new TrafficTransferOnline.TransferCallback() {
			public void transferSuccess(TrafficTransferOnlineData d) { got.set(d); }
			public void transferFailed(String e) { got.set(e); }
		});
		TrafficTransferParameter p = new TrafficTransferParameter();
		p.setStartName("Home");
		p.setDestinationName("Office");
		// The coordinates go in as separate arguments; the start name from the parameter comes
		// back as each solution's start name.
		t.trafficTransfer(pt(116.30, 39.90), pt(116.40, 39.90), p);
		// The server answers with two solutions: a direct ride, and one with a single transfer
		// whose second line starts at transfer stop 1. In the first, the walk leads from the start
		// at 116.30 to the boarding stop at 116.305.
		List<SolutionItem> s = ((TrafficTransferOnlineData) await()).getSolutionItems();
		assertEquals(2, s.size());
		assertEquals("Home", s.get(0).getStartInfo().getName());
		assertEquals(116.40, s.get(0).getDestinationInfo().getLocation().getX(), 1e-9);
		assertEquals(1, s.get(0).getLinesItems().size());
		LineItem ride = s.get(0).getLinesItems().get(0).getLineItems().get(0);
		assertEquals("Home stop", ride.getStartStopName());
		assertEquals("Office stop", ride.getEndStopName());
		assertEquals(116.305, ride.getUpLocation().getX(), 1e-9);
		assertEquals(116.395, ride.getDownLocation().getX(), 1e-9);
		assertEquals(1, s.get(1).getTransferCount());
		assertEquals("transfer stop 1", s.get(1).getLinesItems().get(1).getLineItems().get(0).getStartStopName());
		Point2Ds walk = s.get(0).getWalkInfos().get(0).getPoints();
		assertEquals(116.30, walk.getItem(0).getX(), 1e-9);
		assertEquals(116.305, walk.getItem(1).getX(), 1e-9);
	}

	@Test
	public void convertsOnlyTheGivenPoints() throws Exception {
		CoordinateConvert c = new CoordinateConvert(RuntimeEnvironment.getApplication());
		c.setConvertCallback(new CoordinateConvert.ConvertCallback() {
			public void convertSuccesss(Point2Ds d) { got.set(d); }
			public void convertFailed(String e) { got.set(e); }
		});
		CoordinateConvertParameter p = new CoordinateConvertParameter();
		p.setKey("k1");
		p.setSrcCoordinateType(CoordinateType.NAVINFO_AMAP_LONGITUDE_LATITUDE);
		p.setDestCoordinateType(CoordinateType.NAVINFO_AMAP_MERCATOR);
		Point2Ds pts = new Point2Ds();
		// 180° longitude at the equator maps to x 20037508.34, which is π × 6378137 m, half the
		// circumference of the sphere the Mercator result is based on.
		pts.add(pt(180, 0));
		pts.add(pt(116.39, 39.9));
		p.setPoint2Ds(pts);
		c.convert(p);
		Point2Ds merc = (Point2Ds) await();
		assertEquals(2, merc.getCount());
		assertEquals(20037508.34, merc.getItem(0).getX(), 0.01);
		assertEquals(4851421.18, merc.getItem(1).getY(), 0.01);

		// Only the converted Beijing point is sent back. The answer must therefore hold exactly
		// one point and return 116.39, 39.9 to within 1e-9, so the client converts just the points
		// it is given.
		Point2Ds back = new Point2Ds();
		back.add(merc.getItem(1));
		p.setPoint2Ds(back);
		p.setSrcCoordinateType(CoordinateType.NAVINFO_AMAP_MERCATOR);
		p.setDestCoordinateType(CoordinateType.NAVINFO_AMAP_LONGITUDE_LATITUDE);
		c.convert(p);
		Point2Ds ll = (Point2Ds) await();
		assertEquals(1, ll.getCount());
		assertEquals(116.39, ll.getItem(0).getX(), 1e-9);
		assertEquals(39.9, ll.getItem(0).getY(), 1e-9);
	}
}
