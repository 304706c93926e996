/*
 * Public getters with package-private setters, so only code in this package can fill an Address;
 * every field is null until set.
 */
package com.torrerio.onlineservices;

/** Address parts of a geocoding result. */
public class Address {
	private String city;
	/**
	 * Codes are kept as Strings, so leading zeros or letters in a code survive.
	 */
	private String cityCode;
	private String province;
	private String county;
	private String countyCode;
	/**
	 * The street number is a separate StreetNumber object and stays null until setStreetNumber is
	 * called.
	 */
	private StreetNumber streetNumber;

	public String getCity() { return city; }
	void setCity(String city) { this.city = city; }
	public String getCityCode() { return cityCode; }
	void setCityCode(String cityCode) { this.cityCode = cityCode; }
	public String getProvince() { return province; }
	void setProvince(String province) { this.province = province; }
	public String getCounty() { return county; }
	void setCounty(String county) { this.county = county; }
	public String getCountyCode() { return countyCode; }
	void setCountyCode(String countyCode) { this.countyCode = countyCode; }
	public StreetNumber getStreetNumber() { return streetNumber; }
	void setStreetNumber(StreetNumber streetNumber) { this.streetNumber = streetNumber; }
}
