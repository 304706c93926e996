package com.torrerio.data;

import java.util.ArrayList;

/**
 * A list of points that keeps copies: add stores a copy and getItem returns one, so callers may
 * reuse a Point2D across a loop.
 */
public class Point2Ds {
	private final ArrayList<Point2D> points = new ArrayList<Point2D>();

	public Point2Ds() {
	}

	public Point2Ds(Point2Ds other) {
		for (Point2D p : other.points) {
			points.add(new Point2D(p));
		}
	}

	public int add(Point2D point) {
		// Stores a copy, so later changes to the caller's point do not reach the list.
		points.add(new Point2D(point));
		return points.size() - 1;
	}

	public int getCount() {
		return points.size();
	}

	public Point2D getItem(int index) {
		// A copy: changing it leaves the list as it was.
		return new Point2D(points.get(index));
	}

	public boolean remove(int index) {
		// An out-of-range index gives false instead of an exception.
		if (index < 0 || index >= points.size()) {
			return false;
		}
		points.remove(index);
		return true;
	}

	public void clear() {
		points.clear();
	}

	/** x0, y0, x1, y1, ... as the engine takes them. */
	double[] toArray() {
		double[] xy = new double[points.size() * 2];
		for (int i = 0; i < points.size(); i++) {
			xy[2 * i] = points.get(i).getX();
			xy[2 * i + 1] = points.get(i).getY();
		}
		return xy;
	}

	void setFromArray(double[] xy) {
		// Overwrites the stored points in place and keeps the count; xy needs at least twice as
		// many values as there are points.
		for (int i = 0; i < points.size(); i++) {
			points.get(i).setX(xy[2 * i]);
			points.get(i).setY(xy[2 * i + 1]);
		}
	}
}
