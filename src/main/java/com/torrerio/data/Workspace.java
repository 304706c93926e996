/*
 * Owns a native workspace and the Datasources and Maps views built over it, which are created once
 * and reached only while the workspace is live. It also keeps the map-save listeners, without
 * duplicates or null. dispose deletes the native workspace and then empties the list of
 * datasources.
 */
package com.torrerio.data;

import java.util.ArrayList;

/**
 * The root of a session's data: its datasources and its maps.
 */
public class Workspace extends InternalHandleDisposable {
	private final Datasources datasources;
	private final Maps maps;
	private final ArrayList<MapSaveListener> mapSaveListeners = new ArrayList<MapSaveListener>();

	public Workspace() {
		setHandle(WorkspaceNative.jni_New(), true);
		datasources = new Datasources(this);
		maps = new Maps(this);
	}

	public Datasources getDatasources() {
		// Checks the handle first, so asking a disposed workspace for its datasources throws.
		liveHandle("getDatasources()");
		return datasources;
	}

	public Maps getMaps() {
		liveHandle("getMaps()");
		return maps;
	}

	public void addMapSaveListener(MapSaveListener listener) {
		// Null is ignored and a listener already present is not added again, so it is asked only
		// once per save.
		if (listener != null && !mapSaveListeners.contains(listener)) {
			mapSaveListeners.add(listener);
		}
	}

	public void removeMapSaveListener(MapSaveListener listener) {
		mapSaveListeners.remove(listener);
	}

	@Override
	public void dispose() {
		// A workspace that does not own its native object keeps its handle and its datasources on
		// dispose.
		if (!getIsDisposable()) {
			return;
		}
		if (getHandle() != 0) {
			WorkspaceNative.jni_Delete(getHandle());
		}
		datasources.clear();
		clearHandle();
	}
}
