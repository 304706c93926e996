/*
 * Callback pair for the map being opened and the map being closed.
 */
package com.torrerio.mapping;

public interface MapOperateListener extends java.util.EventListener {
	void mapOpened();
	void mapClosed();
}
