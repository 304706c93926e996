// Stand-in for MPAndroidChart 2.x: a y axis (value range and labels).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
	public enum AxisDependency {
		LEFT, RIGHT
	}

	public enum YAxisLabelPosition {
		OUTSIDE_CHART, INSIDE_CHART
	}

	private final AxisDependency mDependency;
	/**
	 * Stored only; MPAndroidChart draws labels by these.
	 */
	private int mLabelCount = 6;
	private boolean mForceLabels;
	private YAxisLabelPosition mPosition = YAxisLabelPosition.OUTSIDE_CHART;
	private float mSpaceTop = 10f;

	public YAxis(AxisDependency dependency) {
		mDependency = dependency;
	}

	public void setLabelCount(int count, boolean force) {
		mLabelCount = count;
		mForceLabels = force;
	}

	public void setPosition(YAxisLabelPosition position) {
		mPosition = position;
	}

	/** Space above the highest value, in percent of the value range. */
	public void setSpaceTop(float percent) {
		mSpaceTop = percent;
	}

	public float getSpaceTop() {
		return mSpaceTop;
	}
}
