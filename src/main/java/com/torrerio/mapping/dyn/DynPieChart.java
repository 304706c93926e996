/*
 * Draws a pie whose slices use the absolute values' share of their total, in each value's colour.
 */
package com.torrerio.mapping.dyn;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/** Slices in proportion to the values' share of their sum. */
public class DynPieChart extends DynamicChart {
	public DynPieChart() {
		super(ElementType.PieChart);
	}

	@Override
	void draw(Canvas canvas, int x, int y, Paint paint) {
		double sum = 0;
		for (double v : values) {
			sum += Math.abs(v);
		}
		// The radius is half the height, and the circle sits on y, centred on x.
		float r = height / 2;
		RectF oval = new RectF(x - r, y - 2 * r, x + r, y);
		// Slices start at the top, because -90 degrees points up, and run clockwise.
		float start = -90;
		// An all-zero or empty list draws nothing, because sum stays 0; values 1 and 3 give sweeps
		// of 90 and 270 degrees.
		for (int i = 0; i < values.size() && sum > 0; i++) {
			float sweep = (float) (Math.abs(values.get(i)) / sum * 360);
			paint.setColor(colors.get(i));
			canvas.drawArc(oval, start, sweep, true, paint);
			start += sweep;
		}
	}
}
