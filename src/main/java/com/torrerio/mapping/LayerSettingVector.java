/*
 * Vector-layer style. With no layer it keeps a GeoStyle in a field; when bound to a layer it reads
 * and writes the style in the engine by handle.
 */
package com.torrerio.mapping;

import com.torrerio.data.GeoStyle;
import com.torrerio.data.InternalHandle;

/** Display style of a vector layer. */
public class LayerSettingVector extends LayerSetting {
	private GeoStyle style;

	public LayerSettingVector() {
	}

	LayerSettingVector(Layer layer, Layers layers) {
		super(layer, layers);
	}

	@Override
	public LayerSettingType getType() {
		return LayerSettingType.VECTOR;
	}

	public GeoStyle getStyle() {
		if (layer != null) {
			long handle = LayerNative.jni_GetStyle(layerHandle());
			// A zero handle gives null; any other handle is wrapped as a style the engine owns.
			return handle == 0 ? null : GeoStyleFactory.createInstance(handle);
		}
		return style;
	}

	public void setStyle(GeoStyle value) {
		if (layer != null) {
			// A null style is sent to the engine as handle 0.
			LayerNative.jni_SetStyle(layerHandle(), value == null ? 0 : InternalHandle.getHandle(value));
			setModified(true);
		} else {
			style = value;
		}
	}
}
