/*
 * Holds the query options that trafficTransfer reads when it builds its request URL. The getters
 * are protected, so only same-package or subclass code reads them, while the setters are public.
 * Defaults are empty start and end names, a preset query city, traffic type 0, five results and a
 * preset coordinate type.
 */
package com.torrerio.onlineservices;

public class TrafficTransferParameter {
	private String startName = "";// 起点的名称
	private String destinationName = "";// 终点的名称
	private String queryCity = "北京市";// 查询的城市
	private int trafficType = 0;// 出行方式
	/**
	 * Sent unchanged as the resultCount query parameter.
	 */
	private int resultCount = 5;
	private CoordinateType coordinateType =CoordinateType.NAVINFO_AMAP_LONGITUDE_LATITUDE;

	protected String getStartName() {
		return startName;
	}

	public void setStartName(String startName) {
		this.startName = startName;
	}

	protected String getDestinationName() {
		return destinationName;
	}

	public void setDestinationName(String destinationName) {
		this.destinationName = destinationName;
	}

	protected String getQueryCity() {
		return queryCity;
	}

	public void setQueryCity(String queryCity) {
		this.queryCity = queryCity;
	}

	protected int getTrafficType() {
		return trafficType;
	}

	public void setTrafficType(int trafficType) {
		this.trafficType = trafficType;
	}

	protected int getResultCount() {
		return resultCount;
	}

	public void setResultCount(int resultCount) {
		this.resultCount = resultCount;
	}

	protected CoordinateType getCoordinateType() {
		return coordinateType;
	}

	public void setCoordinateType(CoordinateType coordinateType) {
		this.coordinateType = coordinateType;
	}

}
