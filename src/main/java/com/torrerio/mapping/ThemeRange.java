package com.torrerio.mapping;

import com.torrerio.data.InternalHandle;

/** Thematic map of type RANGE; the engine keeps its settings. */
public class ThemeRange extends Theme {
	public ThemeRange() {
		setHandle(ThemeNative.jni_New(ThemeType.RANGE.value()), true);
	}

	ThemeRange(long handle, boolean disposable) {
		setHandle(handle, disposable);
	}

	/** A copy with its own engine object. */
	public ThemeRange(ThemeRange theme) {
		setHandle(ThemeNative.jni_Clone(InternalHandle.getHandle(theme)), true);
	}

	@Override
	public String toString() {
		return "ThemeRange";
	}
}
