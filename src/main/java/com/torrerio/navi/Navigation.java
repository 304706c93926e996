/*
 * Wraps an engine navigation handle: createInstance stores it with the context, and each public
 * method passes it to its NavigationNative call.
 */
package com.torrerio.navi;

import android.content.Context;

import com.torrerio.data.GeoStyle;
import com.torrerio.data.InternalHandle;

/** Route guidance on a map control, driven by the engine's navigation object. */
public class Navigation {
	long handle;
	Context context;

	protected Navigation() {
	}

	/**
	 * Nothing checks the handle here; it is stored as given.
	 */
	protected static Navigation createInstance(long handle, Context context) {
		Navigation navigation = new Navigation();
		navigation.handle = handle;
		navigation.context = context;
		return navigation;
	}

	public void setViewSize(int width, int height) {
		NavigationNative.jni_SetViewSize(handle, width, height);
	}

	public void setRouteStyle(GeoStyle style) {
		// The style is passed as its own engine handle, obtained through InternalHandle.
		NavigationNative.jni_SetRouteStyle(handle, InternalHandle.getHandle(style));
	}

	public void cleanPath() {
		NavigationNative.jni_CleanPath(handle);
	}

	public void stopGuide() {
		NavigationNative.jni_StopGuide(handle);
	}
}
