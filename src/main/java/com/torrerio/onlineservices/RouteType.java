package com.torrerio.onlineservices;

/** Route analysis modes: shortest, avoiding highways, recommended. */
public enum RouteType {
	/**
	 * RE_COMMEND is the recommended mode of the class comment.
	 */
	MIN_LENGTH, NO_HIGHWAY, RE_COMMEND
}
