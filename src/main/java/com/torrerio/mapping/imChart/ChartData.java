package com.torrerio.mapping.imChart;

import java.util.ArrayList;

/** One series of a map-linked chart: its values, colour, label and the ID of the map feature it stands for. */
public class ChartData {
	ArrayList<Double> values = new ArrayList<Double>();
	int color;
	String label;
	/** The feature's ID; bar charts read it as geoID, line and pie charts as geoId. */
	int geoID = -1;
	/**
	 * These are two spellings of the same ID. setGeoID keeps them equal, and both are -1 until it
	 * is called.
	 */
	int geoId = -1;

	public void setColor(int color) {
		this.color = color;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setGeoID(int geoID) {
		this.geoID = geoID;
		this.geoId = geoID;
	}
}
