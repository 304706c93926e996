// Stand-in for MPAndroidChart 2.x: each data set a line through its entries, one point per x index.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

public class LineChart extends BarLineChartBase<LineData> {
	public LineChart(Context context) {
		super(context);
	}

	private float[] point(RectF content, float[] range, Entry e) {
		float column = content.width() / columnCount();
		return new float[] { content.left + column * (e.getXIndex() + 0.5f), yPixel(content, range, e.getVal()) };
	}

	/** The nearest point to the pixel. */
	@Override
	public Highlight getHighlightByTouchPoint(float x, float y) {
		// Takes the point nearest in both directions, whereas MPAndroidChart first finds the x
		// index under the touch and then the closest data set.
		RectF content = contentRect();
		float[] range = valueRange();
		Highlight best = null;
		double distance = Double.MAX_VALUE;
		for (int i = 0; i < mData.getDataSetCount(); i++) {
			LineDataSet set = mData.getDataSetByIndex(i);
			for (int j = 0; j < set.getEntryCount(); j++) {
				float[] p = point(content, range, set.getEntryForIndex(j));
				double d = Math.hypot(p[0] - x, p[1] - y);
				if (d < distance) {
					distance = d;
					best = new Highlight(set.getEntryForIndex(j).getXIndex(), i);
				}
			}
		}
		return best;
	}

	@Override
	public float[] getMarkerPosition(Highlight h) {
		LineDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
		Entry e = set == null ? null : set.getEntryForXIndex(h.getXIndex());
		return e == null ? null : point(contentRect(), valueRange(), e);
	}

	@Override
	protected void drawData(Canvas canvas) {
		RectF content = contentRect();
		float[] range = valueRange();
		float d = getResources().getDisplayMetrics().density;
		boolean values = visibleEntries() <= mMaxVisibleCount;
		for (int i = 0; i < mData.getDataSetCount(); i++) {
			LineDataSet set = mData.getDataSetByIndex(i);
			Path path = new Path();
			for (int j = 0; j < set.getEntryCount(); j++) {
				float[] p = point(content, range, set.getEntryForIndex(j));
				if (j == 0) {
					path.moveTo(p[0], p[1]);
				} else {
					path.lineTo(p[0], p[1]);
				}
			}
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(set.getLineWidth() * d);
			mPaint.setColor(set.getColor());
			canvas.drawPath(path, mPaint);
			mPaint.setStyle(Paint.Style.FILL);
			for (int j = 0; j < set.getEntryCount(); j++) {
				Entry e = set.getEntryForIndex(j);
				float[] p = point(content, range, e);
				boolean highlighted = isHighlighted(i, e.getXIndex());
				mPaint.setColor(set.getCircleColor());
				// Circles are solid and drawn at double size when highlighted, whereas
				// MPAndroidChart marks a highlight with lines and draws a circle hole when that is
				// set.
				canvas.drawCircle(p[0], p[1], set.getCircleRadius() * d * (highlighted ? 2 : 1), mPaint);
				if (values && set.isDrawValuesEnabled()) {
					drawValue(canvas, e.getVal(), p[0], p[1] - set.getCircleRadius() * d * 2, highlighted,
							mData.getValueTextColor());
				}
			}
		}
	}
}
