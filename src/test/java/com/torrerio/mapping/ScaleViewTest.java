package com.torrerio.mapping;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.torrerio.data.Datasource;
import com.torrerio.data.Point2D;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScaleViewTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The text the scale bar draws last (its label; the outline copies come first). */
	private static String shownText(ScaleView view) {
		// One-element array so the anonymous canvas can write the last text into it; it stays null
		// if nothing is drawn.
		final String[] last = new String[1];
		view.draw(new Canvas(Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				last[0] = text;
			}
		});
		return last[0];
	}

	@Test
	public void scaleBarShowsLevelRatioAndMeasuredLength() {
		Context context = RuntimeEnvironment.getApplication();
		MapView mapView = new MapView(context);
		Map map = mapView.getMapControl().getMap();
		Datasource city = MapFixture.open(map.getWorkspace(), new File(tmp.getRoot(), "city.udb"),
				new Object[] { "poi", 116.30, 39.90, 116.40, 40.00 });
		// Adding the first layer moves the view, so scale and centre are set after it.
		map.getLayers().add(city.getDatasets().get("poi"), true);
		map.setScale(1.0 / 5000);
		map.setCenter(new Point2D(116.35, 39.95));
		ScaleView view = new ScaleView(context);
		view.setMapView(mapView);
		// 160 dpi screen: 1 cm is 63 px; 96 dpi map at 1:5000: 1 px is 1.3229 m (along the equator).
		view.setScaleMode(ScaleMode.MapScale);
		assertEquals("1 : 5000", shownText(view));
		// Level: 1 cm is 63 px * 1.3229 m * cos(39.95) = 63.9 m on the ground, shown as the 50 m step.
		view.setScaleMode(ScaleMode.Level);
		assertEquals("50m", shownText(view));
		// RealLength: the geodesic length of 1 cm from the centre (62.5 px after pixel rounding), in cm.
		view.setScaleMode(ScaleMode.RealLength);
		String real = shownText(view);
		double expected = 62.5 * 0.0254 / (96 / 5000.0) * Math.cos(Math.toRadians(39.95)) * 100;
		// The label is "1 : " followed by the length; 1% tolerance covers pixel rounding.
		assertEquals(expected, Double.parseDouble(real.substring("1 : ".length())), expected * 0.01);

		view.setScaleType(ScaleType.Chinese);
		// At 1:50000, one cm on screen is ten times the 63.9 m above, about 639 m. It is shown
		// below as the 500 m step with Chinese units.
		map.setScale(1.0 / 50000);
		view.setScaleMode(ScaleMode.MapScale);
		assertEquals("1 : 5万", shownText(view));
		view.setScaleMode(ScaleMode.Level);
		assertEquals("500米", shownText(view));
	}
}
