package com.torrerio.mapping;

/** Kinds of snapping while editing; value() is the engine's bit code. */
public enum SnapMode {
	/**
	 * Each value is its own bit, so modes combine with OR: POINT_ON_ENDPOINT | POINT_ON_LINE = 5.
	 */
	POINT_ON_ENDPOINT(1), POINT_ON_POINT(2), POINT_ON_LINE(4), POINT_ON_MIDPOINT(8), POINT_ON_EXTENSION(16),
	LINE_WITH_FIXED_ANGLE(32), LINE_WITH_FIXED_LENGTH(64), LINE_WITH_HORIZONTAL(128), LINE_WITH_PARALLEL(256),
	LINE_WITH_PERPENDICULAR(512), LINE_WITH_VERTICAL(1024), POINT_WITH_FIXED_LENGTH(2048), POINT_ON_VERTEX(4096),
	POINT_ON_INTERSECTION(8192);

	private final int value;

	SnapMode(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
