package com.torrerio.data;

import com.torrerio.data.vectorcache.OnlineTileServer;

import java.util.ArrayList;

/**
 * The datasources open in a workspace, found by alias.
 */
public class Datasources {
	private final Workspace workspace;
	private final ArrayList<Datasource> datasources = new ArrayList<Datasource>();

	Datasources(Workspace workspace) {
		this.workspace = workspace;
	}

	/** The open datasource with this alias (any case), or null. */
	public Datasource get(String alias) {
		for (Datasource datasource : datasources) {
			// Aliases are compared ignoring case, so "World" and "world" clash.
			if (datasource.getAlias().equalsIgnoreCase(alias)) {
				return datasource;
			}
		}
		return null;
	}

	/** Opens a datasource; null when it cannot be opened or the alias is taken. */
	public Datasource open(DatasourceConnectionInfo info) {
		String alias = info.getAlias();
		// Checked before the native open, so a clashing alias returns null without reaching the
		// engine.
		if (get(alias) != null) {
			return null;
		}
		long handle = DatasourcesNative.jni_Open(workspace.liveHandle("open(DatasourceConnectionInfo info)"),
				info.getEngineType().value(), info.getServer(), alias, info.getDriver());
		// Kept under the resolved alias, which may be the file name rather than the alias set on
		// info.
		return add(handle, alias);
	}

	/** Creates a new datasource and opens it; null on failure. */
	public Datasource create(DatasourceConnectionInfo info) {
		String alias = info.getAlias();
		if (get(alias) != null) {
			return null;
		}
		long handle = DatasourcesNative.jni_Create(workspace.liveHandle("create(DatasourceConnectionInfo info)"),
				info.getEngineType().value(), info.getServer(), alias);
		return add(handle, alias);
	}

	/** The tile server of an online vector-tile datasource; the file datasources have none. */
	public OnlineTileServer getTileServer() {
		return null;
	}

	/** The vector-tile kind ("gl" or "mvt") of an online datasource; "" when there is none. */
	public String getIsmvt() {
		return "";
	}

	private Datasource add(long handle, String alias) {
		if (handle == 0) {
			return null;
		}
		Datasource datasource = new Datasource(handle, workspace, alias);
		// Only nonzero handles are kept, so the list never holds a failed open.
		datasources.add(datasource);
		return datasource;
	}

	java.util.List<Datasource> list() {
		// Returns the live list; changing it changes the workspace's datasources.
		return datasources;
	}

	void clear() {
		// Each datasource clears its dataset wrappers before the list is emptied.
		for (Datasource datasource : datasources) {
			datasource.close();
		}
		datasources.clear();
	}
}
