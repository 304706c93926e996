package com.torrerio.onlineservices;

import java.util.List;

/** One group of alternative lines of a transfer solution. */
public class LineItems {
	/**
	 * Null until the package sets it; callers cannot replace it.
	 */
	private List<LineItem> lineItems;

	public List<LineItem> getLineItems() { return lineItems; }
	void setLineItems(List<LineItem> lineItems) { this.lineItems = lineItems; }
}
