package com.torrerio.data;

public enum CoordSysTransMethod {
	MTH_POSITION_VECTOR;

	/** The code the engine uses for this constant. */
	public int value() {
		// Codes follow declaration order, so new constants go only at the end.
		return ordinal();
	}
}
