package com.torrerio.onlineservices.utils;

/** Sort directions of the portal's lists; sent by name(). */
public enum OderType {
	/**
	 * Renaming a constant changes the direction string that is sent.
	 */
	ASC, DESC
}
