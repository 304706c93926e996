package com.torrerio.mapping.collector;

import com.torrerio.data.Geometry;

/** Wraps the geometry the engine is collecting; the engine keeps it, so the wrapper does not own it. */
class GeometryHandles {
	static Geometry fromHandle(long handle) {
		return Geometry.createInstance(handle, false);
	}
}
