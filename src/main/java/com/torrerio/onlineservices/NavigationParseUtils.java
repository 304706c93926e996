package com.torrerio.onlineservices;

import com.torrerio.data.GeoLine;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析获取的线路规划数据信息。
 */
public class NavigationParseUtils {

	/**
	 * The parse state is held in static fields shared by all callers, so parsing is synchronized
	 * to keep two parses from running at once.
	 */
	private static JSONArray jsonRoot = null;
	private static NavigationOnlineData routeData = null;
	private static Point2D pathPoint = null;
	private static Point2D junctionPoint = null;
	private static Point2Ds pathPoints = null;
	private static PathInfo pathInfo = null;
	private static List<PathInfo> pathInfoList = null;
	private static GeoLine route = null;

	/**
	 * 解析路径信息。
	 * 
	 * @param object
	 *            对象数组。
	 * @return 路径信息对象。
	 */
	public static synchronized NavigationOnlineData analyticalNavigationData(String object) {
		JSONObject item = null;
		try {
			jsonRoot = new JSONArray(object);
			routeData = new NavigationOnlineData();
			// One Point2D is made for the whole loop and refilled on each pass, so every added
			// entry depends on how Point2Ds.add stores it.
			pathPoint = new Point2D();
			pathPoints = new Point2Ds();
			route = null;
			pathInfoList = null;
			if (jsonRoot != null) {
				// Only the first element of the response array is read; any further routes are
				// ignored.
				item = jsonRoot.getJSONObject(0);
				JSONArray pathPointsArray = item.getJSONArray("pathPoints");
				for (int i = 0; i < pathPointsArray.length(); i++) {
					JSONObject pathPointItem = pathPointsArray.getJSONObject(i);
					pathPoint.setX(pathPointItem.getDouble("x"));
					pathPoint.setY(pathPointItem.getDouble("y"));
					pathPoints.add(pathPoint);
				}

				// A route is built only from three or more points. With two or fewer, the route
				// is null.
				if (pathPoints.getCount() > 2) {
					route = new GeoLine();
					route.addPart(pathPoints);
				}

				JSONArray pathInfosArray = item.getJSONArray("pathInfos");
				// The list is created only when there is at least one entry. An empty array leaves
				// the list null.
				if (pathInfosArray.length() > 0) {
					pathInfoList = new ArrayList<PathInfo>();
				}

				for (int i = 0; i < pathInfosArray.length(); i++) {
					junctionPoint = new Point2D();
					pathInfo = new PathInfo();
					JSONObject pathInfoItem = pathInfosArray.getJSONObject(i);
					JSONObject junction = pathInfoItem
							.getJSONObject("junction");
					junctionPoint.setX(junction.getDouble("x"));
					junctionPoint.setY(junction.getDouble("y"));
					pathInfo.setCorressLocation(junctionPoint);
					pathInfo.setNextDirection(pathInfoItem
							.getInt("dirToSwerve"));
					pathInfo.setLength(pathInfoItem.getDouble("length"));
					pathInfo.setRoadName(pathInfoItem.getString("routeName"));
					pathInfoList.add(pathInfo);
				}
				routeData.setRoute(route);
				routeData.setPathInfos(pathInfoList);

				// Time and length are kept as the strings the service returns, with no conversion.
				routeData.setTime(item.getString("pathTime"));
				routeData.setLength(item.getString("pathLength"));
				return routeData;
			}
		} catch (JSONException je) {
			je.printStackTrace();
			// A response that is not a route, or lacks one of its fields, is a failure, which
			// requestRoute reports with this message.
			throw new IllegalStateException(je.getMessage(), je);
		}
		return new NavigationOnlineData();
	}
}
