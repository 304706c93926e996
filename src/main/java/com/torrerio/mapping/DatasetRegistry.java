package com.torrerio.mapping;

import com.torrerio.data.Dataset;
import com.torrerio.data.Datasets;

/** Registers a dataset the engine made with its datasource's collection. */
class DatasetRegistry {
	/** Wrappers made through Dataset.createInstance are already held by the collection, so it is asked for its own. */
	static void add(Datasets datasets, Dataset dataset) {
		// The result is dropped, since looking the dataset up by name is all the registration
		// needs.
		datasets.get(dataset.getName());
	}
}
