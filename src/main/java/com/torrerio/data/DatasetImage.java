/*
 * Image dataset wrapper that Datasets.wrap builds for IMAGE-typed handles; it adds no members.
 */
package com.torrerio.data;

public class DatasetImage extends Dataset {

	DatasetImage(long handle, Datasource datasource) {
		super(handle, datasource);
	}
}
