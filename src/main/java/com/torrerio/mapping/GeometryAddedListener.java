/*
 * Receives the event of a geometry added to a layer.
 */
package com.torrerio.mapping;


public interface GeometryAddedListener extends java.util.EventListener {
	void geometryAdded(GeometryEvent event);
}
