/*
 * Converts the transfer-service JSON response into a TrafficTransferOnlineData tree. Each element
 * of solutionItems becomes a SolutionItem holding start and end info, a transfer count, a list of
 * walking segments and groups of transit line items. Nested loops fill each level before it is
 * attached to its parent, and the finished list is set on the result only after every solution has
 * parsed.
 */
package com.torrerio.onlineservices;

import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a transfer-solution response. State is held in static fields, so calls are serialized
 * on the class.
 */
public class TrafficTransferUtils {
	private static TrafficTransferOnlineData result;
	private static JSONObject root;
	private static SolutionItem solutionItem;
	private static DestinationInfo destinationInfo;
	private static StartInfo startInfo;
	private static List<LineItem> lineItemList;
	private static LineItems lineItems;
	private static List<SolutionItem> solutionItemList;
	private static List<LineItems> linesItemsList;
	private static List<WalkInfo> walkInfoList;
	private static int[] partsNodeCount;
	private static Point2Ds points;
	private static Point2D walkPoint;
	private static WalkInfo walkInfo;
	private static LineItem lineItem;
	private static Point2D downLocation;
	private static Point2D upLocation;
	private static Point2D destLocation;
	private static Point2D startLocation;
	
	/**
	 * Text that is not JSON, or a response without a solutionItems array, throws JSONException to
	 * the caller. A missing or mistyped key deeper inside is caught and yields an empty
	 * TrafficTransferOnlineData, discarding every solution already parsed.
	 */
	public static synchronized TrafficTransferOnlineData analyticalTrafficTransferData(String result_json) throws JSONException {
		root = new JSONObject(result_json);
		result = new TrafficTransferOnlineData();
		JSONArray arrayItem1 = root.getJSONArray("solutionItems");
		solutionItemList = new ArrayList<SolutionItem>();
		if (root != null) {
			try {
				// Each solution gets fresh SolutionItem, DestinationInfo, StartInfo and location
				// objects before any setter runs, so the entries in solutionItemList are distinct
				// objects.
				for (int i = 0; i < arrayItem1.length(); i++) {
					solutionItem = new SolutionItem();
					destinationInfo = new DestinationInfo();
					destLocation = new Point2D();
					JSONObject itemlevel1 = arrayItem1.getJSONObject(i);
					
					JSONObject solutionItems_end = itemlevel1.getJSONObject("end");
					destinationInfo.setName(solutionItems_end.getString("name"));
					destinationInfo.setWalkDistance(solutionItems_end.getDouble("walkDistance"));
					
					JSONObject end_position = solutionItems_end.getJSONObject("position");
					destLocation.setX(end_position.getDouble("x"));
					destLocation.setY(end_position.getDouble("y"));
					destinationInfo.setLocation(destLocation);
					
					startInfo = new StartInfo();
					startLocation = new Point2D();
					JSONObject solutionItems_start = itemlevel1.getJSONObject("start");
					startInfo.setName(solutionItems_start.getString("name"));
					startInfo.setWalkDistance(solutionItems_start.getDouble("walkDistance"));
					
					JSONObject end_start = solutionItems_start.getJSONObject("position");
					startLocation.setX(end_start.getDouble("x"));
					startLocation.setY(end_start.getDouble("y"));
					startInfo.setLocation(startLocation);

					solutionItem.setTransferCount(itemlevel1.getInt("transferCount"));
					solutionItem.setDestinationInfo(destinationInfo);
					solutionItem.setStartInfo(startInfo);

					// Each walkInfos element is one walking segment: its distance, plus a line
					// geometry with an id, parts, points and a type.
					JSONArray solutionItems_walkInfos = itemlevel1.getJSONArray("walkInfos");
					walkInfoList = new ArrayList<WalkInfo>();
					for (int j = 0; j < solutionItems_walkInfos.length(); j++) {
						walkInfo = new WalkInfo();
						JSONObject walkInfos = solutionItems_walkInfos.getJSONObject(j);

						walkInfo.setWalkDistance(walkInfos.getDouble("distance"));
						JSONObject walkInfos_line = walkInfos.getJSONObject("line");
						walkInfo.setId(walkInfos_line.getInt("id"));

						JSONArray walkInfos_line_parts = walkInfos_line.getJSONArray("parts");
						// The array has the same length as the JSON parts array, so an empty parts
						// gives a zero-length array.
						partsNodeCount = new int[walkInfos_line_parts.length()];
						for (int k = 0; k < walkInfos_line_parts.length(); k++) {
							partsNodeCount[k] = walkInfos_line_parts.getInt(k);
						}
						walkInfo.setPartsNodeCount(partsNodeCount);

						// An empty points array never calls setPoints, so that WalkInfo keeps
						// whatever points it starts with.
						JSONArray walkInfos_line_points = walkInfos_line.getJSONArray("points");
						points = new Point2Ds();
						walkPoint = new Point2D();
						for (int index = 0; index < walkInfos_line_points.length(); index++) {
							JSONObject walkInfos_line_points_item = walkInfos_line_points.getJSONObject(index);
							walkPoint.setX(walkInfos_line_points_item.getDouble("x"));
							walkPoint.setY(walkInfos_line_points_item.getDouble("y"));
							points.add(walkPoint);
							walkInfo.setPoints(points);
						}
						walkInfo.setGeometryType(walkInfos_line.getString("type"));
						walkInfoList.add(walkInfo);
					}
					// Set even when walkInfos is empty, giving the solution an empty list.
					solutionItem.setWalkInfos(walkInfoList);

					// linesItems is an array of groups, each with its own lineItems array. One
					// LineItems with a fresh list is built per group.
					JSONArray solutionItems_linesItems = itemlevel1.getJSONArray("linesItems");
					linesItemsList = new ArrayList<LineItems>();
					for (int j = 0; j < solutionItems_linesItems.length(); j++) {
						lineItems = new LineItems();
						lineItemList = new ArrayList<LineItem>();
						JSONObject linesItems = solutionItems_linesItems.getJSONObject(j);
						JSONArray lineItems2 = linesItems.getJSONArray("lineItems");
						for (int index = 0; index < lineItems2.length(); index++) {
							// each line item needs its own objects, otherwise every list entry is the same instance
							lineItem = new LineItem();
							downLocation = new Point2D();
							upLocation = new Point2D();
							JSONObject lineItems3 = lineItems2.getJSONObject(index);
							// The JSON key "direct" fills lineDirection. The other fields map
							// one-to-one from keys of the same meaning.
							lineItem.setLineDirection(lineItems3.getString("direct"));
							lineItem.setDistance(lineItems3.getDouble("distance"));
							
							JSONObject lineItems3_downpos = lineItems3.getJSONObject("downPosition");
							downLocation.setX(lineItems3_downpos.getDouble("x"));
							downLocation.setY(lineItems3_downpos.getDouble("y"));
							lineItem.setDownLocation(downLocation);
							
							lineItem.setEndStopIndex(lineItems3.getInt("endStopIndex"));
							lineItem.setEndStopName(lineItems3.getString("endStopName"));
							lineItem.setLineName(lineItems3.getString("lineName"));
							lineItem.setLineTime(lineItems3.getString("lineTime"));
							lineItem.setLineType(lineItems3.getString("lineType"));
							lineItem.setPassStopCount(lineItems3.getInt("passStopCount"));
							lineItem.setStartStopIndex(lineItems3.getInt("startStopIndex"));
							lineItem.setStartStopName(lineItems3.getString("startStopName"));
							lineItem.setWalkDistance(lineItems3.getDouble("walkDistance"));
							
							JSONObject lineItems3_uppos = lineItems3.getJSONObject("upPosition");
							upLocation.setX(lineItems3_uppos.getDouble("x"));
							upLocation.setY(lineItems3_uppos.getDouble("y"));
							lineItem.setUpLocation(upLocation);
							
							lineItemList.add(lineItem);
						}
						lineItems.setLineItems(lineItemList);
						linesItemsList.add(lineItems);
						// Repeats with the same list for every group, and an empty linesItems
						// array leaves the solution's lines unset.
						solutionItem.setLinesItems(linesItemsList);
					}
					solutionItemList.add(solutionItem);
				}
				result.setSolutionItems(solutionItemList);
				return result;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Reached only after a caught JSONException, which callers cannot tell apart from a
		// response with no solutions.
		return new TrafficTransferOnlineData();
	}
}
