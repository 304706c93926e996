/*
 * Receives a LayerGroupAddedEvent when a layer group is added.
 */
package com.torrerio.mapping;

public interface LayerGroupAddedListener extends java.util.EventListener {
	void layerGroupAdded(LayerGroupAddedEvent event);
}
