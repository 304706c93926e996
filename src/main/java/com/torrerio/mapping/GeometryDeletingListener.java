/*
 * Receives the event before a geometry is deleted, and may set cancel.
 */
package com.torrerio.mapping;


public interface GeometryDeletingListener extends java.util.EventListener {
	void geometryDeleting(GeometryEvent event);
}
