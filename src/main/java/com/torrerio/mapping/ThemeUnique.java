package com.torrerio.mapping;

import com.torrerio.data.InternalHandle;

/** Thematic map of type UNIQUE; the engine keeps its settings. */
public class ThemeUnique extends Theme {
	public ThemeUnique() {
		setHandle(ThemeNative.jni_New(ThemeType.UNIQUE.value()), true);
	}

	ThemeUnique(long handle, boolean disposable) {
		setHandle(handle, disposable);
	}

	/** A copy with its own engine object. */
	public ThemeUnique(ThemeUnique theme) {
		setHandle(ThemeNative.jni_Clone(InternalHandle.getHandle(theme)), true);
	}

	@Override
	public String toString() {
		return "ThemeUnique";
	}
}
