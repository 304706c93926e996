/*
 * A single callback on each map refresh; MapView uses it to reschedule callout placement.
 */
package com.torrerio.mapping;

public interface RefreshListener extends java.util.EventListener {
	void mapRefresh();
}
