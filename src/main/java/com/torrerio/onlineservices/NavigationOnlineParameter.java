/*
 * Collects the inputs that NavigationOnline.routeAnalyst turns into its query; only the package
 * can read them back. Start and end points default to null, and routeAnalyst throws unless both
 * are set. Pass points stay null unless given, and null means the query carries no passPoints
 * field. Route type defaults to MIN_LENGTH, both return flags default to true, and the coordinate
 * type's getValue becomes the query's to field.
 */
package com.torrerio.onlineservices;

import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;

/**
 * 线路规划查询参数。
 */
public class NavigationOnlineParameter {
	private Point2D startPoint = null;
	private Point2D endPoint = null;
	private Point2Ds passPoints = null;
	private RouteType routeType = RouteType.MIN_LENGTH;
	private boolean returnPathInfos = true;
	private boolean returnPathPoints = true;
	private CoordinateType coordinateType = CoordinateType.NAVINFO_AMAP_LONGITUDE_LATITUDE;

	protected Point2D getStartPoint() {
		return startPoint;
	}

	/**
	 * 设置线路规划起始点属性，起始点。
	 * 
	 * @param startPoint
	 *            起始点
	 */
	public void setStartPoint(Point2D startPoint) {
		this.startPoint = startPoint;
	}

	protected Point2D getEndPoint() {
		return endPoint;
	}

	/**
	 * 设置线路规划查询参数目标点。
	 * 
	 * @param endPoint
	 *            目标点。
	 */
	public void setEndPoint(Point2D endPoint) {
		this.endPoint = endPoint;
	}

	protected Point2Ds getPassPoints() {
		return passPoints;
	}

	/**
	 * 设置线路规划查询参数途经点。
	 * 
	 * @param passPoints
	 *            途经点。
	 */
	public void setPassPoints(Point2Ds passPoints) {
		this.passPoints = passPoints;
	}

	protected RouteType getRouteType() {
		return routeType;
	}

	/**
	 * 设置线路规划查询参数路线的优先规则。
	 * 
	 * @param routeType
	 *            路线的优先规则。
	 */
	public void setRouteType(RouteType routeType) {
		this.routeType = routeType;
	}

	protected boolean getReturnPathInfos() {
		return returnPathInfos;
	}

	/**
	 * 设置线路规划查询参数是否返回关键点的信息。
	 * 
	 * @param returnPathInfos
	 *            是否返回关键点的信息。
	 */
	public void setReturnPathInfos(boolean returnPathInfos) {
		this.returnPathInfos = returnPathInfos;
	}

	protected boolean getReturnPathPoints() {
		return returnPathPoints;
	}

	/**
	 * 设置线路规划查询参数是否返回路线的节点坐标。
	 * 
	 * @param returnPathPoints
	 *            是否返回路线的节点坐标， 值为 true 时表示返回，值为 false 时表示不返回 。
	 */
	public void setReturnPathPoints(boolean returnPathPoints) {
		this.returnPathPoints = returnPathPoints;
	}

	protected CoordinateType getCoordinateType() {
		return coordinateType;
	}

	/**
	 * 设置线路规划的坐标系统类型
	 * 
	 * @param coordinateType
	 *            坐标点的坐标系统。
	 */
	public void setCoordinateType(CoordinateType coordinateType) {
		this.coordinateType = coordinateType;
	}

}
