package com.torrerio.mapping;

/** Which point of a callout sits on its map location: BOTTOM puts the middle of its bottom edge there. */
public enum CalloutAlignment {
	/**
	 * CENTER, the default of a CallOut, puts its middle on the location.
	 */
	LEFT_TOP, TOP, RIGHT_TOP, LEFT, RIGHT, LEFT_BOTTOM, BOTTOM, RIGHT_BOTTOM, CENTER
}
