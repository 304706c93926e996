// Stand-in for MPAndroidChart 2.x (the fork the charts were built on): a chart view that draws its data with
// android.graphics and reports highlights to its listeners.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartHighLightListener;

import java.util.ArrayList;
import java.util.List;

public abstract class Chart<T extends ChartData<?>> extends View {
	protected T mData;
	protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected Highlight[] mIndicesToHighlight;
	protected int mMaxVisibleCount = 100;
	protected float mMarkerSize = 10f;
	protected int mMarkerColor = Color.BLACK;
	private final Legend mLegend = new Legend();
	private final List<OnChartHighLightListener> mListeners = new ArrayList<OnChartHighLightListener>();
	private final float[] mExtraOffsets = new float[4];
	private String mDescription = "Description";
	private String mNoDataTextDescription;
	private boolean mTouchEnabled = true;
	private boolean mHighlightPerTap = true;
	private MarkerView mMarkerView;
	private float mDownX;
	private float mDownY;

	public Chart(Context context) {
		super(context);
	}

	public void setData(T data) {
		mData = data;
		invalidate();
	}

	public T getData() {
		return mData;
	}

	public Legend getLegend() {
		return mLegend;
	}

	/**
	 * Stored only: this stub never draws the description, unlike MPAndroidChart.
	 */
	public void setDescription(String description) {
		mDescription = description;
	}

	public void setNoDataTextDescription(String text) {
		mNoDataTextDescription = text;
	}

	/** Space around the chart in dp: left, top, right, bottom. */
	public void setExtraOffsets(float left, float top, float right, float bottom) {
		mExtraOffsets[0] = left;
		mExtraOffsets[1] = top;
		mExtraOffsets[2] = right;
		mExtraOffsets[3] = bottom;
	}

	public void setTouchEnabled(boolean enabled) {
		mTouchEnabled = enabled;
	}

	public void setHighlightPerTapEnabled(boolean enabled) {
		mHighlightPerTap = enabled;
	}

	public void setMaxVisibleValueCount(int count) {
		mMaxVisibleCount = count;
	}

	/**
	 * Stored only: no marker view is ever drawn here, unlike MPAndroidChart.
	 */
	public void setMarkerView(MarkerView view) {
		mMarkerView = view;
	}

	/** Text size (sp) and colour of the value shown at a highlighted entry. */
	public void setMarkerSize(float size) {
		mMarkerSize = size;
	}

	public void setMarkerColor(int color) {
		mMarkerColor = color;
	}

	public void addChartHighLightListener(OnChartHighLightListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	/** Highlights the entry (null clears) and tells the listeners. */
	public void highLight(Highlight highlight) {
		highLight(highlight, true);
	}

	/** Highlights the entry (null clears); tells the listeners when callListener is true. */
	public void highLight(Highlight highlight, boolean callListener) {
		mIndicesToHighlight = highlight == null ? null : new Highlight[] { highlight };
		invalidate();
		if (callListener) {
			for (OnChartHighLightListener listener : new ArrayList<OnChartHighLightListener>(mListeners)) {
				listener.onChartHighLighted(highlight == null ? -1 : highlight.getDataSetIndex(),
						highlight == null ? -1 : highlight.getXIndex());
			}
		}
	}

	/** Highlights these entries (null clears) without telling the listeners. */
	public void highlightValues(Highlight[] highlights) {
		mIndicesToHighlight = highlights;
		invalidate();
	}

	public Highlight[] getHighlighted() {
		return mIndicesToHighlight;
	}

	protected boolean isHighlighted(int dataSetIndex, int xIndex) {
		if (mIndicesToHighlight != null) {
			for (Highlight h : mIndicesToHighlight) {
				if (h != null && h.getDataSetIndex() == dataSetIndex && h.getXIndex() == xIndex) {
					return true;
				}
			}
		}
		return false;
	}

	/** The drawing area: the view less the extra offsets and room for labels below. */
	protected RectF contentRect() {
		float d = getResources().getDisplayMetrics().density;
		return new RectF(mExtraOffsets[0] * d, mExtraOffsets[1] * d, getWidth() - mExtraOffsets[2] * d,
				getHeight() - mExtraOffsets[3] * d - labelRoom());
	}

	protected float labelRoom() {
		return 0;
	}

	/** The entry under the pixel, or null. */
	public abstract Highlight getHighlightByTouchPoint(float x, float y);

	/** Where the entry is drawn (its centre), or null when there is no such entry. */
	public abstract float[] getMarkerPosition(Highlight highlight);

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mTouchEnabled) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = event.getX();
			mDownY = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (mHighlightPerTap && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) <= slop) {
				// Tapping the highlighted entry again keeps it highlighted here; MPAndroidChart
				// clears it.
				highLight(getHighlightByTouchPoint(event.getX(), event.getY()), true);
				performClick();
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With no data this stub draws nothing, not even the no-data text MPAndroidChart shows.
		if (mData == null || mData.getDataSetCount() == 0) {
			return;
		}
		drawData(canvas);
	}

	protected abstract void drawData(Canvas canvas);

	/** Value text over an entry: the marker style when highlighted, else the data's value style. */
	protected void drawValue(Canvas canvas, float value, float x, float y, boolean highlighted, int color) {
		float sp = getResources().getDisplayMetrics().scaledDensity;
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setColor(highlighted ? mMarkerColor : color);
		mTextPaint.setTextSize((highlighted ? mMarkerSize : mData.getValueTextSize()) * sp);
		canvas.drawText(mData.format(value), x, y, mTextPaint);
	}
}
