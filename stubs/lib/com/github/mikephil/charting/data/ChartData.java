// Stand-in for MPAndroidChart 2.x: the x labels and data sets a chart shows.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {
	protected List<String> mXVals;
	protected List<T> mDataSets;
	private float mValueTextSize = 10f;
	private int mValueTextColor = Color.BLACK;
	private ValueFormatter mValueFormatter;

	public ChartData(List<String> xVals, List<T> dataSets) {
		mXVals = xVals == null ? new ArrayList<String>() : xVals;
		mDataSets = dataSets == null ? new ArrayList<T>() : dataSets;
	}

	public List<String> getXVals() {
		return mXVals;
	}

	public int getXValCount() {
		return mXVals.size();
	}

	public void addXValue(String xVal) {
		mXVals.add(xVal);
	}

	public void removeXValue(int index) {
		if (index >= 0 && index < mXVals.size()) {
			mXVals.remove(index);
		}
	}

	public List<T> getDataSets() {
		return mDataSets;
	}

	public int getDataSetCount() {
		return mDataSets.size();
	}

	public T getDataSetByIndex(int index) {
		return index < 0 || index >= mDataSets.size() ? null : mDataSets.get(index);
	}

	public void addDataSet(T set) {
		if (set != null) {
			mDataSets.add(set);
		}
	}

	public boolean removeDataSet(int index) {
		if (index < 0 || index >= mDataSets.size()) {
			return false;
		}
		mDataSets.remove(index);
		return true;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void addEntry(Entry e, int dataSetIndex) {
		T set = getDataSetByIndex(dataSetIndex);
		if (set != null) {
			((IDataSet) set).addEntry(e);
		}
	}

	/** Drops every data set and x label. */
	public void clearValues() {
		mDataSets.clear();
		mXVals.clear();
	}

	/**
	 * Kept on the chart data itself, so it also covers data sets added later, while
	 * MPAndroidChart's setter copies the size onto each current data set.
	 */
	public void setValueTextSize(float size) {
		mValueTextSize = size;
	}

	public float getValueTextSize() {
		return mValueTextSize;
	}

	public void setValueTextColor(int color) {
		mValueTextColor = color;
	}

	public int getValueTextColor() {
		return mValueTextColor;
	}

	public void setValueFormatter(ValueFormatter formatter) {
		mValueFormatter = formatter;
	}

	/** The value's text: through the formatter when one is set, else with up to two decimals. */
	public String format(float value) {
		return mValueFormatter != null ? mValueFormatter.getFormattedValue(value)
				: new java.text.DecimalFormat("0.##").format(value);
	}
}
