/*
 * Receives a measured length, area or angle, each with a Point from the data package.
 */
package com.torrerio.mapping;

import com.torrerio.data.Point;

public interface MeasureListener extends java.util.EventListener {
	void lengthMeasured(double length, Point point);
	void areaMeasured(double area, Point point);
	void angleMeasured(double angle, Point point);
}
