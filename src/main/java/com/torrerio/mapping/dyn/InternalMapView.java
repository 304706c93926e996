/*
 * Static wrappers that reorder a dynamic view among its MapView's views: each computes a target
 * index and returns moveDynamicView's boolean result.
 */
package com.torrerio.mapping.dyn;

import com.torrerio.mapping.MapView;

/** Moves a dynamic view among those of its MapView; index 0 is the lowest. */
class InternalMapView {
	static int getIndex(MapView mapView, DynamicView view) {
		return mapView.indexOfDynamicView(view);
	}

	static boolean moveTo(MapView mapView, DynamicView view, int index) {
		return mapView.moveDynamicView(view, index);
	}

	static boolean moveUp(MapView mapView, DynamicView view) {
		// Nothing here checks the new index; at the top it equals the view count.
		return moveTo(mapView, view, getIndex(mapView, view) + 1);
	}

	static boolean moveDown(MapView mapView, DynamicView view) {
		return moveTo(mapView, view, getIndex(mapView, view) - 1);
	}

	static boolean moveTop(MapView mapView, DynamicView view) {
		return moveTo(mapView, view, mapView.getDynamicViewCount() - 1);
	}

	static boolean moveBottom(MapView mapView, DynamicView view) {
		return moveTo(mapView, view, 0);
	}
}
