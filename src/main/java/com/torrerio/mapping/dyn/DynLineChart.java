/*
 * Draws segments that join neighbouring values, centred on x with baseline y, scaled by the
 * largest magnitude.
 */
package com.torrerio.mapping.dyn;

import android.graphics.Canvas;
import android.graphics.Paint;

/** A polyline through the values, evenly spaced. */
public class DynLineChart extends DynamicChart {
	public DynLineChart() {
		super(ElementType.LineChar);
	}

	@Override
	void draw(Canvas canvas, int x, int y, Paint paint) {
		int n = values.size();
		for (int i = 1; i < n; i++) {
			// A segment takes the colour of its end value, so the first colour is never used.
			paint.setColor(colors.get(i));
			// With width 120 and four values the step is 40, and segments start at x-60, x-20 and
			// x+20.
			float step = width / Math.max(1, n - 1);
			float x0 = x - width / 2 + (i - 1) * step;
			canvas.drawLine(x0, (float) (y - values.get(i - 1) / maxValue() * height), x0 + step,
					(float) (y - values.get(i) / maxValue() * height), paint);
		}
	}
}
