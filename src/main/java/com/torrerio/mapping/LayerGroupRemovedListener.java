/*
 * Receives a LayerGroupRemovedEvent when a layer group is removed.
 */
package com.torrerio.mapping;

public interface LayerGroupRemovedListener extends java.util.EventListener {
	void layerGroupRemoved(LayerGroupRemovedEvent event);
}
