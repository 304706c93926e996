/*
 * Holds one parsed route result: NavigationParseUtils fills it through the package-level setters,
 * and callbacks read it through the public getters. When the response held two or fewer path
 * points, the route stays null. An empty pathInfos array leaves the path infos null too. Both
 * getters log an error in those cases and return null, while time and length keep the server's
 * text, "" by default.
 */
package com.torrerio.onlineservices;

import android.util.Log;

import com.torrerio.data.GeoLine;

import java.util.List;

/**
 * 线路规划结果对象，获得服务器返回的信息。
 */
public class NavigationOnlineData {
	private GeoLine route = null;
	private List<PathInfo> pathInfos = null;
	private String time = "";
	private String length = "";

	protected void setRoute(GeoLine route) {
		this.route = route;
	}

	/**
	 * 获取返回的路线结果。
	 * 
	 * @return 路线结果。
	 */
	public GeoLine getRoute() {
		if (route == null) {
			Log.e("NavigationOnlineData", "route is null");
			return null;
		}
		return route;
	}

	protected void setPathInfos(List<PathInfo> pathInfos) {
		this.pathInfos = pathInfos;
	}

	/**
	 * 获取路径经过的关键点数组。
	 * 
	 * @return 经过的关键点数组。
	 */
	public List<PathInfo> getPathInfos() {
		if (pathInfos == null) {
			Log.e("NavigationOnlineData", "PathInfos are null");
			return null;
		}
		return pathInfos;
	}

	protected void setTime(String time) {
		this.time = time;
	}

	/**
	 * 获取路径所耗的时间。
	 * 
	 * @return 路径所耗的时间。
	 */
	public String getTime() {
		return time;
	}

	protected void setLength(String length) {
		this.length = length;
	}

	/**
	 * 获取路径的长度。
	 * 
	 * @return 路径的长度。
	 */
	public String getLength() {
		return length;
	}

}
