package com.torrerio.mapping.imChart;

import android.content.Context;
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

	public void chartViewTouch(int action, int pointerCount, int actionIndex, int[] xs, int[] ys) {
		lastAction = action;
		if (pointerCount > 0) {
			lastX = xs[actionIndex];
			lastY = ys[actionIndex];
		}
		if (action == 4) {
			performClick();
		}
	}
}
