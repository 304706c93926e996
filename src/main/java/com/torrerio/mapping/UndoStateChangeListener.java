/*
 * Reports whether undo and redo are currently available.
 */
package com.torrerio.mapping;


public interface UndoStateChangeListener extends java.util.EventListener {
	void undoStateChange(boolean canUndo, boolean canRedo);
}
