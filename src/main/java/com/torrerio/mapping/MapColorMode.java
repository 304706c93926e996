package com.torrerio.mapping;

/** Colour mode the map is drawn in; the ordinal is the engine's code. */
public enum MapColorMode {
	/**
	 * Reordering the constants changes the codes sent to the engine.
	 */
	DEFAULT, BLACK_WHITE, GRAY, BLACK_WHITE_REVERSE
}
