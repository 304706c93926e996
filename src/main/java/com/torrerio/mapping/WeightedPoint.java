package com.torrerio.mapping;

import com.torrerio.data.Point2D;

/** A heat map point: its map position, its weight, and its pixel position from the last projection. */
public class WeightedPoint {
	Point2D mapPoint;
	double intensity;
	int x;
	int y;

	public WeightedPoint(Point2D mapPoint, double intensity) {
		this.mapPoint = mapPoint;
		this.intensity = intensity;
	}
}
