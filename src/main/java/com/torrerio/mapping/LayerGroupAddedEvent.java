package com.torrerio.mapping;

import java.util.EventObject;

public class LayerGroupAddedEvent extends EventObject {
	private final LayerGroup group;
	private final LayerGroup parent;
	private final int index;

	/**
	 * Every field is stored as given; parent is null for a top-level group.
	 */
	public LayerGroupAddedEvent(Object source, LayerGroup group, LayerGroup parent, int index) {
		super(source);
		this.group = group;
		this.parent = parent;
		this.index = index;
	}

	public LayerGroup getLayerGroup() {
		return group;
	}

	/** The group that holds the group, or null at the top level. */
	public LayerGroup getParent() {
		return parent;
	}

	public int getIndex() {
		return index;
	}
}
