package com.torrerio.onlineservices.utils;

/** Sort keys of the portal's data lists; sent by name(). */
public enum MyContentOderBy {
	/**
	 * Sent by name(), so this name must stay as it is.
	 */
	LASTMODIFIEDTIME
}
