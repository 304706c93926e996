/*
 * Receives the number of milliseconds that one paint took.
 */
package com.torrerio.mapping;


public interface PaintProfileListener extends java.util.EventListener {
	void paintCost(int milliseconds);
}
