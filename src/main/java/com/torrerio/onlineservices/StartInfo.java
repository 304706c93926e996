package com.torrerio.onlineservices;

import com.torrerio.data.Point2D;

/** Name, walking distance and location of the start of a transfer solution. */
public class StartInfo {
	private String name;
	/**
	 * walkDistance is a double. All fields are null or 0 until the package sets them.
	 */
	private double walkDistance;
	private Point2D location;

	public String getName() { return name; }
	void setName(String name) { this.name = name; }
	public double getWalkDistance() { return walkDistance; }
	void setWalkDistance(double walkDistance) { this.walkDistance = walkDistance; }
	public Point2D getLocation() { return location; }
	void setLocation(Point2D location) { this.location = location; }
}
