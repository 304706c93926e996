package com.torrerio.mapping;

import com.torrerio.data.InternalHandle;

/** Thematic map of type LABEL; the engine keeps its settings. */
public class ThemeLabel extends Theme {
	public ThemeLabel() {
		setHandle(ThemeNative.jni_New(ThemeType.LABEL.value()), true);
	}

	ThemeLabel(long handle, boolean disposable) {
		setHandle(handle, disposable);
	}

	/** A copy with its own engine object. */
	public ThemeLabel(ThemeLabel theme) {
		setHandle(ThemeNative.jni_Clone(InternalHandle.getHandle(theme)), true);
	}

	@Override
	public String toString() {
		return "ThemeLabel";
	}
}
