// Stand-in for MPAndroidChart 2.x: what a chart reads from a data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {
	int getEntryCount();

	T getEntryForIndex(int index);

	/** The entry with that x index, or null. */
	T getEntryForXIndex(int xIndex);

	boolean addEntry(T entry);

	/** Removes the entry at that position; the entries after it move one x index down, as the x labels do. */
	boolean removeEntry(int index);

	String getLabel();

	int getColor();

	int getColor(int index);

	int getValueTextColor();

	boolean isDrawValuesEnabled();
}
