package com.torrerio.mapping;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A view pinned to a map location: the MapView it is added to places it at the location's pixel with its alignment
 * and moves it with the map. Unless customized it shows its content in a white rounded frame.
 */
public class CallOut extends FrameLayout {
	double locationX;
	double locationY;
	CalloutAlignment alignment = CalloutAlignment.CENTER;

	public CallOut(Context context) {
		super(context);
		// Starts with the default white rounded frame and 8-pixel padding.
		setCustomize(false);
	}

	public void setContentView(View view) {
		// Only one content view is kept; setting another replaces it.
		removeAllViews();
		addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setCustomize(boolean customize) {
		if (customize) {
			// Customized callouts draw no frame and add no padding, so the content fills them.
			setBackground(null);
			setPadding(0, 0, 0, 0);
		} else {
			GradientDrawable frame = new GradientDrawable();
			frame.setColor(Color.WHITE);
			frame.setStroke(1, Color.GRAY);
			frame.setCornerRadius(8);
			setBackground(frame);
			setPadding(8, 8, 8, 8);
		}
	}

	public void setLocation(double x, double y) {
		locationX = x;
		locationY = y;
		// A callout on a MapView moves at once; one that is not on a MapView only keeps the
		// location.
		place();
	}

	public void setStyle(CalloutAlignment alignment) {
		this.alignment = alignment;
		place();
	}

	/** Places this callout again when it is on a MapView. */
	private void place() {
		if (getParent() instanceof MapView) {
			((MapView) getParent()).placeCallOut(this);
		}
	}
}
