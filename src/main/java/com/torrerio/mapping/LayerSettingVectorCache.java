package com.torrerio.mapping;

import com.torrerio.data.InternalHandle;

/** Settings of a layer of a vector-cache dataset; it stands on the dataset's handle. */
public class LayerSettingVectorCache extends InternalHandle {
	public LayerSettingVectorCache() {
	}

	/**
	 * Overridden so that code in this package can call setHandle.
	 */
	@Override
	protected void setHandle(long handle) {
		super.setHandle(handle);
	}
}
