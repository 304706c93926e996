/*
 * Receives the event before a geometry is modified, and may set cancel.
 */
package com.torrerio.mapping;


public interface GeometryModifyingListener extends java.util.EventListener {
	void geometryModifying(GeometryEvent event);
}
