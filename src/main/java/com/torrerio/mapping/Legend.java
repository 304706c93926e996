package com.torrerio.mapping;

/** The legend of a map: its layers as the map lists them. */
public class Legend {
	private final Map map;

	/**
	 * Holds its map by reference; the legend has no state of its own.
	 */
	Legend(Map map) {
		this.map = map;
	}

	public Map getMap() {
		return map;
	}
}
