package com.torrerio.mapping;

import com.torrerio.data.Point2D;

/** A geometry the edited point snapped to, with the snap kind and the points involved. */
public class SnappedElement {
	private final Layer layer;
	private final int geometryID;
	private final SnapMode snapMode;
	private final Point2D[] points;

	SnappedElement(Layer layer, int geometryID, SnapMode snapMode, Point2D[] points) {
		this.layer = layer;
		this.geometryID = geometryID;
		this.snapMode = snapMode;
		this.points = points;
	}

	public Layer getLayer() {
		return layer;
	}

	public int getGeometryID() {
		return geometryID;
	}

	public SnapMode getSnapMode() {
		return snapMode;
	}

	public Point2D[] getSnappedPoints() {
		return points;
	}
}
