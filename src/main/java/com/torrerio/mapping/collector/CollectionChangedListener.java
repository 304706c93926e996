/*
 * Receives each collected point together with its accuracy value.
 */
package com.torrerio.mapping.collector;

import com.torrerio.data.Point2D;

public interface CollectionChangedListener extends java.util.EventListener {
	void collectionChanged(Point2D point, double accuracy);
}
