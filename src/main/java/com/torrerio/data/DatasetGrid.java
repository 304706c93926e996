package com.torrerio.data;

/**
 * Datasets.wrap makes this for handles whose type is GRID.
 */
public class DatasetGrid extends Dataset {

	DatasetGrid(long handle, Datasource datasource) {
		super(handle, datasource);
	}

	/** The cell value that means "no data". */
	public double getNoValue() {
		return DatasetGridNative.jni_GetNoValue(liveHandle("getNoValue()"));
	}
}
