// Stand-in for MPAndroidChart 2.x: a data set of bars.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {
	private float mBarSpace = 0.15f;

	public BarDataSet(List<BarEntry> values, String label) {
		super(values, label);
	}

	public void setBarSpacePercent(float percent) {
		mBarSpace = percent / 100f;
	}

	@Override
	public float getBarSpace() {
		return mBarSpace;
	}
}
