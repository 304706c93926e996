package com.torrerio.onlineservices;

import java.util.List;

/** Result of a public-transport transfer analysis: its solutions. */
public class TrafficTransferOnlineData {
	/**
	 * Null until the package sets it; it holds one entry per solution.
	 */
	private List<SolutionItem> solutionItems;

	public List<SolutionItem> getSolutionItems() { return solutionItems; }
	void setSolutionItems(List<SolutionItem> solutionItems) { this.solutionItems = solutionItems; }
}
