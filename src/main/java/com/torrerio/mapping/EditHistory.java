package com.torrerio.mapping;

import com.torrerio.data.InternalHandle;

/** The undo/redo history of edits in a map control, kept by the engine. */
public class EditHistory extends InternalHandle {
	private MapControl mapControl;
	private int lastStep;

	/**
	 * Wraps the engine handle; no control is set until setMapControl.
	 */
	EditHistory(long handle) {
		setHandle(handle);
	}

	void setMapControl(MapControl control) {
		mapControl = control;
	}

	/** After an undo or redo the edited data changed, so the map is drawn again. */
	void afterUndoCallBack(MapControl2 control, int step) {
		lastStep = step;
		control.getMap().refresh();
	}

	/**
	 * As with undo, the data changed, so the map is drawn again.
	 */
	void afterRedoCallBack(MapControl2 control, int step) {
		lastStep = step;
		control.getMap().refresh();
	}

	/**
	 * The callbacks take their control as an argument, so clearing mapControl here does not stop
	 * them.
	 */
	public void dispose() {
		mapControl = null;
		clearHandle();
	}
}
