package com.torrerio.onlineservices;

public class POIQueryParameter {
	private String keywords;
	private String key;
	/**
	 * Queries default to this city unless setCity is called.
	 */
	private String city = "北京市";
	/**
	 * Ten results per page by default. Page numbering starts from 0 by default, and both values
	 * are sent unchecked.
	 */
	private int pageSize = 10;
	private int pageNumber = 0;
	private CoordinateType coordinateType = CoordinateType.NAVINFO_AMAP_LONGITUDE_LATITUDE;

	/**
	 * Package-private, so only POIQuery reads the key. A null or empty key makes query() throw
	 * IllegalStateException.
	 */
	String getKey() {
		return key;
	}

	/**
	 * 设置POI检索参数的验证秘钥。
	 * 
	 * @param key
	 *            POI检索的验证秘钥。
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * 获取POI检索关键字。
	 * 
	 * @return POI检索关键字
	 */
	public String getKeywords() {
		return keywords;
	}

	/**
	 * 设置POI检索关键字。
	 * 
	 * @param keywords
	 *            POI检索关键字
	 */
	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	/**
	 * 获取POI检索城市。
	 * 
	 * @return POI检索城市。
	 */
	public String getCity() {
		return city;
	}

	/**
	 * 设置POI检索城市。
	 * 
	 * @param city
	 *            POI检索城市。
	 */
	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * 获取POI检索返回个数。
	 * 
	 * @return 返回检索结果条数。
	 */
	public int getPageSize() {
		return pageSize;
	}

	/**
	 * 设置POI检索返回个数。
	 * 
	 * @param pageSize
	 *            POI检索返回个数。
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * 获取POI检索返回结果的页数。
	 * 
	 * @return POI检索返回结果的页数。
	 */
	public int getPageNumber() {
		return pageNumber;
	}

	/**
	 * 设置POI检索返回结果的页数。
	 * 
	 * @param pageNumber
	 *            POI检索返回结果的页数。
	 */
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	/**
	 * 获取POI检索坐标类型。
	 * 
	 * @return POI检索坐标类型。
	 */
	public CoordinateType getCoordinateType() {
		return coordinateType;
	}

	/**
	 * 设置POI检索坐标类型。
	 * 
	 * @param coordinateType
	 *            POI检索坐标类型。
	 */
	public void setCoordinateType(CoordinateType coordinateType) {
		this.coordinateType = coordinateType;
	}
}
