/*
 * Holds one geocoding result. Its setters are package-private, so only code in
 * com.torrerio.onlineservices fills an instance, and callers elsewhere can only read it through
 * the getters.
 */
package com.torrerio.onlineservices;

import com.torrerio.data.Point2D;

/** One geocoding result: formatted address, address parts, location, confidence and name. */
public class GeocodingData {
	private String formatedAddress;
	private Address address;
	private Point2D location;
	/**
	 * Stays 0 until setConfidence runs; the value is kept exactly as it is given, with no range
	 * check.
	 */
	private int confidence;
	private String name;

	public String getFormatedAddress() { return formatedAddress; }
	void setFormatedAddress(String formatedAddress) { this.formatedAddress = formatedAddress; }
	public Address getAddress() { return address; }
	void setAddress(Address address) { this.address = address; }
	public Point2D getLocation() { return location; }
	void setLocation(Point2D location) { this.location = location; }
	public int getConfidence() { return confidence; }
	void setConfidence(int confidence) { this.confidence = confidence; }
	public String getName() { return name; }
	void setName(String name) { this.name = name; }
}
