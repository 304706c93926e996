package com.torrerio.data;

import java.util.HashMap;

/**
 * The datasets of a datasource. Each native dataset has one wrapper.
 */
public class Datasets {
	private final Datasource datasource;
	/**
	 * Keyed by native handle so repeated lookups return the same wrapper; entries stay until
	 * delete or clear.
	 */
	private final HashMap<Long, Dataset> wrappers = new HashMap<Long, Dataset>();

	Datasets(Datasource datasource) {
		this.datasource = datasource;
	}

	public Dataset get(int index) {
		// The index is not checked here; one with no dataset gives handle 0 and so null.
		return wrap(DatasetsNative.jni_Get(datasource.liveHandle("get(int index)"), index));
	}

	/** The dataset with this name (any case), or null. */
	public Dataset get(String name) {
		int index = DatasetsNative.jni_IndexOf(datasource.liveHandle("get(String name)"), name);
		return index < 0 ? null : get(index);
	}

	public boolean contains(String name) {
		return DatasetsNative.jni_IndexOf(datasource.liveHandle("contains(String name)"), name) >= 0;
	}

	public boolean isAvailableDatasetName(String name) {
		return DatasetsNative.jni_IsAvailableDatasetName(
				datasource.liveHandle("isAvailableDatasetName(String name)"), name);
	}

	/** Deletes the named dataset; its wrapper counts as disposed afterwards. */
	public boolean delete(String name) {
		// Looked up first so its wrapper can be invalidated; a missing name returns false without
		// calling delete.
		Dataset dataset = get(name);
		if (dataset == null
				|| !DatasetsNative.jni_Delete(datasource.liveHandle("delete(String name)"), name)) {
			return false;
		}
		// Removed and cleared only after the native delete succeeds, so a failed delete leaves the
		// wrapper usable.
		wrappers.remove(dataset.getHandle());
		dataset.clearHandle();
		return true;
	}

	/** Creates an empty vector dataset; null when the name is taken or illegal. */
	public DatasetVector create(DatasetVectorInfo info) {
		long handle = DatasetsNative.jni_CreateVector(datasource.liveHandle("create(DatasetVectorInfo info)"),
				info.getName(), info.getType().value(), info.getEncodeType().value());
		// wrap makes a DatasetVector for every type but IMAGE and GRID, which this cast depends
		// on.
		return (DatasetVector) wrap(handle);
	}

	/** The wrapper of a native dataset of this datasource; null for 0. */
	Dataset wrap(long handle) {
		if (handle == 0) {
			return null;
		}
		Dataset dataset = wrappers.get(handle);
		if (dataset == null) {
			// Type is read once, when the wrapper is made; an unknown code (null) gets a
			// DatasetVector.
			DatasetType type = DatasetType.fromValue(DatasetNative.jni_GetType(handle));
			if (type == DatasetType.IMAGE) {
				dataset = new DatasetImage(handle, datasource);
			} else if (type == DatasetType.GRID) {
				dataset = new DatasetGrid(handle, datasource);
			} else {
				dataset = new DatasetVector(handle, datasource);
			}
			wrappers.put(handle, dataset);
		}
		return dataset;
	}

	void clear() {
		// Every wrapper handed out loses its handle here, not just the map entry.
		for (Dataset dataset : wrappers.values()) {
			dataset.clearHandle();
		}
		wrappers.clear();
	}
}
