/*
 * A single callback that a listener receives once the map has loaded.
 */
package com.torrerio.mapping;

public interface MapLoadedListener extends java.util.EventListener {
	void onMapLoaded();
}
