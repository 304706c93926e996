// Stands in for the native GIS engine behind the NavigationNative bridge (a Robolectric shadow).
package com.torrerio.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the native GIS engine's navigation objects: view size and route style; there is never a route. */
@Implements(className = "com.torrerio.navi.NavigationNative", isInAndroidSdk = false)
public class ShadowNavigationNative {
	public static final class Nav {
		public final long control;
		public int width, height;
		public ShadowGeoStyleNative.Style routeStyle;

		Nav(long control) {
			this.control = control;
		}
	}

	@Implementation
	protected static void jni_SetViewSize(long handle, int width, int height) {
		Handles.get(handle, Nav.class).width = width;
		Handles.get(handle, Nav.class).height = height;
	}

	@Implementation
	protected static void jni_SetRouteStyle(long handle, long style) {
		ShadowGeoStyleNative.Style s = Handles.get(style, ShadowGeoStyleNative.Style.class);
		Handles.get(handle, Nav.class).routeStyle = s == null ? null : s.copy();
	}

	@Implementation
	protected static void jni_CleanPath(long handle) {
	}

	@Implementation
	protected static void jni_StopGuide(long handle) {
	}
}
