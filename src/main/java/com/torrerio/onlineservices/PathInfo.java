package com.torrerio.onlineservices;

import com.torrerio.data.Point2D;

/** One junction of a route: its location, the turn to take there, the length and name of the road. */
public class PathInfo {
	private Point2D corressLocation;
	/**
	 * nextDirection stays a raw int code, not an enum.
	 */
	private int nextDirection;
	/**
	 * length is a double. Setters are package-private, so callers cannot change a junction.
	 */
	private double length;
	private String roadName;

	public Point2D getCorressLocation() { return corressLocation; }
	void setCorressLocation(Point2D corressLocation) { this.corressLocation = corressLocation; }
	public int getNextDirection() { return nextDirection; }
	void setNextDirection(int nextDirection) { this.nextDirection = nextDirection; }
	public double getLength() { return length; }
	void setLength(double length) { this.length = length; }
	public String getRoadName() { return roadName; }
	void setRoadName(String roadName) { this.roadName = roadName; }
}
