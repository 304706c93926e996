/*
 * Static, stateless point-in-polygon and distance tests on lists of screen-pixel Points.
 */
package com.torrerio.mapping.dyn;

import com.torrerio.data.Point;

import java.util.ArrayList;

/** Pixel-space geometry for hit testing dynamic elements. */
class GeoCalculator {
	/** Even-odd ray test. */
	static boolean isInPolygon(ArrayList<Point> polygon, Point p) {
		boolean inside = false;
		int n = polygon.size();
		for (int i = 0, j = n - 1; i < n; j = i++) {
			Point a = polygon.get(i);
			Point b = polygon.get(j);
			// Only edges that straddle p's horizontal line count, which skips horizontal edges and
			// so never divides by zero.
			if ((a.getY() > p.getY()) != (b.getY() > p.getY())
					&& p.getX() < (double) (b.getX() - a.getX()) * (p.getY() - a.getY()) / (b.getY() - a.getY()) + a.getX()) {
				inside = !inside;
			}
		}
		return inside;
	}

	static double distance(Point a, Point b) {
		return Math.hypot(a.getX() - b.getX(), a.getY() - b.getY());
	}

	/** Shortest distance from p to the polyline. */
	static double distanceToLine(ArrayList<Point> line, Point p) {
		// An empty line gives Double.MAX_VALUE, and a single point gives its plain distance.
		double best = line.isEmpty() ? Double.MAX_VALUE : distance(line.get(0), p);
		for (int i = 1; i < line.size(); i++) {
			Point a = line.get(i - 1);
			Point b = line.get(i);
			double dx = b.getX() - a.getX();
			double dy = b.getY() - a.getY();
			double len2 = dx * dx + dy * dy;
			// Projects p onto the segment and clamps to 0..1: with a=(0,0), b=(10,0) and p=(15,3),
			// t=1 and the distance is hypot(5,3).
			double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((p.getX() - a.getX()) * dx + (p.getY() - a.getY()) * dy) / len2));
			best = Math.min(best, Math.hypot(a.getX() + t * dx - p.getX(), a.getY() + t * dy - p.getY()));
		}
		return best;
	}
}
