package com.torrerio.navi;

import android.content.Context;

/** Route guidance of the third kind, driven by the engine. */
public class Navigation3 {
	long handle;
	Context context;
	long controlHandle;

	protected Navigation3() {
	}

	/**
	 * Stores the handles and context as given; no native call is made here.
	 */
	protected static Navigation3 createInstance(long handle, Context context, long controlHandle) {
		Navigation3 navigation = new Navigation3();
		navigation.handle = handle;
		navigation.context = context;
		navigation.controlHandle = controlHandle;
		return navigation;
	}
}
