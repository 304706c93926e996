/*
 * Wraps a layer's engine-held selection by its handle, with the disposable flag passed as false.
 * Clear and add forward to SelectionNative. Clearing the handle also drops the reference back to
 * the layer.
 */
package com.torrerio.mapping;

import com.torrerio.data.InternalHandleDisposable;

/** The selected geometries of a layer, kept by the engine. */
public class Selection extends InternalHandleDisposable {
	private Layer layer;

	Selection(long handle, Layer layer) {
		setHandle(handle, false);
		this.layer = layer;
	}

	public void clear() {
		SelectionNative.jni_Clear(getHandle());
	}

	public boolean add(int id) {
		return SelectionNative.jni_Add(getHandle(), id);
	}

	@Override
	protected void clearHandle() {
		super.clearHandle();
		layer = null;
	}
}
