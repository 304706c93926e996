/*
 * Callback that takes a 3D flag with 2D and 3D point arrays and returns a boolean result.
 */
package com.torrerio.mapping;

import com.torrerio.data.Point2D;
import com.torrerio.data.Point3D;

public interface PrjCoordSysTranslatorListener extends java.util.EventListener {
	boolean translateCoordSys(boolean threeD, Point2D[] points, Point3D[] points3D);
}
