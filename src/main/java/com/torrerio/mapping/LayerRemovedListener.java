/*
 * Receives a LayerRemovedEvent when a layer is removed.
 */
package com.torrerio.mapping;

public interface LayerRemovedListener extends java.util.EventListener {
	void layerRemoved(LayerRemovedEvent event);
}
