// Stand-in for MPAndroidChart 2.x: a data set of bars.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet extends IDataSet<BarEntry> {
	/** Space left between bar groups, as a fraction of a group's width. */
	float getBarSpace();
}
