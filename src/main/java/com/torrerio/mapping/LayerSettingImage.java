/*
 * Image-layer display settings that work in two modes. When made by the public constructor there
 * is no layer, and every getter and setter uses the private fields. When bound to a layer, every
 * call goes to the engine through the layer's handle, and the setters also mark the setting
 * modified. This class does not push values set while unbound to the engine.
 */
package com.torrerio.mapping;

/** Display of an image layer: background transparency, the transparent colour and its tolerance. */
public class LayerSettingImage extends LayerSetting {
	private boolean transparent;
	private int transparentColor;
	private int transparentColorTolerance;

	public LayerSettingImage() {
	}

	LayerSettingImage(Layer layer, Layers layers) {
		super(layer, layers);
	}

	@Override
	public LayerSettingType getType() {
		return LayerSettingType.IMAGE;
	}

	public boolean isTransparent() {
		return layer != null ? LayerNative.jni_GetRasterIsBackTransparent(layerHandle()) : transparent;
	}

	public void setTransparent(boolean value) {
		if (layer != null) {
			LayerNative.jni_SetRasterBackTransparent(layerHandle(), value);
			// Only writes to a bound layer mark the setting modified; writes while unbound leave
			// the flag as it was.
			setModified(true);
		} else {
			transparent = value;
		}
	}

	/** ARGB colour. */
	public int getTransparentColor() {
		return layer != null ? LayerNative.jni_GetRasterBackTransparentColor(layerHandle()) : transparentColor;
	}

	public void setTransparentColor(int color) {
		if (layer != null) {
			LayerNative.jni_SetRasterBackTransparentColor(layerHandle(), color);
			setModified(true);
		} else {
			transparentColor = color;
		}
	}

	public int getTransparentColorTolerance() {
		return layer != null ? LayerNative.jni_GetTransparentColorTolerance(layerHandle()) : transparentColorTolerance;
	}

	public void setTransparentColorTolerance(int tolerance) {
		if (layer != null) {
			LayerNative.jni_SetTransparentColorTolerance(layerHandle(), tolerance);
			setModified(true);
		} else {
			transparentColorTolerance = tolerance;
		}
	}
}
