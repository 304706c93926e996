package com.torrerio.onlineservices;

/** A page of POI query results and the total number of matches. */
public class POIQueryResult {
	/**
	 * totalHits counts every match, while poiInfos holds only this page and can be shorter.
	 */
	private int totalHits;
	private POIInfo[] poiInfos;

	public int getTotalHits() { return totalHits; }
	void setTotalHits(int totalHits) { this.totalHits = totalHits; }
	public POIInfo[] getPoiInfos() { return poiInfos; }
	void setPoiInfos(POIInfo[] poiInfos) { this.poiInfos = poiInfos; }
}
