package com.torrerio.data;

public enum EngineType {
	UDB,
	Rest;

	/** The code the engine uses for this constant. */
	public int value() {
		// Codes follow declaration order, so new constants go only at the end.
		return ordinal();
	}
}
