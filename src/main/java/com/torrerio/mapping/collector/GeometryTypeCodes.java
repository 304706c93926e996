/*
 * Turns a GeometryType into its integer code through value().
 */
package com.torrerio.mapping.collector;

import com.torrerio.data.GeometryType;

class GeometryTypeCodes {
	static int toCode(GeometryType type) {
		return type.value();
	}
}
