/*
 * Checks the view state of a plain Map with an 800 by 600 pixel image. The first layer fits its
 * data into view, and scale and centre change through zoom, setCenter and pan. Pixel and map
 * coordinates convert both ways, setViewBounds fits a rectangle, zoom is clamped to the set scale
 * limits, and viewEntire recentres on the data. A listener records scale and centre notifications
 * as strings, so their order can be compared as one list.
 */
package com.torrerio.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.data.Datasource;
import com.torrerio.data.Point;
import com.torrerio.data.Point2D;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.Workspace;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapNavigationTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * True when inner lies within outer on all four sides, with shared edges counted as inside.
	 */
	private static boolean contains(Rectangle2D outer, Rectangle2D inner) {
		return outer.getLeft() <= inner.getLeft() && outer.getBottom() <= inner.getBottom()
				&& outer.getRight() >= inner.getRight() && outer.getTop() >= inner.getTop();
	}

	@Test
	public void scaleCentreAndBoundsMoveTheViewAndListenersHearOfIt() {
		Workspace workspace = new Workspace();
		Datasource city = MapFixture.open(workspace, new File(tmp.getRoot(), "city.udb"),
				new Object[] { "poi", 116.30, 39.90, 116.40, 39.96 });
		Map map = new Map(workspace);
		map.setImageSize(800, 600);
		final List<String> heard = new ArrayList<String>();
		map.parameterChangedListeners.add(new MapParameterChangedListener() {
			public void scaleChanged(double scale) {
				// Records the scale denominator, so a scale of 1/10000 is stored as "scale 10000".
				heard.add("scale " + Math.round(1 / scale));
			}

			public void boundsChanged(Point2D center) {
				heard.add("center " + center.getX() + "," + center.getY());
			}

			public void angleChanged(double angle) {
			}

			public void sizeChanged(int width, int height) {
			}
		});
		Rectangle2D data = new Rectangle2D(116.30, 39.90, 116.40, 39.96);
		assertTrue(map.getViewBounds().isEmpty());
		map.getLayers().add(city.getDatasets().get("poi"), true);
		// The first layer brought the whole map into view.
		assertTrue(contains(map.getViewBounds(), data));
		assertEquals(116.35, map.getCenter().getX(), 1e-5);
		// Drops the notifications caused by adding the first layer, so the list checked below
		// holds only those of the calls that follow.
		heard.clear();

		map.setScale(1.0 / 10000);
		map.zoom(2);
		map.setCenter(new Point2D(116.33, 39.93));
		// Shifts the centre by map offsets: (116.33, 39.93) becomes (116.34, 39.91).
		map.pan(0.01, -0.02);
		assertEquals(1.0 / 5000, map.getScale(), 1e-15);
		assertEquals(116.34, map.getCenter().getX(), 1e-9);
		assertEquals(39.91, map.getCenter().getY(), 1e-9);
		// zoom(2) halves the denominator, from 10000 to 5000.
		assertEquals("[scale 10000, scale 5000, center 116.33,39.93]", heard.toString());

		// 1 px = 0.0254 / (96 dpi * 1/5000) m on the ground, in degrees on this lon/lat map.
		double degreesPerPixel = 0.0254 / (96 / 5000.0) / (Math.PI * 6378137 / 180);
		// Pixel (500, 100) is 100 px right of and 200 px above the centre pixel (400, 300),
		// because pixel y grows downward; hence the offsets in the two checks below.
		Point2D p = map.pixelToMap(new Point(500, 100));
		assertEquals(116.34 + 100 * degreesPerPixel, p.getX(), 1e-9);
		assertEquals(39.91 + 200 * degreesPerPixel, p.getY(), 1e-9);
		Point back = map.mapToPixel(p);
		assertEquals(500, back.getX());
		assertEquals(100, back.getY());
		// The view spans the full 800 pixel image width at the same degrees-per-pixel.
		assertEquals(800 * degreesPerPixel, map.getViewBounds().getWidth(), 1e-9);

		Rectangle2D wanted = new Rectangle2D(116.0, 39.5, 117.0, 40.5);
		map.setViewBounds(wanted);
		assertTrue(contains(map.getViewBounds(), wanted));
		// The taller side decides: 1 degree over 600 pixels.
		assertEquals(1.0, map.getViewBounds().getHeight(), 1e-9);
		assertEquals("center 116.5,40.0", heard.get(heard.size() - 1));

		map.setMinScale(1.0 / 50000);
		map.setMaxScale(1.0 / 1000);
		// Both zooms overshoot the limits, so the scale stops first at the maximum and then at the
		// minimum.
		map.zoom(1000);
		assertEquals(1.0 / 1000, map.getScale(), 1e-15);
		map.zoom(1e-6);
		assertEquals(1.0 / 50000, map.getScale(), 1e-15);

		// The data rectangle (116.30, 39.90)-(116.40, 39.96) has its centre at (116.35, 39.93).
		map.viewEntire();
		assertEquals(116.35, map.getCenter().getX(), 1e-5);
		assertEquals(39.93, map.getCenter().getY(), 1e-5);
		assertTrue(heard.get(heard.size() - 1).startsWith("center 116.35"));
	}
}
