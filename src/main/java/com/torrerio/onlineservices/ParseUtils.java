/*
 * Turns geocoding JSON text into GeocodingData objects. A forward result is a JSON array that
 * yields one GeocodingData per element, and a reverse result is a single JSON object. Both methods
 * build their objects through the class's static fields, so each call overwrites whatever the
 * previous call left there, and only the returned list or object belongs to the caller. A missing
 * key or wrong type inside the try blocks is caught and printed, and the caller gets an empty list
 * or a blank GeocodingData. Text that does not parse as the expected top-level array or object
 * throws JSONException to the caller.
 */
package com.torrerio.onlineservices;

import com.torrerio.data.Point2D;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseUtils{
	private static List<GeocodingData> geocodingList;
	private static GeocodingData geocodingData;
	private static JSONObject jsonObject;
	private static JSONArray jsonArray;
	private static Address address;
	private static Point2D locationPoint;
	private static StreetNumber streetNumber;
	/**
	 * For each element, reads the address with its nested streetNumber, the location x and y, and
	 * the top-level formatedAddress, confidence and name. If any element lacks one of these keys,
	 * the whole result is dropped: three elements where the third has no "confidence" return an
	 * empty list, not the first two.
	 */
	public static List<GeocodingData> AnalyticForwardGeocoding(String jsonstr) throws JSONException{
		jsonArray=new JSONArray(jsonstr);
		if(jsonArray!=null){
			try {
				geocodingList=new ArrayList<GeocodingData>();
				for(int i=0;i<jsonArray.length();i++){
					// each result needs its own objects, otherwise every list entry is the same instance
					address=new Address();
					locationPoint=new Point2D();
					streetNumber=new StreetNumber();
					geocodingData=new GeocodingData();
					JSONObject object=jsonArray.getJSONObject(i);
					JSONObject objectsub1=object.getJSONObject("address");
					address.setCity(objectsub1.getString("city"));
					address.setCityCode(objectsub1.getString("cityCode"));
					address.setProvince(objectsub1.getString("province"));
					JSONObject objectsub2=objectsub1.getJSONObject("streetNumber");
					streetNumber.setStreet(objectsub2.getString("street"));
					streetNumber.setDistance(objectsub2.getString("distance"));
					streetNumber.setNumber(objectsub2.getString("number"));
					address.setStreetNumber(streetNumber);
					address.setCounty(objectsub1.getString("county"));
					address.setCountyCode(objectsub1.getString("countyCode"));
					
					JSONObject objectsub3=object.getJSONObject("location");
					locationPoint.setX(objectsub3.getDouble("x"));
					locationPoint.setY(objectsub3.getDouble("y"));
					geocodingData.setFormatedAddress(object.getString("formatedAddress"));
					geocodingData.setAddress(address);
					geocodingData.setLocation(locationPoint);
					geocodingData.setConfidence(object.getInt("confidence"));	
					geocodingData.setName(object.getString("name"));
					geocodingList.add(geocodingData);
				}
				return geocodingList;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return new ArrayList<GeocodingData>();
	}
	
	/**
	 * Reads the same address fields as the forward parse, but no location or confidence, so those
	 * stay at GeocodingData's defaults.
	 */
	public static GeocodingData AnalyticalReverseGeocoding(String jsonstr) throws JSONException{
		jsonObject=new JSONObject(jsonstr);
		geocodingData=new GeocodingData();
		address=new Address();
		streetNumber=new StreetNumber();
		try {
			JSONObject objectsub1=jsonObject.getJSONObject("address");
			address.setCounty(objectsub1.getString("county"));
			address.setCountyCode(objectsub1.getString("countyCode"));
			address.setProvince(objectsub1.getString("province"));
			JSONObject objectsub2=objectsub1.getJSONObject("streetNumber");
			streetNumber.setStreet(objectsub2.getString("street"));
			streetNumber.setDistance(objectsub2.getString("distance"));
			streetNumber.setNumber(objectsub2.getString("number"));
			address.setStreetNumber(streetNumber);
			address.setCity(objectsub1.getString("city"));
			address.setCityCode(objectsub1.getString("cityCode"));
			geocodingData.setFormatedAddress(jsonObject.getString("formatedAddress"));
			geocodingData.setAddress(address);
			geocodingData.setName(jsonObject.getString("name"));
			return geocodingData;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new GeocodingData();
	}
}
