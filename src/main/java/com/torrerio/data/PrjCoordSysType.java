package com.torrerio.data;

public enum PrjCoordSysType {
	PCS_NON_EARTH,
	PCS_EARTH_LONGITUDE_LATITUDE,
	PCS_SPHERE_MERCATOR;

	/** The code the engine uses for this constant. */
	public int value() {
		// Ordinal codes: PCS_NON_EARTH is 0, lon/lat 1, sphere Mercator 2.
		return ordinal();
	}

	static PrjCoordSysType fromValue(int value) {
		return value >= 0 && value < values().length ? values()[value] : null;
	}

	/** The constant with this name, ignoring case. */
	public static PrjCoordSysType parse(Class<PrjCoordSysType> type, String name) {
		for (PrjCoordSysType t : values()) {
			if (t.name().equalsIgnoreCase(name)) {
				return t;
			}
		}
		throw new IllegalArgumentException(name);
	}
}
