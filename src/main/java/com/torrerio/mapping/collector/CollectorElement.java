package com.torrerio.mapping.collector;

import com.torrerio.data.Geometry;

/** What is being collected: the geometry the collector builds, with a name and notes stored beside it. */
public abstract class CollectorElement {
	/** Geometry kinds a collector can build. */
	public enum GPSElementType {
		POINT, LINE, POLYGON
	}

	private Geometry geometry;
	private Collector collector;
	private String name;
	private String notes;

	/** Takes the element's shape from a geometry; false when this kind of element cannot. */
	public abstract boolean fromGeometry(Geometry geometry);

	public Geometry getGeometry() {
		return geometry;
	}

	/**
	 * Package-private: only the collector package sets the geometry and the collector.
	 */
	void setGeometry(Geometry geometry) {
		this.geometry = geometry;
	}

	void setCollector(Collector collector) {
		this.collector = collector;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}
}
