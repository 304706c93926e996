/*
 * Holds an engine navigation handle, a context and a control handle; setRouteStyle uses the same
 * native call as Navigation.
 */
package com.torrerio.navi;

import android.content.Context;

import com.torrerio.data.GeoStyle;
import com.torrerio.data.InternalHandle;

/** Route guidance of the second kind (industry navigation), driven by the engine. */
public class Navigation2 {
	long handle;
	Context context;
	long controlHandle;

	protected Navigation2() {
	}

	/**
	 * The only place in this class where the three fields are set.
	 */
	protected static Navigation2 createInstance(long handle, Context context, long controlHandle) {
		Navigation2 navigation = new Navigation2();
		navigation.handle = handle;
		navigation.context = context;
		navigation.controlHandle = controlHandle;
		return navigation;
	}

	public void setRouteStyle(GeoStyle style) {
		NavigationNative.jni_SetRouteStyle(handle, InternalHandle.getHandle(style));
	}
}
