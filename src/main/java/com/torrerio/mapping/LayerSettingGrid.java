package com.torrerio.mapping;

/** Display of a grid layer: the special (no-data) value, its colour and whether it is transparent. */
public class LayerSettingGrid extends LayerSetting {
	/** Set when a caller gave a special value, so Layer copies it instead of the dataset's no-value. */
	boolean specialValueSet = false;
	/**
	 * Set together with specialValueSet by every setSpecialValue call; nothing here clears either
	 * flag.
	 */
	boolean specialValueModified = false;
	private double specialValue;
	private int specialValueColor;
	private boolean specialValueTransparent;

	public LayerSettingGrid() {
	}

	LayerSettingGrid(Layer layer, Layers layers) {
		super(layer, layers);
	}

	@Override
	public LayerSettingType getType() {
		return LayerSettingType.GRID;
	}

	/**
	 * While attached, this reads the engine and the local field is not used.
	 */
	public double getSpecialValue() {
		return layer != null ? LayerNative.jni_GetGridSpecialValue(layerHandle()) : specialValue;
	}

	public void setSpecialValue(double value) {
		// The flags are set before the branch, so attached and detached calls both record the
		// caller's value.
		specialValueSet = true;
		specialValueModified = true;
		if (layer != null) {
			LayerNative.jni_SetGridSpecialValue(layerHandle(), value);
			// Only writes through to a layer mark the setting modified.
			setModified(true);
		} else {
			specialValue = value;
		}
	}

	/** ARGB colour. */
	public int getSpecialValueColor() {
		return layer != null ? LayerNative.jni_GetGridSpecialValueColor(layerHandle()) : specialValueColor;
	}

	public void setSpecialValueColor(int color) {
		if (layer != null) {
			LayerNative.jni_SetGridSpecialValueColor(layerHandle(), color);
			setModified(true);
		} else {
			specialValueColor = color;
		}
	}

	public boolean isSpecialValueTransparent() {
		return layer != null ? LayerNative.jni_GetSpecialValueTransparent(layerHandle()) : specialValueTransparent;
	}

	public void setSpecialValueTransparent(boolean value) {
		if (layer != null) {
			LayerNative.jni_SetSpecialValueTransparent(layerHandle(), value);
			setModified(true);
		} else {
			specialValueTransparent = value;
		}
	}
}
