// Stand-in for MPAndroidChart 2.x: the data of a pie chart, one data set of slices.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieData extends ChartData<PieDataSet> {
	public PieData(List<String> xVals, PieDataSet dataSet) {
		super(xVals, null);
		setDataSet(dataSet);
	}

	public void setDataSet(PieDataSet dataSet) {
		mDataSets.clear();
		addDataSet(dataSet);
	}

	public PieDataSet getDataSet() {
		return getDataSetByIndex(0);
	}
}
