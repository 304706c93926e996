/*
 * Callbacks for changes to the map's centre, scale, angle and view size; MapView reschedules its
 * callout placement on each one.
 */
package com.torrerio.mapping;

import com.torrerio.data.Point2D;

public interface MapParameterChangedListener extends java.util.EventListener {
	void boundsChanged(Point2D center);

	void scaleChanged(double scale);

	void angleChanged(double angle);

	void sizeChanged(int width, int height);
}
