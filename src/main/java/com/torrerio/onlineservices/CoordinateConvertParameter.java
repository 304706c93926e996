/*
 * Mutable request holder: four get/set pairs with no checks, each field null until set.
 */
package com.torrerio.onlineservices;

import com.torrerio.data.Point2Ds;

/** Parameters of a coordinate conversion: service key, source and destination coordinate types, points. */
public class CoordinateConvertParameter {
	private String key;
	/**
	 * The source and destination types are set independently, and nothing here stops them from
	 * being equal.
	 */
	private CoordinateType srcCoordinateType;
	private CoordinateType destCoordinateType;
	/**
	 * setPoint2Ds keeps the reference passed in, so later changes to that Point2Ds show up here.
	 */
	private Point2Ds point2Ds;

	public String getKey() { return key; }
	public void setKey(String key) { this.key = key; }
	public CoordinateType getSrcCoordinateType() { return srcCoordinateType; }
	public void setSrcCoordinateType(CoordinateType srcCoordinateType) { this.srcCoordinateType = srcCoordinateType; }
	public CoordinateType getDestCoordinateType() { return destCoordinateType; }
	public void setDestCoordinateType(CoordinateType destCoordinateType) { this.destCoordinateType = destCoordinateType; }
	public Point2Ds getPoint2Ds() { return point2Ds; }
	public void setPoint2Ds(Point2Ds point2Ds) { this.point2Ds = point2Ds; }
}
