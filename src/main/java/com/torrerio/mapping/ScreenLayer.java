package com.torrerio.mapping;

import com.torrerio.data.Geometry;
import com.torrerio.data.InternalHandle;

/** A layer of geometries drawn over the map's layers and kept by the engine, not stored in any dataset. */
public class ScreenLayer extends InternalHandle {
	private Map map;

	/**
	 * Private: instances come only from createInstance.
	 */
	private ScreenLayer(long handle, Map map) {
		setHandle(handle);
		this.map = map;
	}

	static ScreenLayer createInstance(long handle, Map map) {
		return new ScreenLayer(handle, map);
	}

	/** Adds a copy of the geometry under the tag; returns its index. */
	public int add(Geometry geometry, String tag) {
		return OverlayLayerNative.jni_Add(getHandle(), InternalHandle.getHandle(geometry), tag);
	}

	public void clear() {
		OverlayLayerNative.jni_Clear(getHandle());
	}

	public int getCount() {
		return OverlayLayerNative.jni_GetCount(getHandle());
	}
}
