package com.torrerio.mapping.imChart;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A chart laid over the map. The map control forwards touches to it: action 1 down, 2 move, 3 up, 4 single tap,
 * 0 other, with the pointers' pixel positions.
 */
public class ChartView extends FrameLayout {
	private int lastAction = 0;
	private int lastX;
	private int lastY;

	public ChartView(Context context) {
		super(context);
	}

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void chartViewTouch(int action, int pointerCount, int actionIndex, int[] xs, int[] ys) {
		lastAction = action;
		// With no pointers the last position is kept. Otherwise xs and ys must have an entry at
		// actionIndex.
		if (pointerCount > 0) {
			lastX = xs[actionIndex];
			lastY = ys[actionIndex];
		}
		// Only a single tap (4) counts as a click; every other action is only recorded.
		if (action == 4) {
			performClick();
		}
	}
}
