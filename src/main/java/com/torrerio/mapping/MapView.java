package com.torrerio.mapping;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torrerio.mapping.dyn.DynamicView;
import com.torrerio.mapping.imChart.ChartView;

import java.util.Vector;

/**
 * The map view of a layout: a MapControl filling it, with the dynamic views and charts laid over the map in the
 * order they were added.
 */
public class MapView extends FrameLayout {
	private MapControl mapControl;
	private MapDynParams dynParams;
	Vector<DynamicView> dynamicViews = new Vector<DynamicView>();
	Vector<ChartView> chartViews = new Vector<ChartView>();

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dynParams = new MapDynParams(this);
		mapControl = new MapControl(context);
		addView(mapControl, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mapControl.bindMapView(this);
	}

	public MapControl getMapControl() {
		return mapControl;
	}

	public MapDynParams getDynParams() {
		return dynParams;
	}

	/** Draws the map and the dynamic views again. */
	public void refresh() {
		dynParams.bReDraw = true;
		for (DynamicView dynamicView : dynamicViews) {
			dynamicView.refresh();
		}
		invalidate();
	}

	/** Navigation draws over the map; the view needs nothing before the control hands it out. */
	void prepareNavigation() {
	}

	public void addDynamicView(DynamicView dynamicView) {
		dynamicViews.add(dynamicView);
		addView(dynamicView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		DynamicView.addMapView(dynamicView, this);
		DynamicView.addMapControl(dynamicView, mapControl);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		dynParams.setSize(w, h);
	}

	/** Moves a dynamic view among the others; index 0 is drawn first (lowest). */
	public boolean moveDynamicView(DynamicView dynamicView, int index) {
		int from = dynamicViews.indexOf(dynamicView);
		if (from < 0 || index < 0 || index >= dynamicViews.size()) {
			return false;
		}
		dynamicViews.remove(from);
		dynamicViews.add(index, dynamicView);
		removeView(dynamicView);
		addView(dynamicView, 1 + index);
		return true;
	}

	public int indexOfDynamicView(DynamicView dynamicView) {
		return dynamicViews.indexOf(dynamicView);
	}

	public int getDynamicViewCount() {
		return dynamicViews.size();
	}
}
