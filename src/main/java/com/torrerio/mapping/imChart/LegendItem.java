/*
 * Builds a single-line TextView with a solid-colour marker as its left compound drawable.
 */
package com.torrerio.mapping.imChart;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.TextView;

/** One legend entry: a marker in the series colour, then the label. */
public class LegendItem extends TextView {
	public enum MarkerType {
		SQUARE, LINE
	}

	private final int color;

	public LegendItem(Context context, String label, int color, MarkerType markerType) {
		super(context);
		this.color = color;
		// Marker sizes are dp times density: at density 2 the 10 dp square is 20×20 px.
		float d = context.getResources().getDisplayMetrics().density;
		ColorDrawable marker = new ColorDrawable(color);
		if (markerType == MarkerType.LINE) {
			marker.setBounds(0, 0, (int) (16 * d), (int) (3 * d));
		} else {
			marker.setBounds(0, 0, (int) (10 * d), (int) (10 * d));
		}
		// setCompoundDrawables draws with the bounds already set above, so they must be set before
		// this call.
		setCompoundDrawables(marker, null, null, null);
		setCompoundDrawablePadding((int) (4 * d));
		setGravity(Gravity.CENTER_VERTICAL);
		setSingleLine(true);
		setText(label);
	}

	public int getColor() {
		return color;
	}
}
