package com.torrerio.onlineservices;

import com.torrerio.data.Point2D;

/**
 * 
* <p>
* Description: 公交线路信息类 <br>
* 主要记录了公交路线信息，包括公交线路的起始点、终点站、线名称、方向、距离等信息，可以从RouteItem获取LineItem）。<br>
 * </p>
 */
public class LineItem {
	private String lineDirection = "";
	private double distance = 0;
	private Point2D downLocation = null;
	private int endStopIndex = 0;
	private String endStopName = "";
	private String lineName = "";
	private String lineTime = "";
	/**
	 * lineType starts as null, unlike the other strings, so callers must check it before use.
	 */
	private String lineType = null;
	private int passStopCount = 0;
	private int startStopIndex = 0;
	private String startStopName = "";
	private Point2D upLocation = null;
	/**
	 * Walk distance counts paths along sidewalks, bridges and underpasses, so it can be longer
	 * than the straight-line distance.
	 */
	private double walkDistance = 0;
	
	/**
	* 功能：置线路方向。
	* @param lineDirection 线路方向。
	 */
	protected void setLineDirection(String lineDirection) {
		this.lineDirection = lineDirection;
	}
	
	/**
	* 功能：获取线路方向。
	* @return 返回线路方向。
	 */
	public String getLineDirection() {
		return lineDirection;
	}
	
	
	/**
	* 功能：置公交路线的总长度。
	* @param distance 公交路线的总长度。
	 */
	protected void setDistance(double distance) {
		this.distance = distance;
	}
	
	
	/**
	* 功能：获取公交路线的总长度。
	* @return 返回公交路线的总长度。
	 */
	public double getDistance() {
		return distance;
	}
	
	/**
	* 功能：置终点站点的位置上车坐标点。
	* @param downLocation 终点站点的位置上车坐标点。
	 */
	protected void setDownLocation(Point2D downLocation) {
		this.downLocation = downLocation;
	}
	
	
	/**
	* 功能：获取终点站点的位置上车坐标点。
	* @return 返回终点站点的位置上车坐标点。
	 */
	public Point2D getDownLocation() {
		return downLocation;
	}
	
	/**
	* 功能：置终点站在整条线路中的次序。
	* @param endStopIndex 终点站在整条线路中的次序。
	 */
	protected void setEndStopIndex(int endStopIndex) {
		this.endStopIndex = endStopIndex;
	}
	
	/**
	* 功能：获取终点站在整条线路中的次序。
	* @return 终点站在整条线路中的次序。
	 */
	public int getEndStopIndex() {
		return endStopIndex;
	}
	
	/**
	* 功能：置终点站点的名称。
	* @param endStopName 终点站站点名称。
	 */
	protected void setEndStopName(String endStopName) {
		this.endStopName = endStopName;
	}
	
	/**
	* 功能：获取终点站点的名称。
	* @return 返回终点站站点名称。
	 */
	public String getEndStopName() {
		return endStopName;
	}
	/**
	* 功能：置线路的名称（包括编号）。
	* @param lineName 线路的名称（包括编号）。
	 */
	protected void setLineName(String lineName) {
		this.lineName = lineName;
	}
	/**
	* 功能：获取线路的名称（包括编号）。
	* @return 返回线路名称（包括编号）。
	 */
	public String getLineName() {
		return lineName;
	}
	/**
	* 功能：置车辆自起点发车时刻表（格式：“hhmm”）。
	* @param lineTime 车辆自起点发车时刻表（格式：“hhmm”）。
	 */
	protected void setLineTime(String lineTime) {
		this.lineTime = lineTime;
	}
	/**
	* 功能：获取车辆自起点发车时刻表（格式：“hhmm”）。
	* @return 返回车辆自起点发车时刻表（格式：“hhmm”）。
	 */
	public String getLineTime() {
		return lineTime;
	}
	
	/**
	* 功能：置公交线路的类型。
	* @param lineType 公交线路的类型。
	 */
	protected void setLineType(String lineType) {
		this.lineType = lineType;
	}
	/**
	* 功能：获取公交线路的类型。
	* @return 返回公交线路的类型。
	 */
	public String getLineType() {
		return lineType;
	}
	
	/**
	* 功能：置公交路线总共途经的中间站点数目。
	* @param passStopCount 公交路线总共途经的中间站点数目。
	 */
	protected void setPassStopCount(int passStopCount) {
		this.passStopCount = passStopCount;
	}
	/**
	* 功能：获取公交路线总共途经的中间站点数目。
	* @return 返回公交路线总共途经的中间站点数目。
	 */
	public int getPassStopCount() {
		return passStopCount;
	}
	
	/**
	* 功能：置起始站点在整条线路中的次序。
	* @param startStopIndex 起始站点在整条线路中的次序。
	 */
	protected void setStartStopIndex(int startStopIndex) {
		this.startStopIndex = startStopIndex;
	}
	
	/**
	* 功能：获取起始站点在整条线路中的次序。
	* @return 返回起始站点在整条线路中的次序。
	 */
	public int getStartStopIndex() {
		return startStopIndex;
	}
	
	
	/**
	* 功能：置起始站点的名称。
	* @param startStopName 起始站点的名称。
	 */
	protected void setStartStopName(String startStopName) {
		this.startStopName = startStopName;
	}
	/**
	* 功能：获取起始站点的名称。
	* @return 返回起始站点的名称。
	 */
	public String getStartStopName() {
		return startStopName;
	}
	
	
	/**
	* 功能：置起点站点的上车位置坐标点。
	* @param upLocation 起点站点的上车位置坐标点。
	 */
	protected void setUpLocation(Point2D upLocation) {
		this.upLocation = upLocation;
	}
	
	
	/**
	* 功能：获取起点站点的上车位置坐标点。
	* @return 返回起点站点的上车位置坐标点。
	 */
	public Point2D getUpLocation() {
		return upLocation;
	}
	
	/**
	* 功能：置该线段上车点到下车站点的步行距离。
	* @param walkDistance 该线段上车点到下车站点的步行距离。
	 */
	protected void setWalkDistance(double walkDistance) {
		this.walkDistance = walkDistance;
	}
	
	/**
	* 功能：获取该线段上车点到下车站点的步行距离。
	* @return 返回该线段上车点到下车站点的步行距离。该距离同时包含了人行道距离和
	*             桥、地下通道等设施的距离，因此可能大于两点之间的直线距离。
	 */
	public double getWalkDistance() {
		return walkDistance;
	}
	
}
