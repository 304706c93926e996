// Stand-in for MPAndroidChart 2.x: bars grouped by x index, the data sets side by side in each group.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends BarLineChartBase<BarData> {
	private boolean mDrawBarShadow;
	private boolean mDrawValueAboveBar = true;

	public BarChart(Context context) {
		super(context);
	}

	/**
	 * The flag is stored but no shadow is drawn, whereas the library fills each bar's full-height
	 * column behind it in the shadow color.
	 */
	public void setDrawBarShadow(boolean enabled) {
		mDrawBarShadow = enabled;
	}

	public void setDrawValueAboveBar(boolean enabled) {
		mDrawValueAboveBar = enabled;
	}

	/** The bar of that data set at that x index, or null. */
	private RectF barRect(int dataSetIndex, int xIndex) {
		IBarDataSet set = mData.getDataSetByIndex(dataSetIndex);
		BarEntry e = set == null ? null : set.getEntryForXIndex(xIndex);
		if (e == null) {
			return null;
		}
		RectF content = contentRect();
		float[] range = valueRange();
		float column = content.width() / columnCount();
		float space = column * set.getBarSpace();
		float bar = (column - space) / mData.getDataSetCount();
		float left = content.left + column * xIndex + space / 2 + bar * dataSetIndex;
		float zero = yPixel(content, range, 0);
		float top = yPixel(content, range, e.getVal());
		return new RectF(left, Math.min(zero, top), left + bar, Math.max(zero, top));
	}

	@Override
	public Highlight getHighlightByTouchPoint(float x, float y) {
		for (int i = 0; i < mData.getDataSetCount(); i++) {
			IBarDataSet set = mData.getDataSetByIndex(i);
			for (int j = 0; j < set.getEntryCount(); j++) {
				int xIndex = set.getEntryForIndex(j).getXIndex();
				RectF r = barRect(i, xIndex);
				if (x >= r.left && x <= r.right) {
					return new Highlight(xIndex, i);
				}
			}
		}
		return null;
	}

	@Override
	public float[] getMarkerPosition(Highlight h) {
		RectF r = barRect(h.getDataSetIndex(), h.getXIndex());
		return r == null ? null : new float[] { r.centerX(), r.centerY() };
	}

	@Override
	protected void drawData(Canvas canvas) {
		boolean values = visibleEntries() <= mMaxVisibleCount;
		for (int i = 0; i < mData.getDataSetCount(); i++) {
			IBarDataSet set = mData.getDataSetByIndex(i);
			for (int j = 0; j < set.getEntryCount(); j++) {
				BarEntry e = set.getEntryForIndex(j);
				RectF r = barRect(i, e.getXIndex());
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(set.getColor(j));
				canvas.drawRect(r, mPaint);
				boolean highlighted = isHighlighted(i, e.getXIndex());
				if (highlighted) {
					mPaint.setColor(Color.argb(120, 0, 0, 0));
					canvas.drawRect(r, mPaint);
				}
				if (values && set.isDrawValuesEnabled()) {
					// A negative bar's value also sits above its top, the zero line, whereas the
					// library places it below the bar.
					float y = mDrawValueAboveBar ? r.top - 4 : r.top + mData.getValueTextSize() * 2;
					drawValue(canvas, e.getVal(), r.centerX(), y, highlighted, set.getValueTextColor());
				}
			}
		}
	}
}
