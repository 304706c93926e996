package com.torrerio.mapping;

import com.torrerio.data.Dataset;
import com.torrerio.data.Workspace;

/** The wrapper the workspace's datasource already holds for a dataset handle. */
class DatasetHandles {
	/**
	 * Makes no wrapper of its own; the workspace's existing one is returned.
	 */
	static Dataset createInstance(Workspace workspace, long handle) {
		return Dataset.createInstance(workspace, handle);
	}
}
