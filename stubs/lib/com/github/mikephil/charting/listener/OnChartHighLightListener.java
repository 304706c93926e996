// Stand-in for MPAndroidChart 2.x (the fork the charts were built on): told of each highlight a tap or a call makes.
package com.github.mikephil.charting.listener;

public interface OnChartHighLightListener {
	/** The highlighted entry; -1, -1 when the highlight was cleared. */
	void onChartHighLighted(int dataSetIndex, int xIndex);
}
