// Stand-in for MPAndroidChart 2.x: the data of a bar chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class BarData extends ChartData<IBarDataSet> {
	/** The x labels, and the entries as a first data set when there are any. */
	public BarData(List<String> xVals, List<BarEntry> entries) {
		super(xVals, new ArrayList<IBarDataSet>());
		if (entries != null && !entries.isEmpty()) {
			addDataSet(new BarDataSet(entries, "DataSet"));
		}
	}
}
