/*
 * Receives a LayerAddedEvent when a layer is added.
 */
package com.torrerio.mapping;

public interface LayerAddedListener extends java.util.EventListener {
	void layerAdded(LayerAddedEvent event);
}
