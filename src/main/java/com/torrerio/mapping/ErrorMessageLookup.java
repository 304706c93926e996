package com.torrerio.mapping;

/** The map controls' name for {@link ResourceMessages}. */
class ErrorMessageLookup {
	/**
	 * lookup and getMessage make the same call under two names.
	 */
	static String lookup(String arg, String key, String bundle) {
		return ResourceMessages.getMessage(arg, key, bundle);
	}

	static String getMessage(String arg, String key, String bundle) {
		return ResourceMessages.getMessage(arg, key, bundle);
	}
}
