/*
 * Immutable event for a removed layer that keeps the caption and index given to the constructor,
 * so a listener can read them after the removal.
 */
package com.torrerio.mapping;

import java.util.EventObject;

public class LayerRemovedEvent extends EventObject {
	private final Layer layer;
	private final String caption;
	private final int index;

	public LayerRemovedEvent(Object source, Layer layer, String caption, int index) {
		super(source);
		this.layer = layer;
		this.caption = caption;
		this.index = index;
	}

	public Layer getLayer() {
		return layer;
	}

	public String getCaption() {
		return caption;
	}

	public int getIndex() {
		return index;
	}
}
