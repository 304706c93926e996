package com.torrerio.mapping.dyn;

/** A line through its points, part by part. */
public class DynamicLine extends DynamicElement {
	public DynamicLine() {
		// Fixes the element type to LINE; callers cannot choose another.
		super(ElementType.LINE);
	}
}
