package com.torrerio.mapping.dyn;

import com.torrerio.data.Rectangle2D;
import com.torrerio.mapping.Map;

/** Reaches the package-level members of Map that the dynamic views need. */
class InternalMap {
	static boolean isMapOpened(Map map) {
		return Map.isMapOpen(map);
	}

	static boolean isValid(Map map) {
		// A map counts as valid only while its native handle is nonzero.
		return map != null && com.torrerio.data.InternalHandle.getHandle(map) != 0;
	}

	static void setDynPaintBounds(Map map, Rectangle2D bounds) {
		Map.setCacheBounds(map, bounds);
	}
}
