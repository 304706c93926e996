package com.torrerio.mapping.dyn;

/** A circle around its point with a radius in map units. */
public class DynamicCircle extends DynamicElement {
	private double radius;

	public DynamicCircle() {
		super(ElementType.CIRCLE);
	}

	public double getRadius() { return radius; }
	public void setRadius(double radius) { this.radius = radius; }
}
