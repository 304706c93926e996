package com.torrerio.mapping;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torrerio.data.Point;
import com.torrerio.data.Point2D;
import com.torrerio.mapping.dyn.DynamicView;
import com.torrerio.mapping.imChart.ChartView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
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
	Vector<HeatMap> heatMaps = new Vector<HeatMap>();
	/** Callouts by the tag they were added under. */
	private final LinkedHashMap<String, CallOut> callOuts = new LinkedHashMap<String, CallOut>();
	/**
	 * Bound to the main looper, so posted placing always runs on the UI thread, whatever thread
	 * announced the change.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** Places the callouts after the map has taken the change a listener announced (touch events announce it first). */
	private final Runnable placeCallOuts = new Runnable() {
		@Override
		public void run() {
			placeCallOuts();
		}
	};

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dynParams = new MapDynParams(this);
		mapControl = new MapControl(context);
		addView(mapControl, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mapControl.bindMapView(this);
		mapControl.setMapParamChangedListener(new MapParameterChangedListener() {
			public void boundsChanged(Point2D center) {
				schedulePlacing();
			}

			public void scaleChanged(double scale) {
				schedulePlacing();
			}

			public void angleChanged(double angle) {
				schedulePlacing();
			}

			public void sizeChanged(int width, int height) {
				schedulePlacing();
			}
		});
		mapControl.setRefreshListener(new RefreshListener() {
			public void mapRefresh() {
				schedulePlacing();
			}
		});
	}

	private void schedulePlacing() {
		// Dropping a pending run before posting merges a burst of notifications into one placing
		// pass.
		handler.removeCallbacks(placeCallOuts);
		handler.post(placeCallOuts);
	}

	/** Adds the callout over the map at its location; a callout added before under the tag is replaced. */
	public void addCallout(CallOut callOut, String tag) {
		// The same callout may sit under several tags. The replaced one leaves the view only when
		// no other tag still holds it.
		CallOut old = callOuts.put(tag, callOut);
		if (old != null && old != callOut && !callOuts.containsValue(old)) {
			removeView(old);
		}
		// A callout already shown under another tag stays the same child instead of being added
		// twice.
		if (callOut.getParent() != this) {
			addView(callOut, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// Places it at once when the map exists; otherwise the next layout or change notification
		// places it.
		placeCallOut(callOut);
	}

	public CallOut getCallOut(String tag) {
		return callOuts.get(tag);
	}

	public void removeCallOut(String tag) {
		CallOut callOut = callOuts.remove(tag);
		if (callOut != null && !callOuts.containsValue(callOut)) {
			removeView(callOut);
		}
	}

	public void removeAllCallOut() {
		for (CallOut callOut : new ArrayList<CallOut>(callOuts.values())) {
			removeView(callOut);
		}
		callOuts.clear();
	}

	void placeCallOuts() {
		for (CallOut callOut : callOuts.values()) {
			placeCallOut(callOut);
		}
	}

	/** Lays the callout out so that the point its alignment names sits on the pixel of its map location. */
	void placeCallOut(CallOut callOut) {
		Map map = mapControl.getMap();
		// With no map, or a callout that is not this view's child, there is nothing to place
		// against.
		if (map == null || callOut.getParent() != this) {
			return;
		}
		// Measures only when needed, capped at this view's size; before the view has a size the
		// callout may take any size.
		if (callOut.isLayoutRequested() || callOut.getMeasuredWidth() == 0) {
			int w = getWidth() > 0 ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST) : MeasureSpec.UNSPECIFIED;
			int h = getHeight() > 0 ? MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST) : MeasureSpec.UNSPECIFIED;
			callOut.measure(w, h);
		}
		int w = callOut.getMeasuredWidth();
		int h = callOut.getMeasuredHeight();
		Point pixel = map.mapToPixel(new Point2D(callOut.locationX, callOut.locationY));
		int left = pixel.getX();
		int top = pixel.getY();
		// Horizontal shift: the LEFT kinds keep the left edge on the pixel. Example: w = 100 at x
		// = 300 gives left 250 for CENTER and 200 for RIGHT.
		switch (callOut.alignment) {
		case TOP:
		case BOTTOM:
		case CENTER:
			left -= w / 2;
			break;
		case RIGHT_TOP:
		case RIGHT:
		case RIGHT_BOTTOM:
			left -= w;
			break;
		default:
			break;
		}
		// Vertical shift: the TOP kinds keep the top edge on the pixel. BOTTOM kinds lift the
		// callout by its full height.
		switch (callOut.alignment) {
		case LEFT:
		case RIGHT:
		case CENTER:
			top -= h / 2;
			break;
		case LEFT_BOTTOM:
		case BOTTOM:
		case RIGHT_BOTTOM:
			top -= h;
			break;
		default:
			break;
		}
		callOut.layout(left, top, left + w, top + h);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// super lays callouts out by FrameLayout rules, so they must be moved back over their map
		// points afterwards.
		placeCallOuts();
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
		placeCallOuts();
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

	/** Lays the heat map over the map; it draws through the dynamic buffers with the dynamic views. */
	public void addHeatMap(HeatMap heatMap) {
		heatMaps.add(heatMap);
		addView(heatMap, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		HeatMap.addMapView(heatMap, this);
		HeatMap.addMapControl(heatMap, mapControl);
	}

	/** The dynamic views see every touch first (their own onTouchEvent declines the gesture), then the map. */
	@Override
	public boolean dispatchTouchEvent(android.view.MotionEvent event) {
		// Iterates a copy so a view added or removed while a touch is handled cannot break the
		// Vector's fail-fast iterator.
		for (DynamicView dynamicView : new ArrayList<DynamicView>(dynamicViews)) {
			DynamicView.onMultiTouch(dynamicView, event);
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		dynParams.setSize(w, h);
	}

	/** Moves a dynamic view among the others; index 0 is drawn first (lowest). */
	public boolean moveDynamicView(DynamicView dynamicView, int index) {
		int from = dynamicViews.indexOf(dynamicView);
		// Fails and moves nothing for a view not in the list or an index outside 0..count-1.
		if (from < 0 || index < 0 || index >= dynamicViews.size()) {
			return false;
		}
		// The index counts positions after removal: moving A to 2 in [A, B, C] gives [B, C, A].
		dynamicViews.remove(from);
		dynamicViews.add(index, dynamicView);
		removeView(dynamicView);
		// Child 0 is the map control, so dynamic view i goes to child 1 + i.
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
