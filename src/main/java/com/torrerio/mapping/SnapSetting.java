package com.torrerio.mapping;

import com.torrerio.data.InternalHandle;

/** Snapping settings of a map control, kept by the engine. */
public class SnapSetting extends InternalHandle {
	SnapSetting(long handle) {
		setHandle(handle);
	}
}
