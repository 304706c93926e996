package com.torrerio.mapping.dyn;

/** Where a symbol or name sits relative to its anchor point. */
public enum DynamicAlignment {
	LEFT_TOP, TOP, RIGHT_TOP, LEFT, RIGHT, LEFT_BOTTOM, BOTTOM, RIGHT_BOTTOM, CENTER
}
