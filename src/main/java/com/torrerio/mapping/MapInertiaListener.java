/*
 * Callback pair that announces when inertial motion of the map starts and when it finishes.
 */
package com.torrerio.mapping;


public interface MapInertiaListener extends java.util.EventListener {
	void inertiaStart();
	void inertiaFinish();
}
