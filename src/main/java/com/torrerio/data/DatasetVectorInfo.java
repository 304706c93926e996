/*
 * Holds the name, type and encoding that Datasets.create passes to the engine for a new vector
 * dataset.
 */
package com.torrerio.data;

/**
 * Name, type and encoding of a vector dataset to create.
 */
public class DatasetVectorInfo {
	/**
	 * Null until set. The type defaults to POINT and the encoding to NONE when the setters are not
	 * called.
	 */
	private String name;
	private DatasetType type = DatasetType.POINT;
	private EncodeType encodeType = EncodeType.NONE;

	public DatasetVectorInfo() {
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(DatasetType type) {
		this.type = type;
	}

	public void setEncodeType(EncodeType encodeType) {
		this.encodeType = encodeType;
	}

	String getName() {
		return name;
	}

	DatasetType getType() {
		return type;
	}

	EncodeType getEncodeType() {
		return encodeType;
	}

	public void dispose() {
	}
}
