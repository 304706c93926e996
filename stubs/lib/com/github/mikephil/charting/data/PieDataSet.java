// Stand-in for MPAndroidChart 2.x: the slices of a pie.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {
	private float mSliceSpace;
	private float mSelectionShift = 18f;

	public PieDataSet(List<Entry> values, String label) {
		super(values, label);
	}

	/** Gap between slices, in degrees. */
	public void setSliceSpace(float degrees) {
		// Stored unclamped here, while the library clamps negative gaps to 0.
		mSliceSpace = degrees;
	}

	public float getSliceSpace() {
		return mSliceSpace;
	}

	/** How far a highlighted slice moves out, in dp. */
	public void setSelectionShift(float shift) {
		mSelectionShift = shift;
	}

	public float getSelectionShift() {
		return mSelectionShift;
	}
}
