package com.torrerio.data;

public enum GeometryType {
	GEOPOINT,
	GEOLINE,
	GEOREGION,
	GEOTEXT,
	GEOPOINT3D,
	GEOLINE3D,
	GEOREGION3D;

	/** The code the engine uses for this constant. */
	public int value() {
		// Codes are ordinals, so reordering or inserting constants changes what the engine
		// receives.
		return ordinal();
	}

	static GeometryType fromValue(int value) {
		return value >= 0 && value < values().length ? values()[value] : null;
	}
}
