package com.torrerio.mapping.imChart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrerio.mapping.Layer;
import com.torrerio.mapping.MapControl;

/**
 * Base of the map-linked charts: a title above, an optional y-axis title at the left, the chart, and its legend
 * below or at the right. Choosing a series selects its feature on the layer of the map control given here.
 */
public abstract class ChartsView extends ChartView {
	protected TextView mTitleTextView;
	protected TextView mYAxisTitleTextView;
	protected LegendView mLegendView;
	protected Layer mLayer;
	protected MapControl mcontrol;
	private LinearLayout root;
	private LinearLayout middle;
	private FrameLayout chartContainer;
	private LegendViewPosition legendViewPosition = LegendViewPosition.BOTTOM;

	public ChartsView(Context context) {
		super(context);
		init(context);
	}

	public ChartsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ChartsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Builds root vertically: the title first, then middle (y-axis title and chart container),
	 * then the legend that reLayout places.
	 */
	private void init(Context context) {
		root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		mTitleTextView = new TextView(context);
		mTitleTextView.setGravity(Gravity.CENTER);
		// In these layout params -1 is MATCH_PARENT and -2 is WRAP_CONTENT.
		root.addView(mTitleTextView, new LinearLayout.LayoutParams(-1, -2));
		middle = new LinearLayout(context);
		mYAxisTitleTextView = new TextView(context);
		mYAxisTitleTextView.setVisibility(GONE);
		mYAxisTitleTextView.setGravity(Gravity.CENTER);
		middle.addView(mYAxisTitleTextView, new LinearLayout.LayoutParams(-2, -1));
		chartContainer = new FrameLayout(context);
		// Width 0 with weight 1 gives the chart all the width left beside the y-axis title and a
		// right-hand legend.
		middle.addView(chartContainer, new LinearLayout.LayoutParams(0, -1, 1));
		// Height 0 with weight 1 gives middle all the height not taken by the title and a bottom
		// legend.
		root.addView(middle, new LinearLayout.LayoutParams(-1, 0, 1));
		mLegendView = new LegendView(context);
		addView(root, new LayoutParams(-1, -1));
		// mLegendView must already exist here, because reLayout detaches it and adds it again.
		reLayout();
	}

	/** The map control whose map pans to a chosen feature and shows it on its tracking layer. */
	public void setMapControl(MapControl mapControl) {
		this.mcontrol = mapControl;
	}

	/** The layer whose features the series stand for (by geoID). */
	public void setLayer(Layer layer) {
		this.mLayer = layer;
	}

	public LegendView getLegendView() {
		return mLegendView;
	}

	public void setLegendViewPosition(LegendViewPosition position) {
		// Takes effect only at the next reLayout.
		this.legendViewPosition = position;
	}

	/** Puts the legend where setLegendViewPosition says. */
	public void reLayout() {
		// Detach first, because a view can have only one parent and addView throws otherwise.
		if (mLegendView.getParent() != null) {
			((ViewGroup) mLegendView.getParent()).removeView(mLegendView);
		}
		// RIGHT_BOTTOM stacks the items vertically beside the chart; any other position puts them
		// in a row below it.
		if (legendViewPosition == LegendViewPosition.RIGHT_BOTTOM) {
			mLegendView.setOrientation(LinearLayout.VERTICAL);
			middle.addView(mLegendView, new LinearLayout.LayoutParams(-2, -2, 0));
			((LinearLayout.LayoutParams) mLegendView.getLayoutParams()).gravity = Gravity.BOTTOM;
		} else {
			mLegendView.setOrientation(LinearLayout.HORIZONTAL);
			mLegendView.setGravity(Gravity.CENTER_HORIZONTAL);
			root.addView(mLegendView, new LinearLayout.LayoutParams(-1, -2));
		}
	}

	public void addChartView(View chart) {
		chartContainer.addView(chart, new FrameLayout.LayoutParams(-1, -1));
	}

	public void setChartView(View chart) {
		// Replaces every chart view added through addChartView.
		chartContainer.removeAllViews();
		addChartView(chart);
	}

	public void setYAxisTitleVisible(boolean visible) {
		mYAxisTitleTextView.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setYAxisTitle(String title) {
		mYAxisTitleTextView.setText(title);
	}

	/** Drops the legend; subclasses drop their data. */
	public void clear() {
		mLegendView.clear();
		chartContainer.invalidate();
		// Each child is invalidated as well, so every chart redraws once its data is cleared.
		for (int i = 0; i < chartContainer.getChildCount(); i++) {
			chartContainer.getChildAt(i).invalidate();
		}
	}

	/** Highlights the series standing for the feature with that ID (chosen on the map side). */
	public abstract void setHighLigtItem(int geoID);
}
