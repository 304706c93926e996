package com.torrerio.onlineservices;

/** Coordinate types of the online services, sent as their int value in the "from"/"to" parameters. */
public enum CoordinateType {
	/**
	 * The services receive these int values, so each value must stay fixed even if the constants
	 * are reordered.
	 */
	NAVINFO_AMAP_LONGITUDE_LATITUDE(0),
	NAVINFO_AMAP_MERCATOR(1);

	private final int value;

	CoordinateType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/** Same as getValue(). */
	public int a() {
		return value;
	}
}
