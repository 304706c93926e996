package com.torrerio.data;

public enum DatasetType {
	TABULAR,
	POINT,
	LINE,
	REGION,
	TEXT,
	CAD,
	NETWORK,
	POINT3D,
	LINE3D,
	REGION3D,
	IMAGE,
	GRID,
	VECTORCACHE;

	/** The code the engine uses for this constant. */
	public int value() {
		return ordinal();
	}

	static DatasetType fromValue(int value) {
		// Codes outside the declared constants give null.
		return value >= 0 && value < values().length ? values()[value] : null;
	}
}
