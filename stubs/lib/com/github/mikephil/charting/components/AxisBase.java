// Stand-in for MPAndroidChart 2.x: what both axes have.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
	/**
	 * Never drawn, unlike MPAndroidChart's grid lines.
	 */
	protected boolean mDrawGridLines = true;
	protected boolean mDrawAxisLine = true;
	protected boolean mDrawLabels = true;

	public void setDrawGridLines(boolean enabled) {
		mDrawGridLines = enabled;
	}

	public void setDrawAxisLine(boolean enabled) {
		mDrawAxisLine = enabled;
	}

	public void setDrawLabels(boolean enabled) {
		mDrawLabels = enabled;
	}

	public boolean isDrawLabelsEnabled() {
		return mDrawLabels;
	}

	public boolean isDrawAxisLineEnabled() {
		return mDrawAxisLine;
	}
}
