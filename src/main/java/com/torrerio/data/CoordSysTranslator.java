package com.torrerio.data;

/**
 * Transforms points and geometries between coordinate systems.
 */
public class CoordSysTranslator {
	private CoordSysTranslator() {
	}

	/** Lon/lat points to the coordinate system, in place. */
	public static boolean forward(Point2Ds points, PrjCoordSys prjCoordSys) {
		// Points are flattened to x0, y0, x1, y1, ... and written back only on success, so a
		// failed transform leaves them unchanged.
		double[] xy = points.toArray();
		if (!CoordSysTranslatorNative.jni_Forward(xy, checked(prjCoordSys, "prjCoordSys"))) {
			return false;
		}
		points.setFromArray(xy);
		return true;
	}

	/** Points of the coordinate system to lon/lat, in place. */
	public static boolean inverse(Point2Ds points, PrjCoordSys prjCoordSys) {
		double[] xy = points.toArray();
		if (!CoordSysTranslatorNative.jni_Inverse(xy, checked(prjCoordSys, "prjCoordSys"))) {
			return false;
		}
		points.setFromArray(xy);
		return true;
	}

	/** Transforms the geometry in place. */
	public static boolean convert(Geometry geometry, PrjCoordSys srcPrjCoordSys, PrjCoordSys desPrjCoordSys,
			CoordSysTransParameter parameter, CoordSysTransMethod method) {
		// Only parameter skips the disposed check; its handle goes through as it is.
		return CoordSysTranslatorNative.jni_Convert(checked(geometry, "geometry"),
				checked(srcPrjCoordSys, "srcPrjCoordSys"), checked(desPrjCoordSys, "desPrjCoordSys"),
				InternalHandle.getHandle(parameter), method.value());
	}

	/**
	 * Throws IllegalArgumentException for a 0 handle; name fills in the resource message.
	 */
	private static long checked(InternalHandle obj, String name) {
		long h = InternalHandle.getHandle(obj);
		if (h == 0) {
			throw new IllegalArgumentException(
					InternalResource.loadString(name, "Global_ArgumentObjectHasBeenDisposed", "data_resources"));
		}
		return h;
	}
}
