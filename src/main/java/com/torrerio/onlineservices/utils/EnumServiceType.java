package com.torrerio.onlineservices.utils;

/** Service types a portal data item can be published as; sent by name(). */
public enum EnumServiceType {
	/**
	 * Sent by name(), so renaming a constant changes the request value.
	 */
	RESTMAP, RESTDATA
}
