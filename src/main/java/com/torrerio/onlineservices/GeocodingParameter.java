/*
 * Holds the inputs of a geocoding request. Every setter is public, so any caller can fill or
 * change it, and no setter checks its value.
 */
package com.torrerio.onlineservices;

/** Parameters of a geocoding request: address (landmark), city, maximum number of results, coordinate type. */
public class GeocodingParameter {
	private String landmark;
	private String city;
	/**
	 * Ten results unless setMaxResult changes it; zero or a negative count is accepted as given.
	 */
	private int maxResult = 10;
	/**
	 * Used as the coordinate type when the caller sets none.
	 */
	private CoordinateType coordinateType = CoordinateType.NAVINFO_AMAP_LONGITUDE_LATITUDE;

	public String getLandmark() { return landmark; }
	public void setLandmark(String landmark) { this.landmark = landmark; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public int getMaxResult() { return maxResult; }
	public void setMaxResult(int maxResult) { this.maxResult = maxResult; }
	public CoordinateType getCoordinateType() { return coordinateType; }
	public void setCoordinateType(CoordinateType coordinateType) { this.coordinateType = coordinateType; }
}
