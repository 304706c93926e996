package com.torrerio.mapping.dyn;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

/** A small chart drawn at its point from labelled values. */
public abstract class DynamicChart extends DynamicElement {
	final ArrayList<Double> values = new ArrayList<Double>();
	/**
	 * Parallel to values. draw reads colors.get(i) for each value, so both lists must stay the
	 * same length.
	 */
	final ArrayList<Integer> colors = new ArrayList<Integer>();
	float width = 120;
	float height = 80;

	DynamicChart(ElementType type) {
		super(type);
	}

	public void addValue(double value, int color) {
		values.add(value);
		colors.add(color);
	}

	double maxValue() {
		double max = 0;
		for (double v : values) {
			max = Math.max(max, Math.abs(v));
		}
		// Gives 1 for no values or all zeros, so the scaling in draw never divides by zero.
		return max == 0 ? 1 : max;
	}

	/** Draws the chart with its bottom-centre at x, y. */
	abstract void draw(Canvas canvas, int x, int y, Paint paint);

	@Override
	public void onClick(float x, float y) {
		super.onClick(x, y);
	}
}
