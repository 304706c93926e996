/*
 * Told through one boolean whether a geometry is now selected.
 */
package com.torrerio.mapping;


public interface GeometryIsSelectedListener extends java.util.EventListener {
	void geometryIsSelected(boolean selected);
}
