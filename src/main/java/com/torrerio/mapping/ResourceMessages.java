package com.torrerio.mapping;

/** Message lookup of the mapping package: the text of a message key for the member or argument it concerns. */
class ResourceMessages {
	static String getMessage(String arg, String key, String bundle) {
		return com.torrerio.data.InternalResource.loadString(arg, key, bundle);
	}

	/**
	 * Same as getMessage.
	 */
	static String getString(String arg, String key, String bundle) {
		return getMessage(arg, key, bundle);
	}

	/**
	 * Same as getMessage.
	 */
	static String lookup(String arg, String key, String bundle) {
		return getMessage(arg, key, bundle);
	}
}
