package com.torrerio.onlineservices.utils;

/** Sort keys of the portal's service lists; sent by name(). */
public enum ServiceListOderBy {
	/**
	 * Sent by name(); a rename changes the requested sort key.
	 */
	UPDATETIME
}
