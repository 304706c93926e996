/*
 * Offers NONE as the only spatial query mode.
 */
package com.torrerio.data;

public enum SpatialQueryMode {
	NONE
}
