/*
 * Describes one transfer solution, its start, destination, walking legs and groups of alternative
 * lines. Only this package can fill it.
 */
package com.torrerio.onlineservices;

import java.util.List;

/** One transfer solution: start, destination, transfer count, walks and line groups. */
public class SolutionItem {
	private int transferCount;
	private DestinationInfo destinationInfo;
	private StartInfo startInfo;
	/**
	 * The setters keep the list reference they are given, so later changes to that list show
	 * through the getters.
	 */
	private List<WalkInfo> walkInfos;
	/**
	 * Each entry is a group of lines that can stand in for one another.
	 */
	private List<LineItems> linesItems;

	public int getTransferCount() { return transferCount; }
	void setTransferCount(int transferCount) { this.transferCount = transferCount; }
	public DestinationInfo getDestinationInfo() { return destinationInfo; }
	void setDestinationInfo(DestinationInfo destinationInfo) { this.destinationInfo = destinationInfo; }
	public StartInfo getStartInfo() { return startInfo; }
	void setStartInfo(StartInfo startInfo) { this.startInfo = startInfo; }
	public List<WalkInfo> getWalkInfos() { return walkInfos; }
	void setWalkInfos(List<WalkInfo> walkInfos) { this.walkInfos = walkInfos; }
	public List<LineItems> getLinesItems() { return linesItems; }
	void setLinesItems(List<LineItems> linesItems) { this.linesItems = linesItems; }
}
