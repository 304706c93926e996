/*
 * Renders a heat map over a 400 by 300 map view and reads back the bitmap the view shows. Two
 * plain points and one point of weight 5 are fed in. The test then scans every visible pixel for
 * the largest red-minus-green value and expects that hottest pixel within one pixel of the
 * weighted point. It also expects the plain point's pixel to be visible but greener than red, and
 * a spot away from all points to be fully transparent.
 */
package com.torrerio.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.View;

import com.torrerio.data.Point;
import com.torrerio.data.Point2D;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeatMapTest {
	@Test
	public void heatSpotLiesAtThePointsOfMostWeight() {
		MapView mapView = new MapView(RuntimeEnvironment.getApplication());
		Map map = mapView.getMapControl().getMap();
		map.setScale(1.0 / 50000);
		map.setCenter(new Point2D(116.35, 39.95));
		HeatMap heatMap = new HeatMap(RuntimeEnvironment.getApplication(), map);
		mapView.addHeatMap(heatMap);
		mapView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		mapView.layout(0, 0, 400, 300);
		// The host's surface comes up with the view's size.
		shadowOf(heatMap).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.TRANSLUCENT, 400, 300);

		heatMap.setData(Arrays.asList(new Point2D(116.345, 39.955), new Point2D(116.3451, 39.955)));
		heatMap.setWeightedData(Arrays.asList(new WeightedPoint(new Point2D(116.355, 39.945), 5)));
		heatMap.refresh();
		// Runs the draw that the refresh posted on the main looper, so the buffers read below hold
		// the new frame.
		shadowOf(Looper.getMainLooper()).idle();
		MapDynParams params = mapView.getDynParams();
		// While the left buffer is being drawn the other one is on show, so the flag selects the
		// finished buffer.
		Bitmap heat = params.mIsDrawingBmpLeft ? params.mShowingBmpBuf2 : params.mShowingBmpBuf;

		// The hottest pixel (reddest of the green-to-red gradient) is at the weighted point.
		int best = Integer.MIN_VALUE;
		// Stays -1 if no pixel has any alpha, and the position assertion below then fails.
		int bestX = -1;
		int bestY = -1;
		for (int y = 0; y < heat.getHeight(); y++) {
			for (int x = 0; x < heat.getWidth(); x++) {
				int c = heat.getPixel(x, y);
				if (Color.alpha(c) > 0 && Color.red(c) - Color.green(c) > best) {
					best = Color.red(c) - Color.green(c);
					bestX = x;
					bestY = y;
				}
			}
		}
		Point weighted = map.mapToPixel(new Point2D(116.355, 39.945));
		// The message reports where the hottest pixel was found. One pixel of slack allows for
		// rounding between map and pixel coordinates.
		assertTrue(bestX + "," + bestY, Math.abs(bestX - weighted.getX()) <= 1 && Math.abs(bestY - weighted.getY()) <= 1);
		Point plain = map.mapToPixel(new Point2D(116.345, 39.955));
		int warm = heat.getPixel(plain.getX(), plain.getY());
		assertTrue(Integer.toHexString(warm), Color.alpha(warm) > 0 && Color.green(warm) > Color.red(warm));
		assertEquals(0, heat.getPixel(300, 250));
	}
}
