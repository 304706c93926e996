/*
 * Describes one POI of a query result page. Only code in this package can set its fields.
 */
package com.torrerio.onlineservices;

import com.torrerio.data.Point2D;

/** One POI of a POI query result. */
public class POIInfo {
	private String address;
	private String name;
	/**
	 * The score is kept as the text it arrives as and is never parsed into a number here.
	 */
	private String score;
	private String telephone;
	/**
	 * Null until setLocation is called.
	 */
	private Point2D location;

	public String getAddress() { return address; }
	void setAddress(String address) { this.address = address; }
	public String getName() { return name; }
	void setName(String name) { this.name = name; }
	public String getScore() { return score; }
	void setScore(String score) { this.score = score; }
	public String getTelephone() { return telephone; }
	void setTelephone(String telephone) { this.telephone = telephone; }
	public Point2D getLocation() { return location; }
	void setLocation(Point2D location) { this.location = location; }
}
