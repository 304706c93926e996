package com.torrerio.mapping;

import com.torrerio.data.InternalHandle;

/** Thematic map of type GRIDRANGE; the engine keeps its settings. */
public class ThemeGridRange extends Theme {
	public ThemeGridRange() {
		setHandle(ThemeNative.jni_New(ThemeType.GRIDRANGE.value()), true);
	}

	ThemeGridRange(long handle, boolean disposable) {
		setHandle(handle, disposable);
	}

	/** A copy with its own engine object. */
	public ThemeGridRange(ThemeGridRange theme) {
		setHandle(ThemeNative.jni_Clone(InternalHandle.getHandle(theme)), true);
	}

	@Override
	public String toString() {
		return "ThemeGridRange";
	}
}
