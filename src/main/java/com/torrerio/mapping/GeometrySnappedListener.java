/*
 * Receives the Point2D where snapping to a geometry happened.
 */
package com.torrerio.mapping;

import com.torrerio.data.Point2D;

public interface GeometrySnappedListener extends java.util.EventListener {
	void geometrySnapped(Point2D point);
}
