/*
 * Told when the screen turns to landscape or to portrait.
 */
package com.torrerio.mapping;


public interface ConfigurationChangedListener extends java.util.EventListener {
	void toHorizontalScreen();
	void toVerticalScreen();
}
