package com.torrerio.mapping;

import com.torrerio.data.Datasource;

/** Adds a datasource's dataset, named, as the top layer. */
class LayersLoader {
	private static final LayersLoader INSTANCE = new LayersLoader();

	static LayersLoader getInstance() {
		return INSTANCE;
	}

	void add(Layers layers, Datasource datasource, String name) {
		// true puts the layer on top, as the class comment says.
		layers.add(datasource.getDatasets().get(name), true);
	}
}
