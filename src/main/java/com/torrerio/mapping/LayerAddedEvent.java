/*
 * Immutable event holding an added layer and its index; the constructor without an index stores
 * -1, so getIndex then returns -1.
 */
package com.torrerio.mapping;

import java.util.EventObject;

public class LayerAddedEvent extends EventObject {
	private final Layer layer;
	private final int index;

	public LayerAddedEvent(Object source, Layer layer) {
		this(source, layer, -1);
	}

	public LayerAddedEvent(Object source, Layer layer, int index) {
		super(source);
		this.layer = layer;
		this.index = index;
	}

	public Layer getLayer() {
		return layer;
	}

	public int getIndex() {
		return index;
	}
}
