/*
 * Passes a region to its own dispose, for callers in this package.
 */
package com.torrerio.mapping;

import com.torrerio.data.GeoRegion;

class GeometryDisposer {
	static void dispose(GeoRegion region) {
		region.dispose();
	}
}
