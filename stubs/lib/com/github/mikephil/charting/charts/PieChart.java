// Stand-in for MPAndroidChart 2.x: slices of a circle in proportion to the values, clockwise from the rotation angle.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;

public class PieChart extends Chart<PieData> {
	private boolean mUsePercentValues;
	private boolean mDrawHole = true;
	private float mRotationAngle = 270f;
	private boolean mRotationEnabled = true;
	private boolean mDrawSliceText = true;

	public PieChart(Context context) {
		super(context);
	}

	public void setUsePercentValues(boolean enabled) {
		mUsePercentValues = enabled;
	}

	/**
	 * The hole flag is only stored, so this pie is always drawn full, while MPAndroidChart draws a
	 * hole in the middle by default.
	 */
	public void setDrawHoleEnabled(boolean enabled) {
		mDrawHole = enabled;
	}

	public void setRotationAngle(float angle) {
		mRotationAngle = angle;
	}

	/**
	 * Rotation is only stored, so touches never turn this pie, while MPAndroidChart lets the user
	 * rotate it by dragging when this is enabled.
	 */
	public void setRotationEnabled(boolean enabled) {
		mRotationEnabled = enabled;
	}

	public void setDrawSliceText(boolean enabled) {
		mDrawSliceText = enabled;
	}

	private float total(PieDataSet set) {
		float sum = 0;
		for (int j = 0; j < set.getEntryCount(); j++) {
			sum += Math.abs(set.getEntryForIndex(j).getVal());
		}
		return sum;
	}

	/** Start and sweep (degrees) of the slice at position j. */
	private float[] slice(PieDataSet set, int j) {
		float total = total(set);
		float start = mRotationAngle;
		for (int k = 0; k < j; k++) {
			start += Math.abs(set.getEntryForIndex(k).getVal()) / total * 360f;
		}
		return new float[] { start, Math.abs(set.getEntryForIndex(j).getVal()) / total * 360f };
	}

	private RectF circle() {
		RectF c = contentRect();
		float r = Math.min(c.width(), c.height()) / 2;
		return new RectF(c.centerX() - r, c.centerY() - r, c.centerX() + r, c.centerY() + r);
	}

	@Override
	public Highlight getHighlightByTouchPoint(float x, float y) {
		PieDataSet set = mData.getDataSet();
		RectF c = circle();
		if (set == null || total(set) == 0 || Math.hypot(x - c.centerX(), y - c.centerY()) > c.width() / 2) {
			return null;
		}
		double angle = Math.toDegrees(Math.atan2(y - c.centerY(), x - c.centerX()));
		for (int j = 0; j < set.getEntryCount(); j++) {
			float[] s = slice(set, j);
			double a = ((angle - s[0]) % 360 + 360) % 360;
			if (a < s[1]) {
				return new Highlight(set.getEntryForIndex(j).getXIndex(), 0);
			}
		}
		return null;
	}

	@Override
	public float[] getMarkerPosition(Highlight h) {
		PieDataSet set = mData.getDataSet();
		int j = 0;
		while (set != null && j < set.getEntryCount() && set.getEntryForIndex(j).getXIndex() != h.getXIndex()) {
			j++;
		}
		if (set == null || j == set.getEntryCount()) {
			return null;
		}
		float[] s = slice(set, j);
		RectF c = circle();
		double mid = Math.toRadians(s[0] + s[1] / 2);
		return new float[] { (float) (c.centerX() + Math.cos(mid) * c.width() / 4),
				(float) (c.centerY() + Math.sin(mid) * c.width() / 4) };
	}

	@Override
	protected void drawData(Canvas canvas) {
		PieDataSet set = mData.getDataSet();
		float total = total(set);
		if (total == 0) {
			return;
		}
		RectF c = circle();
		float d = getResources().getDisplayMetrics().density;
		float sp = getResources().getDisplayMetrics().scaledDensity;
		for (int j = 0; j < set.getEntryCount(); j++) {
			Entry e = set.getEntryForIndex(j);
			float[] s = slice(set, j);
			double mid = Math.toRadians(s[0] + s[1] / 2);
			RectF r = new RectF(c);
			boolean highlighted = isHighlighted(0, e.getXIndex());
			if (highlighted) {
				float shift = set.getSelectionShift() * d;
				r.offset((float) Math.cos(mid) * shift, (float) Math.sin(mid) * shift);
			}
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(set.getColor(j));
			// The slice space is used in degrees with no upper limit, while MPAndroidChart caps it
			// at 20.
			canvas.drawArc(r, s[0] + set.getSliceSpace() / 2, s[1] - set.getSliceSpace(), true, mPaint);
			float tx = (float) (r.centerX() + Math.cos(mid) * r.width() / 3);
			float ty = (float) (r.centerY() + Math.sin(mid) * r.width() / 3);
			if (set.isDrawValuesEnabled()) {
				drawValue(canvas, mUsePercentValues ? Math.abs(e.getVal()) / total * 100f : e.getVal(), tx, ty,
						highlighted, mData.getValueTextColor());
			}
			if (mDrawSliceText && e.getXIndex() < mData.getXValCount()) {
				mTextPaint.setColor(mData.getValueTextColor());
				mTextPaint.setTextSize(mData.getValueTextSize() * sp);
				canvas.drawText(mData.getXVals().get(e.getXIndex()), tx, ty + mData.getValueTextSize() * sp * 1.2f,
						mTextPaint);
			}
		}
	}
}
