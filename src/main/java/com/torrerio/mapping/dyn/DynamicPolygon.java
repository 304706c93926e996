package com.torrerio.mapping.dyn;

/** A polygon of its points, part by part: filled with the back colour, outlined with the line colour. */
public class DynamicPolygon extends DynamicElement {
	public DynamicPolygon() {
		// Fixes the element type to POLYGON; the style's back colour fills it.
		super(ElementType.POLYGON);
	}
}
