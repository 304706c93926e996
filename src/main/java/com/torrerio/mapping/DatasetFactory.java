package com.torrerio.mapping;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasource;

/** Dataset kinds as the map needs them, and the wrapper of a dataset the engine made in a datasource. */
class DatasetFactory {
	/**
	 * Only DatasetVector and its subclasses count as vector.
	 */
	static boolean isVectorDataset(Dataset dataset) {
		return dataset instanceof DatasetVector;
	}

	/** Only the geometries of vector datasets can be selected. */
	static boolean supportsSelection(Dataset dataset) {
		return isVectorDataset(dataset);
	}

	/**
	 * The wrapper comes from Dataset.createInstance with the handle and datasource alone.
	 */
	static Dataset createInstance(long handle, DatasetType type, Datasource datasource) {
		return Dataset.createInstance(handle, datasource);
	}
}
