package com.torrerio.mapping;

/** Kinds of thematic map; value() is the engine's code. */
public enum ThemeType {
	/**
	 * Codes are not consecutive, so pass value() and never ordinal().
	 */
	UNIQUE(1), RANGE(2), GRADUATEDSYMBOL(3), DOTDENSITY(4), LABEL(7), GRIDUNIQUE(11), GRIDRANGE(12);

	private final int value;

	ThemeType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
