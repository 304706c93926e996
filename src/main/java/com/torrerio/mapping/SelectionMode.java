package com.torrerio.mapping;

/** How a selection rectangle picks geometries; the ordinal is the engine's code. */
public enum SelectionMode {
	/**
	 * Reordering these constants changes the codes the engine receives.
	 */
	CONTAIN_INNER_POINT, INTERSECT, CONTAIN_CENTROID, CONTAIN_OBJECT
}
