// Stand-in for MPAndroidChart 2.x: the data of a line chart.
package com.github.mikephil.charting.data;

public class LineData extends ChartData<LineDataSet> {
	public LineData() {
		super(null, null);
	}
}
