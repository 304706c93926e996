// Stands in for the native GIS engine behind the CoordSysTransParameterNative bridge (a Robolectric shadow).
package com.torrerio.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native GIS engine's datum transformation parameters. The stand-in has one
 * datum, so a parameter set holds nothing but its handle.
 */
@Implements(className = "com.torrerio.data.CoordSysTransParameterNative", isInAndroidSdk = false)
public class ShadowCoordSysTransParameterNative {

	@Implementation
	protected static long jni_New() {
		return Handles.put(new double[7]);
	}

	@Implementation
	protected static void jni_Delete(long handle) {
		Handles.remove(handle);
	}
}
