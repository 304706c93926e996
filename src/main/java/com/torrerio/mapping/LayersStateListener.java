/*
 * Callbacks for layer changes: a layer added or removed, a caption renamed with its old and new
 * text, and visibility or editability switched.
 */
package com.torrerio.mapping;

public interface LayersStateListener extends java.util.EventListener {
	void layerAdded(Layer layer);

	void layerRemoved(Layer layer);

	void layerCaptionChanged(Layer layer, String oldCaption, String newCaption);

	void layerVisiableChanged(Layer layer, boolean visible);

	void layerEditableChanged(Layer layer, boolean editable);
}
