package com.torrerio.mapping;

import com.torrerio.data.Geometry;
import com.torrerio.data.Workspace;

/** Wraps a geometry the engine hands out (a copy the caller owns). */
class GeometryFactory {
	static Geometry createGeometry(long handle, Workspace workspace) {
		// A zero handle means no geometry and gives null; workspace is not used.
		return handle == 0 ? null : Geometry.createInstance(handle, true);
	}

	static Geometry create(long handle, Workspace workspace) {
		return createGeometry(handle, workspace);
	}
}
