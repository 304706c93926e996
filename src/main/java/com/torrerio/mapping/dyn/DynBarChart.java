/*
 * Draws one bar per value, each in its own colour, with the chart's bottom centre at x, y. Heights
 * are scaled so that the largest magnitude reaches the chart height.
 */
package com.torrerio.mapping.dyn;

import android.graphics.Canvas;
import android.graphics.Paint;

/** Bars side by side, heights in proportion to the values. */
public class DynBarChart extends DynamicChart {
	public DynBarChart() {
		super(ElementType.BarChart);
	}

	@Override
	void draw(Canvas canvas, int x, int y, Paint paint) {
		int n = values.size();
		float barWidth = n == 0 ? 0 : width / n;
		for (int i = 0; i < n; i++) {
			paint.setColor(colors.get(i));
			float h = (float) (values.get(i) / maxValue() * height);
			float left = x - width / 2 + i * barWidth;
			// Each bar fills 80% of its slot, which leaves a gap; with width 120 and three values
			// a slot is 40 px and a bar is 32 px.
			canvas.drawRect(left, y - h, left + barWidth * 0.8f, y, paint);
		}
	}
}
