/*
 * Carries the layer and geometry ID of a selection, both fixed at construction; listeners get it
 * alone, or in a list when several geometries are selected.
 */
package com.torrerio.mapping;

import java.util.EventObject;

/** A geometry was selected in the control. */
public class GeometrySelectedEvent extends EventObject {
	private final Layer layer;
	private final int geometryID;

	public GeometrySelectedEvent(Object source, Layer layer, int geometryID) {
		super(source);
		this.layer = layer;
		this.geometryID = geometryID;
	}

	public Layer getLayer() {
		return layer;
	}

	public int getGeometryID() {
		return geometryID;
	}
}
