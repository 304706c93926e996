// Stand-in for MPAndroidChart 2.x: a line through its entries, with a circle at each.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {
	private float mLineWidth = 1f;
	private int mCircleColor = Color.rgb(140, 234, 255);
	private float mCircleRadius = 4f;
	private boolean mDrawCircleHole = true;

	public LineDataSet(List<Entry> values, String label) {
		super(values, label);
	}

	/**
	 * Kept as given, while MPAndroidChart limits the width to 0.2 to 10 dp.
	 */
	public void setLineWidth(float width) {
		mLineWidth = width;
	}

	public float getLineWidth() {
		return mLineWidth;
	}

	public void setCircleColor(int color) {
		mCircleColor = color;
	}

	public int getCircleColor() {
		return mCircleColor;
	}

	public void setCircleRadius(float radius) {
		mCircleRadius = radius;
	}

	public float getCircleRadius() {
		return mCircleRadius;
	}

	public void setDrawCircleHole(boolean enabled) {
		mDrawCircleHole = enabled;
	}
}
