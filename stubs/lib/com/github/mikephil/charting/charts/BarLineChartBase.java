// Stand-in for MPAndroidChart 2.x: charts on x and y axes; x index i takes the i-th of equal columns.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
	private final XAxis mXAxis = new XAxis();
	private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
	private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
	private boolean mDrawGridBackground = true;
	private boolean mPinchZoom;
	private boolean mDragEnabled = true;
	private boolean mScaleEnabled = true;

	public BarLineChartBase(Context context) {
		super(context);
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	public YAxis getAxisLeft() {
		return mAxisLeft;
	}

	public YAxis getAxisRight() {
		return mAxisRight;
	}

	public void setDrawGridBackground(boolean enabled) {
		mDrawGridBackground = enabled;
	}

	/**
	 * Pinch zoom, drag and scale settings are only stored here, and touches never zoom or drag the
	 * chart, whereas MPAndroidChart supports both when they are enabled.
	 */
	public void setPinchZoom(boolean enabled) {
		mPinchZoom = enabled;
	}

	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
	}

	public void setScaleEnabled(boolean enabled) {
		mScaleEnabled = enabled;
	}

	@Override
	protected float labelRoom() {
		return mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()
				? mXAxis.getTextSize() * getResources().getDisplayMetrics().scaledDensity * 1.5f : 0;
	}

	protected IDataSet<? extends Entry> set(int index) {
		return (IDataSet<? extends Entry>) mData.getDataSetByIndex(index);
	}

	/** Columns: one per x label, or more when an entry sits further right. */
	protected int columnCount() {
		int n = mData.getXValCount();
		for (int i = 0; i < mData.getDataSetCount(); i++) {
			IDataSet<? extends Entry> s = set(i);
			for (int j = 0; j < s.getEntryCount(); j++) {
				n = Math.max(n, s.getEntryForIndex(j).getXIndex() + 1);
			}
		}
		return Math.max(n, 1);
	}

	/** Lowest and highest value shown: from 0 (or below) to the top value plus the left axis' space on top. */
	protected float[] valueRange() {
		float min = 0;
		float max = 0;
		for (int i = 0; i < mData.getDataSetCount(); i++) {
			IDataSet<? extends Entry> s = set(i);
			for (int j = 0; j < s.getEntryCount(); j++) {
				min = Math.min(min, s.getEntryForIndex(j).getVal());
				max = Math.max(max, s.getEntryForIndex(j).getVal());
			}
		}
		if (max == min) {
			max = min + 1;
		}
		return new float[] { min, max + (max - min) * mAxisLeft.getSpaceTop() / 100f };
	}

	protected float yPixel(RectF content, float[] range, float value) {
		return content.bottom - (value - range[0]) / (range[1] - range[0]) * content.height();
	}

	protected int visibleEntries() {
		int n = 0;
		for (int i = 0; i < mData.getDataSetCount(); i++) {
			n += set(i).getEntryCount();
		}
		return n;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Only the x labels are drawn, always along the bottom; MPAndroidChart also draws axis
		// lines, grid lines, the grid background and y labels, and places x labels at the top by
		// default.
		if (mData == null || !mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) {
			return;
		}
		RectF content = contentRect();
		float column = content.width() / columnCount();
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setColor(mXAxis.getTextColor());
		mTextPaint.setTextSize(mXAxis.getTextSize() * getResources().getDisplayMetrics().scaledDensity);
		for (int i = 0; i < mData.getXValCount(); i++) {
			canvas.drawText(mData.getXVals().get(i), content.left + column * (i + 0.5f), getHeight() - 2, mTextPaint);
		}
	}
}
