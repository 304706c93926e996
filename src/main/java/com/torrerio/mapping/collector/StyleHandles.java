package com.torrerio.mapping.collector;

import com.torrerio.data.GeoStyle;

/** Wraps the collector's style, which the engine keeps. */
class StyleHandles {
	static GeoStyle fromHandle(long handle) {
		return new GeoStyle(handle, false);
	}
}
