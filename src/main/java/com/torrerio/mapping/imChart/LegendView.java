/*
 * A LinearLayout whose LegendItems are made by addItem from the current marker type and column
 * width; clicks go to the single registered listener.
 */
package com.torrerio.mapping.imChart;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/** The legend of a chart: one item per series, in order; a click reports the item's index. */
public class LegendView extends LinearLayout {
	private LegendClickListener listener;
	private LegendItem.MarkerType markerType = LegendItem.MarkerType.SQUARE;
	/**
	 * Width in dp, 60 by default; changing it, or the marker type, affects only items added
	 * afterwards.
	 */
	private int columnWidth = 60;

	public LegendView(Context context) {
		super(context);
	}

	public void setLegendClickListener(LegendClickListener listener) {
		this.listener = listener;
	}

	public void setMarkerType(LegendItem.MarkerType markerType) {
		this.markerType = markerType;
	}

	/** Width of each item, in dp. */
	public void setColumnWidth(int dp) {
		this.columnWidth = dp;
	}

	public void addItem(String label, int color) {
		final LegendItem item = new LegendItem(getContext(), label, color, markerType);
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The index is looked up at click time, so it stays correct after earlier
					// items are removed; with no listener the click does nothing.
					listener.onItemClick(indexOfChild(item));
				}
			}
		});
		addView(item, new LayoutParams((int) (columnWidth * getResources().getDisplayMetrics().density),
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public boolean remove(int index) {
		// An out-of-range index returns false and leaves the legend unchanged.
		if (index < 0 || index >= getChildCount()) {
			return false;
		}
		removeViewAt(index);
		return true;
	}

	public void clear() {
		removeAllViews();
	}
}
