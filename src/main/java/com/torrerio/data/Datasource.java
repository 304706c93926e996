/*
 * Wraps a native datasource that Datasources opened, keeping its alias for lookup and a single
 * Datasets cache of wrappers.
 */
package com.torrerio.data;

/**
 * An open datasource of a workspace; the workspace owns it.
 */
public class Datasource extends InternalHandle {
	private final Workspace workspace;
	private final String alias;
	private final Datasets datasets;

	Datasource(long handle, Workspace workspace, String alias) {
		setHandle(handle);
		this.workspace = workspace;
		this.alias = alias;
		datasets = new Datasets(this);
	}

	public Datasets getDatasets() {
		liveHandle("getDatasets()");
		return datasets;
	}

	public Workspace getWorkspace() {
		return workspace;
	}

	String getAlias() {
		return alias;
	}

	/**
	 * Datasets are cleared first, so each dataset wrapper counts as disposed before this
	 * datasource's own handle is cleared.
	 */
	void close() {
		datasets.clear();
		clearHandle();
	}
}
