package com.torrerio.mapping;

/**
 * Display settings of a layer by the kind of its dataset. One made by a caller holds its values itself; the one a
 * layer returns reads and writes the layer in the engine.
 */
public abstract class LayerSetting {
	Layer layer;
	Layers layers;
	private boolean modified = false;

	LayerSetting() {
	}

	/**
	 * With a layer set, subclasses read and write the engine through layerHandle; without one,
	 * they use their own fields.
	 */
	LayerSetting(Layer layer, Layers layers) {
		this.layer = layer;
		this.layers = layers;
	}

	public abstract LayerSettingType getType();

	long layerHandle() {
		return com.torrerio.data.InternalHandle.getHandle(layer);
	}

	/**
	 * Setters mark this only while a layer is attached; detached settings never mark themselves
	 * modified.
	 */
	boolean isModified() {
		return modified;
	}

	void setModified(boolean value) {
		modified = value;
	}
}
