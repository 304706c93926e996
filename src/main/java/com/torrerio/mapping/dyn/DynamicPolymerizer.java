package com.torrerio.mapping.dyn;

/** A cluster of point elements too close to draw apart, shown with their count. */
public class DynamicPolymerizer extends DynamicElement {
	private int count;

	/**
	 * Package-private, so only code in this package creates clusters and sets their count.
	 */
	DynamicPolymerizer() {
		super(ElementType.POLYMERIZER);
	}

	void setCount(int count) { this.count = count; }
	public String getCountText() { return String.valueOf(count); }
}
