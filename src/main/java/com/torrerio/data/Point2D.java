/*
 * Holds a changeable pair of double map coordinates. The copy constructor copies both values, so a
 * later setX or setY on either point leaves the other as it was.
 */
package com.torrerio.data;

/**
 * A point in map units.
 */
public class Point2D {
	private double x;
	private double y;

	public Point2D() {
	}

	public Point2D(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public Point2D(Point2D point) {
		this(point.x, point.y);
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}
}
