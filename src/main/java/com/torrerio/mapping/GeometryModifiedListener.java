/*
 * Receives the event of a geometry modified in a layer.
 */
package com.torrerio.mapping;


public interface GeometryModifiedListener extends java.util.EventListener {
	void geometryModified(GeometryEvent event);
}
