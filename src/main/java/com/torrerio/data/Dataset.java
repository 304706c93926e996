package com.torrerio.data;

/**
 * A dataset of a datasource; the datasource owns it.
 */
public abstract class Dataset extends InternalHandle {
	/**
	 * Fixed at construction so getDatasource needs no native call.
	 */
	private final Datasource datasource;

	Dataset(long handle, Datasource datasource) {
		setHandle(handle);
		this.datasource = datasource;
	}

	/**
	 * The wrapper of a native dataset of one of the workspace's open datasources, or null.
	 */
	public static Dataset createInstance(Workspace workspace, long handle) {
		if (handle == 0) {
			return null;
		}
		// Matches the native datasource to a wrapper by handle; a datasource not in this
		// workspace's list yields null.
		long datasourceHandle = DatasetNative.jni_GetDatasource(handle);
		for (Datasource datasource : workspace.getDatasources().list()) {
			if (datasource.getHandle() == datasourceHandle) {
				return createInstance(handle, datasource);
			}
		}
		return null;
	}

	/** The wrapper of a native dataset of this datasource, or null for 0. */
	public static Dataset createInstance(long handle, Datasource datasource) {
		// Goes through Datasets so each native dataset keeps one wrapper.
		return datasource.getDatasets().wrap(handle);
	}

	/** Public here: the mapping package passes datasets to its bridges by handle. */
	@Override
	public long getHandle() {
		return super.getHandle();
	}

	public DatasetType getType() {
		return DatasetType.fromValue(DatasetNative.jni_GetType(liveHandle("getType()")));
	}

	public String getName() {
		return DatasetNative.jni_GetName(liveHandle("getName()"));
	}

	public String getDescription() {
		return DatasetNative.jni_GetDescription(liveHandle("getDescription()"));
	}

	public void setDescription(String description) {
		// A null description is sent as an empty string.
		DatasetNative.jni_SetDescription(liveHandle("setDescription(String value)"),
				description == null ? "" : description);
	}

	public PrjCoordSys getPrjCoordSys() {
		// The native call returns a new object owned by the caller, hence true.
		return new PrjCoordSys(DatasetNative.jni_GetPrjCoordSys(liveHandle("getPrjCoordSys()")), true);
	}

	public void setPrjCoordSys(PrjCoordSys prjCoordSys) {
		DatasetNative.jni_SetPrjCoordSys(liveHandle("setPrjCoordSys(PrjCoordSys value)"),
				InternalHandle.getHandle(prjCoordSys));
	}

	public Datasource getDatasource() {
		return datasource;
	}
}
