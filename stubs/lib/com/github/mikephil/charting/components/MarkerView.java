// Stand-in for MPAndroidChart 2.x: a view shown at a highlighted value.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.widget.RelativeLayout;

public abstract class MarkerView extends RelativeLayout {
	/**
	 * Takes no layout resource, unlike MPAndroidChart's.
	 */
	public MarkerView(Context context) {
		super(context);
	}
}
