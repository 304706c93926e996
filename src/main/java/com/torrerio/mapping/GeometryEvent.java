package com.torrerio.mapping;

import java.util.EventObject;

/** A geometry of a layer was added, modified or deleted in the control, or is about to be; a listener may cancel. */
public class GeometryEvent extends EventObject {
	private final int id;
	private final Layer layer;
	private boolean cancel;

	/**
	 * cancel starts at the value given; a listener may change it with setCancel.
	 */
	public GeometryEvent(Object source, int id, boolean cancel, Layer layer) {
		super(source);
		this.id = id;
		this.cancel = cancel;
		this.layer = layer;
	}

	public int getID() {
		return id;
	}

	public Layer getLayer() {
		return layer;
	}

	public boolean getCancel() {
		return cancel;
	}

	/**
	 * Overwrites any earlier setting, so the last call holds.
	 */
	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
