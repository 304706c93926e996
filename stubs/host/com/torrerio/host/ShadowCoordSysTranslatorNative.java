// Stands in for the native GIS engine behind the CoordSysTranslatorNative bridge (a Robolectric shadow).
package com.torrerio.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the native GIS engine's coordinate transforms. */
@Implements(className = "com.torrerio.data.CoordSysTranslatorNative", isInAndroidSdk = false)
public class ShadowCoordSysTranslatorNative {

	@Implementation
	protected static boolean jni_Forward(double[] xy, long prjHandle) {
		ShadowPrjCoordSysNative.Prj prj = Handles.get(prjHandle, ShadowPrjCoordSysNative.Prj.class);
		return prj != null && ShadowPrjCoordSysNative.fromLonLat(prj.type, xy);
	}

	@Implementation
	protected static boolean jni_Inverse(double[] xy, long prjHandle) {
		ShadowPrjCoordSysNative.Prj prj = Handles.get(prjHandle, ShadowPrjCoordSysNative.Prj.class);
		return prj != null && ShadowPrjCoordSysNative.toLonLat(prj.type, xy);
	}

	/** Through lon/lat: source to lon/lat, lon/lat to target; the same system leaves it as it is. */
	@Implementation
	protected static boolean jni_Convert(long geometryHandle, long srcPrjHandle, long desPrjHandle,
			long parameterHandle, int method) {
		Geo geo = Handles.get(geometryHandle, Geo.class);
		ShadowPrjCoordSysNative.Prj src = Handles.get(srcPrjHandle, ShadowPrjCoordSysNative.Prj.class);
		ShadowPrjCoordSysNative.Prj des = Handles.get(desPrjHandle, ShadowPrjCoordSysNative.Prj.class);
		if (geo == null || src == null || des == null) {
			return false;
		}
		if (src.type == des.type) {
			return true;
		}
		java.util.List<double[]> converted = new java.util.ArrayList<double[]>();
		for (double[] part : geo.parts) {
			double[] xy = part.clone();
			if (!ShadowPrjCoordSysNative.toLonLat(src.type, xy) || !ShadowPrjCoordSysNative.fromLonLat(des.type, xy)) {
				return false;
			}
			converted.add(xy);
		}
		geo.parts.clear();
		geo.parts.addAll(converted);
		return true;
	}
}
