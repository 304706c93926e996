// Stands in for the native GIS engine behind the PrjCoordSysNative bridge (a Robolectric shadow).
package com.torrerio.host;

import com.torrerio.data.PrjCoordSysType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native GIS engine's coordinate systems (state: Prj): lon/lat and spherical
 * Mercator on a sphere of radius AXIS, and non-earth planes. Holds the projection math.
 */
@Implements(className = "com.torrerio.data.PrjCoordSysNative", isInAndroidSdk = false)
public class ShadowPrjCoordSysNative {
	public static final double AXIS = 6378137;

	/** type is a PrjCoordSysType code. */
	public static final class Prj {
		public int type;

		Prj(int type) {
			this.type = type;
		}
	}

	@Implementation
	protected static long jni_New(int type) {
		return Handles.put(new Prj(type));
	}

	@Implementation
	protected static void jni_Delete(long handle) {
		Handles.remove(handle);
	}

	@Implementation
	protected static int jni_GetType(long handle) {
		return Handles.get(handle, Prj.class).type;
	}

	@Implementation
	protected static void jni_SetType(long handle, int type) {
		Handles.get(handle, Prj.class).type = type;
	}

	@Implementation
	protected static double jni_GetAxis(long handle) {
		return Handles.get(handle, Prj.class) == null ? 0 : AXIS;
	}

	/** Points (x0, y0, ...) of a system to lon/lat degrees, in place; false for a non-earth system. */
	public static boolean toLonLat(int type, double[] xy) {
		if (type == PrjCoordSysType.PCS_SPHERE_MERCATOR.value()) {
			for (int i = 0; i + 1 < xy.length; i += 2) {
				xy[i] = Math.toDegrees(xy[i] / AXIS);
				xy[i + 1] = Math.toDegrees(2 * Math.atan(Math.exp(xy[i + 1] / AXIS)) - Math.PI / 2);
			}
			return true;
		}
		return type == PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE.value();
	}

	/** Lon/lat degrees to a system, in place; false for a non-earth system. */
	public static boolean fromLonLat(int type, double[] xy) {
		if (type == PrjCoordSysType.PCS_SPHERE_MERCATOR.value()) {
			for (int i = 0; i + 1 < xy.length; i += 2) {
				xy[i] = AXIS * Math.toRadians(xy[i]);
				xy[i + 1] = AXIS * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(xy[i + 1]) / 2));
			}
			return true;
		}
		return type == PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE.value();
	}
}
