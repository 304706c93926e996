/*
 * Receives the event of a geometry deleted from a layer.
 */
package com.torrerio.mapping;


public interface GeometryDeletedListener extends java.util.EventListener {
	void geometryDeleted(GeometryEvent event);
}
