/*
 * Checks the dynamic layer drawn above a 400 by 300 map view at 1:50000 centred on (116.35,
 * 39.95). Elements of each kind are stored, queried by rectangle, ID and tag, and drawn into the
 * buffer the map view shows. Taps reach the click listener of the element hit, animators reach
 * their end values, and with polymerize on, close points are drawn as one disc with a count. Each
 * test gets a fresh view from openMap, and the helpers convert through the same map, so pixel
 * checks land where elements were drawn.
 */
package com.torrerio.mapping.dyn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.torrerio.data.Point;
import com.torrerio.data.Point2D;
import com.torrerio.data.Rectangle2D;
import com.torrerio.mapping.Map;
import com.torrerio.mapping.MapDynParams;
import com.torrerio.mapping.MapView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DynamicViewTest {
	private MapView mapView;
	private Map map;
	private DynamicView view;

	@Before
	public void openMap() {
		mapView = new MapView(RuntimeEnvironment.getApplication());
		map = mapView.getMapControl().getMap();
		map.setScale(1.0 / 50000);
		map.setCenter(new Point2D(116.35, 39.95));
		view = new DynamicView(RuntimeEnvironment.getApplication(), map);
		mapView.addDynamicView(view);
		// A fixed measured and laid-out size gives the map a real image size for pixel conversions
		// and drawing.
		mapView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		mapView.layout(0, 0, 400, 300);
	}

	private static DynamicStyle style(int point, int line, int back, float size) {
		DynamicStyle style = new DynamicStyle();
		style.setPointColor(point);
		style.setLineColor(line);
		style.setBackColor(back);
		style.setSize(size);
		return style;
	}

	/**
	 * Reads xy as consecutive x, y pairs; an odd count makes xy[i + 1] run past the array end.
	 * Style and tag are set before the element is added to the view, and the element is returned
	 * with its own type for later checks.
	 */
	private <T extends DynamicElement> T add(T element, DynamicStyle style, String tag, double... xy) {
		for (int i = 0; i < xy.length; i += 2) {
			element.addPoint(new Point2D(xy[i], xy[i + 1]));
		}
		element.setStyle(style);
		element.setTag(tag);
		view.addElement(element);
		return element;
	}

	/** Draws through the map view's draw task and returns the buffer last handed to the map control. */
	private Bitmap drawnBuffer() {
		view.refresh();
		shadowOf(Looper.getMainLooper()).idle();
		MapDynParams params = mapView.getDynParams();
		return params.mIsDrawingBmpLeft ? params.mShowingBmpBuf2 : params.mShowingBmpBuf;
	}

	/**
	 * Converts the map point to its pixel and reads that pixel of the buffer.
	 */
	private int pixel(Bitmap bitmap, double x, double y) {
		Point p = map.mapToPixel(new Point2D(x, y));
		return bitmap.getPixel(p.getX(), p.getY());
	}

	@Test
	public void elementsAreStoredQueriedAndDrawnIntoTheDynamicBuffer() {
		DynamicPoint red = add(new DynamicPoint(), style(Color.RED, 0, 0, 10), "marks", 116.345, 39.955);
		add(new DynamicPoint(), style(Color.BLUE, 0, 0, 10), "marks", 116.355, 39.955);
		DynamicLine line = add(new DynamicLine(), style(0, Color.GREEN, 0, 5), "line", 116.340, 39.945, 116.350, 39.945);
		DynamicPolygon polygon = add(new DynamicPolygon(), style(0, Color.BLACK, Color.YELLOW, 1), "area",
				116.352, 39.942, 116.358, 39.942, 116.358, 39.948, 116.352, 39.948);
		DynamicCircle circle = add(new DynamicCircle(), style(0, Color.BLACK, Color.MAGENTA, 1), "circle", 116.340, 39.955);
		circle.setRadius(0.001);
		DynamicText text = add(new DynamicText(), style(0, 0, 0, 20), "text", 116.35, 39.958);
		text.setText("Chaoyang");

		// The rectangle spans 0.001 degree around the red point only, so the blue point and the
		// other elements fall outside it.
		assertEquals(1, view.query(new Rectangle2D(116.344, 39.954, 116.346, 39.956)).size());
		assertSame(red, view.query(new Rectangle2D(116.344, 39.954, 116.346, 39.956)).get(0));
		assertSame(polygon, view.query(polygon.getID()));
		// Only the two points carry the "marks" tag.
		assertEquals(2, view.queryByTag("marks").size());

		Bitmap buffer = drawnBuffer();
		assertEquals(Color.RED, pixel(buffer, 116.345, 39.955));
		assertEquals(Color.BLUE, pixel(buffer, 116.355, 39.955));
		// (116.345, 39.945) is the midpoint of the green line.
		assertEquals(Color.GREEN, pixel(buffer, 116.345, 39.945));
		// (116.355, 39.945) is the centre of the yellow polygon.
		assertEquals(Color.YELLOW, pixel(buffer, 116.355, 39.945));
		// Six tenths of the radius east of the centre: inside the circle (radius 0.001 on the map).
		assertEquals(Color.MAGENTA, pixel(buffer, 116.3406, 39.955));
		// 116.3418 is 0.0018 east of the circle's centre, beyond the 0.001 radius, so that pixel
		// stays transparent.
		assertEquals(0, pixel(buffer, 116.3418, 39.955));
		assertSame(line, view.query(line.getID()));

		// removeByTag returns how many elements it removed.
		assertEquals(2, view.removeByTag("marks"));
		assertEquals(0, view.queryByTag("marks").size());
		buffer = drawnBuffer();
		// After redrawing, the red point's pixel is empty while the line is still drawn.
		assertEquals(0, pixel(buffer, 116.345, 39.955));
		assertEquals(Color.GREEN, pixel(buffer, 116.345, 39.945));
	}

	/**
	 * Taps at the pixel of (x, y), shifted dy pixels down. The clock moves a second ahead before
	 * each tap, which keeps successive taps apart in time.
	 */
	private void tap(double x, double y, int dy) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		Point p = map.mapToPixel(new Point2D(x, y));
		long t = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.getX(), p.getY() + dy, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.getX(), p.getY() + dy, 0));
	}

	@Test
	public void aTapCallsTheClickListenerOfTheElementHit() {
		final List<String> clicked = new ArrayList<String>();
		String[] tags = { "point", "line", "polygon" };
		DynamicElement[] elements = { add(new DynamicPoint(), style(Color.RED, 0, 0, 10), "point", 116.345, 39.955),
				add(new DynamicLine(), style(0, Color.GREEN, 0, 5), "line", 116.340, 39.945, 116.350, 39.945),
				add(new DynamicPolygon(), style(0, Color.BLACK, Color.YELLOW, 1), "polygon",
						116.352, 39.942, 116.358, 39.942, 116.358, 39.948, 116.352, 39.948) };
		for (final DynamicElement element : elements) {
			element.setOnClickListenner(new DynamicElement.OnClickListener() {
				public void onClick(DynamicElement e) {
					clicked.add(e.getTag());
				}

				public void onLongPress(DynamicElement e) {
				}

				public void onDown(DynamicElement e) {
				}

				public void onUp(DynamicElement e) {
				}
			});
		}
		// The first two taps land 2 and 4 pixels below the point and the line, so a hit does not
		// need the exact pixel.
		tap(116.345, 39.955, 2);
		tap(116.345, 39.945, 4);
		// This point lies inside the polygon.
		tap(116.3545, 39.9465, 0);
		// This point lies on no element, so the list should stay at three tags.
		tap(116.35, 39.952, 0);
		// One click per element is expected, in tap order.
		assertEquals(java.util.Arrays.asList(tags), clicked);
	}

	@Test
	public void animatorsReachTheirEndStateInTheirDuration() {
		DynamicPoint moving = add(new DynamicPoint(), style(Color.RED, 0, 0, 10), "p", 116.345, 39.955);
		moving.addAnimator(new TranslateAnimator(new Point2D(116.345, 39.950), 300));
		DynamicLine line = add(new DynamicLine(), style(0, Color.GREEN, 0, 5), "l", 116.340, 39.945, 116.350, 39.945);
		line.addAnimator(new TranslateAnimator(new Point2D(116.355, 39.940), 300));
		DynamicPoint turning = add(new DynamicPoint(), style(Color.RED, 0, 0, 10), "r", 116.355, 39.955);
		turning.addAnimator(new RotateAnimator(90, 300));
		DynamicStyle half = style(Color.RED, 0, 0, 10);
		half.setScale(1.5f);
		DynamicPoint growing = add(new DynamicPoint(), half, "z", 116.350, 39.955);
		growing.addAnimator(new ZoomAnimator(2, 300));

		// The test expects idle to return only after the 300 ms animations have run, and within
		// five seconds.
		long start = System.currentTimeMillis();
		view.startAnimation();
		shadowOf(Looper.getMainLooper()).idle();
		long spent = System.currentTimeMillis() - start;

		assertTrue("took " + spent + " ms", spent >= 300 && spent < 5000);
		// A translated point ends exactly at its target.
		assertEquals(116.345, moving.getGeoPoints().getItem(0).getX(), 0);
		assertEquals(39.950, moving.getGeoPoints().getItem(0).getY(), 0);
		// The line's target is its centre. The midpoint (116.345, 39.945) moves to (116.355,
		// 39.940), an offset of (+0.01, -0.005), so the ends become (116.350, 39.940) and
		// (116.360, 39.940).
		assertEquals(116.350, line.getGeoPoints().getItem(0).getX(), 1e-9);
		assertEquals(39.940, line.getGeoPoints().getItem(0).getY(), 1e-9);
		assertEquals(116.360, line.getGeoPoints().getItem(1).getX(), 1e-9);
		assertEquals(90f, turning.getStyle().getAngle(), 0);
		// The zoom factor multiplies the starting scale: 1.5 * 2 = 3.
		assertEquals(3f, growing.getStyle().getScale(), 0);
	}

	@Test
	public void closePointsAreDrawnAsOneClusterWithTheirCount() {
		view.setPolymerize(true);
		add(new DynamicPoint(), style(Color.RED, 0, 0, 10), "c", 116.3450, 39.9550);
		add(new DynamicPoint(), style(Color.RED, 0, 0, 10), "c", 116.3451, 39.9551);
		add(new DynamicPoint(), style(Color.RED, 0, 0, 10), "c", 116.3452, 39.9549);
		add(new DynamicPoint(), style(Color.BLUE, 0, 0, 10), "far", 116.355, 39.945);
		final List<String> drawn = new ArrayList<String>();
		view.paint(new android.graphics.Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawCircle(float x, float y, float r, android.graphics.Paint paint) {
				drawn.add("circle " + Math.round(x) + "," + Math.round(y) + " r" + Math.round(r));
			}

			@Override
			public void drawText(String text, float x, float y, android.graphics.Paint paint) {
				drawn.add("text " + text);
			}
		}, true);
		// The cluster centre is the mean of the three points. For x, (116.3450 + 116.3451 +
		// 116.3452) / 3 = 116.3451; for y, (39.9550 + 39.9551 + 39.9549) / 3 = 39.9550.
		Point cluster = map.mapToPixel(new Point2D(116.3451, 39.9550));
		Point far = map.mapToPixel(new Point2D(116.355, 39.945));
		// The cluster disc has radius 30, while the lone blue point of size 10 is drawn with
		// radius 5.
		String disc = "circle " + cluster.getX() + "," + cluster.getY() + " r30";
		assertTrue(drawn.toString(), drawn.contains(disc) && drawn.contains("text 3"));
		assertTrue(drawn.toString(), drawn.contains("circle " + far.getX() + "," + far.getY() + " r5"));
		// The count text is drawn once, so the three close points make a single cluster.
		assertEquals(drawn.toString(), 1, java.util.Collections.frequency(drawn, "text 3"));
	}
}
