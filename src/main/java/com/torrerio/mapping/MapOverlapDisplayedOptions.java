package com.torrerio.mapping;

import com.torrerio.data.InternalHandleDisposable;

/** How the map resolves overlapping labels and symbols; kept by the engine. */
public class MapOverlapDisplayedOptions extends InternalHandleDisposable {
	/**
	 * Package-private, so only this package can wrap an engine handle in one.
	 */
	MapOverlapDisplayedOptions(long handle, boolean disposable) {
		setHandle(handle, disposable);
	}
}
