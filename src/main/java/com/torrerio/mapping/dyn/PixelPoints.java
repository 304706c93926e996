package com.torrerio.mapping.dyn;

import com.torrerio.data.Point;

import java.util.Vector;

/** Screen positions of an element's points, refreshed each time the view is projected. */
public class PixelPoints extends Vector<Point> {
	/** Sets the point at index, growing the list when index is its size. */
	public void setPoint(int index, Point point) {
		// An index past size() also appends, so the point lands at size() rather than at index.
		if (index < size()) {
			set(index, point);
		} else {
			add(point);
		}
	}
}
