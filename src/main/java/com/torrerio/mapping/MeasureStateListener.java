/*
 * A single query that asks the listener whether the measured shape intersects itself.
 */
package com.torrerio.mapping;


public interface MeasureStateListener extends java.util.EventListener {
	boolean isSelfIntersect();
}
