// Stand-in for MPAndroidChart 2.x: entries with a label, colours and value text style.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {
	protected List<T> mValues;
	private final String mLabel;
	private List<Integer> mColors = new ArrayList<Integer>();
	private int mValueTextColor = Color.BLACK;
	private boolean mDrawValues = true;
	private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;

	public DataSet(List<T> values, String label) {
		mValues = values == null ? new ArrayList<T>() : values;
		mLabel = label;
		mColors.add(Color.rgb(140, 234, 255));
	}

	@Override
	public int getEntryCount() {
		return mValues.size();
	}

	@Override
	public T getEntryForIndex(int index) {
		return mValues.get(index);
	}

	@Override
	public T getEntryForXIndex(int xIndex) {
		// Finds only an exact match, the first in list order, while MPAndroidChart returns the
		// closest entry.
		for (T e : mValues) {
			if (e.getXIndex() == xIndex) {
				return e;
			}
		}
		return null;
	}

	@Override
	public boolean addEntry(T entry) {
		return entry != null && mValues.add(entry);
	}

	@Override
	public boolean removeEntry(int index) {
		if (index < 0 || index >= mValues.size()) {
			return false;
		}
		// Removes by list position and shifts later x indices down by one, while MPAndroidChart
		// leaves other entries' x indices alone.
		int xIndex = mValues.remove(index).getXIndex();
		for (T e : mValues) {
			if (e.getXIndex() > xIndex) {
				e.setXIndex(e.getXIndex() - 1);
			}
		}
		return true;
	}

	public void clear() {
		mValues.clear();
	}

	@Override
	public String getLabel() {
		return mLabel;
	}

	public void setColor(int color) {
		mColors = new ArrayList<Integer>();
		mColors.add(color);
	}

	public void setColors(List<Integer> colors) {
		mColors = colors;
	}

	public List<Integer> getColors() {
		return mColors;
	}

	public void addColor(int color) {
		mColors.add(color);
	}

	@Override
	public int getColor() {
		return getColor(0);
	}

	@Override
	public int getColor(int index) {
		// An empty colour list gives gray, while MPAndroidChart would throw.
		return mColors.isEmpty() ? Color.GRAY : mColors.get(index % mColors.size());
	}

	public void setValueTextColor(int color) {
		mValueTextColor = color;
	}

	@Override
	public int getValueTextColor() {
		return mValueTextColor;
	}

	public void setDrawValues(boolean enabled) {
		mDrawValues = enabled;
	}

	@Override
	public boolean isDrawValuesEnabled() {
		return mDrawValues;
	}

	public void setAxisDependency(YAxis.AxisDependency dependency) {
		mAxisDependency = dependency;
	}
}
