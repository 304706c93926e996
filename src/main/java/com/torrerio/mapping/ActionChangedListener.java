/*
 * Receives the previous and the new touch action when the action changes.
 */
package com.torrerio.mapping;


public interface ActionChangedListener extends java.util.EventListener {
	void actionChanged(Action oldAction, Action newAction);
}
