package com.torrerio.data;

/**
 * Asked by the workspace for a map's XML when the workspace saves.
 */
public interface MapSaveListener {
	/**
	 * Workspace keeps a listener until it is removed; adding the same listener twice keeps it
	 * once.
	 */
	String saveMap();
}
