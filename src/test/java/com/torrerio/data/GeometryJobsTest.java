/*
 * Tests the geometry and coordinate-system classes under Robolectric: planar length and area,
 * conversion and forward/inverse projection to spherical Mercator, geodesic length, intersection
 * and disposal. Expected values are recomputed from closed-form formulas on a sphere of radius R,
 * not taken from stored numbers.
 */
package com.torrerio.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeometryJobsTest {
	/**
	 * Sphere radius in metres; the Mercator formulas use it, and 657 asserts the default spheroid
	 * axis equals it.
	 */
	private static final double R = 6378137;

	/**
	 * Takes a flat x,y,x,y… list and adds one point per pair, reusing a single Point2D.
	 */
	private static Point2Ds points(double... xy) {
		Point2Ds points = new Point2Ds();
		Point2D p = new Point2D();
		for (int i = 0; i < xy.length; i += 2) {
			p.setX(xy[i]);
			p.setY(xy[i + 1]);
			points.add(p);
		}
		return points;
	}

	private static PrjCoordSys prj(PrjCoordSysType type) {
		PrjCoordSys prj = new PrjCoordSys();
		prj.setType(type);
		return prj;
	}

	/**
	 * Spherical Mercator northing R·ln tan(π/4 + φ/2).
	 */
	private static double mercY(double lat) {
		return R * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
	}

	@Test
	public void measuresInOwnUnitsThenInMetresAfterConvertToMercator() {
		// Legs of 0.01 east then 0.01 north: the open line's length is 0.02 degrees and the
		// region's area 0.01·0.01/2 = 0.00005 square degrees.
		Point2Ds triangle = points(116.0, 39.9, 116.01, 39.9, 116.01, 39.91);
		GeoLine line = new GeoLine(triangle);
		GeoRegion region = new GeoRegion(triangle);
		assertEquals(0.02, line.getLength(), 1e-12);
		assertEquals(0.00005, region.getArea(), 1e-12);

		PrjCoordSys lonLat = prj(PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE);
		PrjCoordSys mercator = prj(PrjCoordSysType.PCS_SPHERE_MERCATOR);
		assertTrue(CoordSysTranslator.convert(line, lonLat, mercator, new CoordSysTransParameter(),
				CoordSysTransMethod.MTH_POSITION_VECTOR));
		assertTrue(CoordSysTranslator.convert(region, lonLat, mercator, new CoordSysTransParameter(),
				CoordSysTransMethod.MTH_POSITION_VECTOR));
		// After conversion the east leg is R times 0.01° in radians, about 1113.2 m, and the north
		// leg is the northing difference, so length is dx+dy and area dx·dy/2.
		double dx = R * Math.toRadians(0.01);
		double dy = mercY(39.91) - mercY(39.9);
		assertEquals(dx + dy, line.getLength(), 1e-6);
		assertEquals(dx * dy / 2, region.getArea(), 1e-3);
	}

	@Test
	public void forwardInverseRoundTripAndGeodesicLength() {
		Point2Ds points = points(116.39, 39.91, 121.47, 31.23);
		PrjCoordSys mercator = new PrjCoordSys(PrjCoordSysType.PCS_SPHERE_MERCATOR);
		assertTrue(CoordSysTranslator.forward(points, mercator));
		// Forward projection gives easting R·λ and northing mercY for each point.
		assertEquals(R * Math.toRadians(121.47), points.getItem(1).getX(), 1e-6);
		assertEquals(mercY(31.23), points.getItem(1).getY(), 1e-6);
		// Inverse projection must restore the degrees to 1e-9.
		assertTrue(CoordSysTranslator.inverse(points, mercator));
		assertEquals(116.39, points.getItem(0).getX(), 1e-9);
		assertEquals(39.91, points.getItem(0).getY(), 1e-9);

		// Haversine: h = sin²(Δφ/2) + cos φ1·cos φ2·sin²(Δλ/2), giving a great-circle length of
		// 2R·asin √h.
		double p1 = Math.toRadians(39.91), p2 = Math.toRadians(31.23);
		double h = Math.pow(Math.sin((p2 - p1) / 2), 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(121.47 - 116.39) / 2), 2);
		PrjCoordSys lonLat = new PrjCoordSys();
		assertEquals(R, lonLat.getGeoCoordSys().getGeoDatum().getGeoSpheroid().getAxis(), 0);
		assertEquals(2 * R * Math.asin(Math.sqrt(h)), Geometrist.computeGeodesicLength(new GeoLine(points), lonLat), 1e-6);
	}

	@Test
	public void geodesicLengthDoesNotDependOnTheLineSystem() {
		Point2Ds lonLatPoints = points(116.39, 39.91, 121.47, 31.23);
		Point2Ds mercPoints = new Point2Ds(lonLatPoints);
		PrjCoordSys mercator = new PrjCoordSys(PrjCoordSysType.PCS_SPHERE_MERCATOR);
		CoordSysTranslator.forward(mercPoints, mercator);
		// The same geodesic length must come from lon/lat points with the default system and from
		// Mercator points with the Mercator system.
		assertEquals(Geometrist.computeGeodesicLength(new GeoLine(lonLatPoints), new PrjCoordSys()),
				Geometrist.computeGeodesicLength(new GeoLine(mercPoints), mercator), 1e-6);
	}

	@Test
	public void convertToNonEarthFailsAndLeavesTheGeometry() {
		// A 3-4-5 segment: the length of 5 after the failed conversion shows the geometry was left
		// as it was.
		GeoLine line = new GeoLine(points(0, 0, 3, 4));
		assertFalse(CoordSysTranslator.convert(line, new PrjCoordSys(), prj(PrjCoordSysType.PCS_NON_EARTH),
				new CoordSysTransParameter(), CoordSysTransMethod.MTH_POSITION_VECTOR));
		assertEquals(5, line.getLength(), 0);
	}

	@Test
	public void regionIntersectsWhatCrossesOrLiesInsideIt() {
		// Square 0..10: a point at its centre and a line across it intersect; a vertical line at
		// x=11 lies outside.
		GeoRegion square = new GeoRegion(points(0, 0, 10, 0, 10, 10, 0, 10));
		assertTrue(Geometrist.hasIntersection(square, new GeoPoint(new Point2D(5, 5))));
		assertTrue(Geometrist.hasIntersection(square, new GeoLine(points(-5, 5, 15, 5))));
		assertFalse(Geometrist.hasIntersection(square, new GeoLine(points(11, -1, 11, 20))));
	}

	@Test
	public void disposedGeometryThrows() {
		GeoLine line = new GeoLine(points(0, 0, 1, 1));
		line.dispose();
		try {
			line.getLength();
			// Fails the test when getLength returns normally; the catch accepts only
			// IllegalStateException with the disposal message.
			throw new AssertionError("no exception");
		} catch (IllegalStateException e) {
			assertEquals("Handle_ObjectHasBeenDisposed", e.getMessage());
		}
	}
}
