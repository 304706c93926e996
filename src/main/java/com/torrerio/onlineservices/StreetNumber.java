/*
 * Holds the street part of an address. Only this package can set it.
 */
package com.torrerio.onlineservices;

/** Street, distance and house number of an address. */
public class StreetNumber {
	private String street;
	/**
	 * Kept as text and never parsed.
	 */
	private String distance;
	private String number;

	public String getStreet() { return street; }
	void setStreet(String street) { this.street = street; }
	public String getDistance() { return distance; }
	void setDistance(String distance) { this.distance = distance; }
	public String getNumber() { return number; }
	void setNumber(String number) { this.number = number; }
}
