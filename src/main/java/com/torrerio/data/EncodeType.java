package com.torrerio.data;

public enum EncodeType {
	NONE;

	/** The code the engine uses for this constant. */
	public int value() {
		// Codes follow declaration order, so new constants go only at the end.
		return ordinal();
	}
}
