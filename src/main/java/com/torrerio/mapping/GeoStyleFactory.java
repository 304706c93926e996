package com.torrerio.mapping;

import com.torrerio.data.GeoStyle;

/** Wraps a style the engine owns (the map's background, a layer's style). */
class GeoStyleFactory {
	static GeoStyle createInstance(long handle) {
		// Passes false, where GeometryFactory passes true for copies the caller owns.
		return new GeoStyle(handle, false);
	}
}
