/*
 * Callback before the map draws, given the zoom and integer extent bounds.
 */
package com.torrerio.mapping;


public interface BeforMapDrawListener extends java.util.EventListener {
	void beforMapDrawCallback(int zoom, int minX, int maxX, int minY, int maxY);
}
