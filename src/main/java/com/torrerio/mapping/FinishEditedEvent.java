package com.torrerio.mapping;

import java.util.EventObject;

/** Editing of geometries of a layer is finishing or has finished. */
public class FinishEditedEvent extends EventObject {
	private final Layer layer;
	private final int[] ids;
	private final int count;

	/**
	 * count is stored as given and is not checked against ids.length.
	 */
	public FinishEditedEvent(Object source, Layer layer, int[] ids, int count) {
		super(source);
		this.layer = layer;
		this.ids = ids;
		this.count = count;
	}

	public Layer getLayer() {
		return layer;
	}

	/**
	 * The array is returned as given, not copied, so changes to it show in the event.
	 */
	public int[] getGeometryIDs() {
		return ids;
	}

	public int getCount() {
		return count;
	}
}
