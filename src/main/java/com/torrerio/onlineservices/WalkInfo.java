package com.torrerio.onlineservices;

import com.torrerio.data.Point2Ds;

/** One walking leg of a transfer solution: distance and its line (id, node count per part, points, geometry type). */
public class WalkInfo {
	private double walkDistance;
	private int id;
	/**
	 * Splits points in order: {3, 2} means points 0 to 2 form the first part and points 3 to 4 the
	 * second.
	 */
	private int[] partsNodeCount;
	private Point2Ds points;
	/**
	 * geometryType is a plain String, not an enum.
	 */
	private String geometryType;

	public double getWalkDistance() { return walkDistance; }
	void setWalkDistance(double walkDistance) { this.walkDistance = walkDistance; }
	public int getId() { return id; }
	void setId(int id) { this.id = id; }
	public int[] getPartsNodeCount() { return partsNodeCount; }
	void setPartsNodeCount(int[] partsNodeCount) { this.partsNodeCount = partsNodeCount; }
	public Point2Ds getPoints() { return points; }
	void setPoints(Point2Ds points) { this.points = points; }
	public String getGeometryType() { return geometryType; }
	void setGeometryType(String geometryType) { this.geometryType = geometryType; }
}
