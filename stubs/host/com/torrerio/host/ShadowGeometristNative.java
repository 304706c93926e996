// Stands in for the native GIS engine behind the GeometristNative bridge (a Robolectric shadow).
package com.torrerio.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the native GIS engine's geometry analysis. */
@Implements(className = "com.torrerio.data.GeometristNative", isInAndroidSdk = false)
public class ShadowGeometristNative {

	@Implementation
	protected static boolean jni_HasIntersection(long geometryHandle1, long geometryHandle2) {
		Geo region = Handles.get(geometryHandle1, Geo.class);
		Geo other = Handles.get(geometryHandle2, Geo.class);
		return region != null && other != null && Geo.intersects(region, other);
	}

	/** Great-circle length (haversine) on the sphere of the system's axis; 0 for a non-earth system. */
	@Implementation
	protected static double jni_ComputeGeodesicLength(long lineHandle, long prjHandle) {
		Geo line = Handles.get(lineHandle, Geo.class);
		ShadowPrjCoordSysNative.Prj prj = Handles.get(prjHandle, ShadowPrjCoordSysNative.Prj.class);
		if (line == null || prj == null) {
			return 0;
		}
		double length = 0;
		for (double[] part : line.parts) {
			double[] ll = part.clone();
			if (!ShadowPrjCoordSysNative.toLonLat(prj.type, ll)) {
				return 0;
			}
			for (int i = 2; i + 1 < ll.length; i += 2) {
				length += haversine(ll[i - 2], ll[i - 1], ll[i], ll[i + 1]);
			}
		}
		return length;
	}

	private static double haversine(double lon1, double lat1, double lon2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * ShadowPrjCoordSysNative.AXIS * Math.asin(Math.sqrt(a));
	}
}
