// Stand-in for MPAndroidChart 2.x (the fork the charts were built on): a highlighted entry.
package com.github.mikephil.charting.highlight;

/** The entry at x index xIndex of data set dataSetIndex. */
public class Highlight {
	private final int xIndex;
	private final int dataSetIndex;

	public Highlight(int xIndex, int dataSetIndex) {
		this.xIndex = xIndex;
		this.dataSetIndex = dataSetIndex;
	}

	public int getXIndex() {
		return xIndex;
	}

	public int getDataSetIndex() {
		return dataSetIndex;
	}
}
