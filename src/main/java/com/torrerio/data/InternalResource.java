package com.torrerio.data;

/**
 * Looks up the SDK's own messages. The stand-in resources hold no texts, so the message key is
 * the message.
 */
public class InternalResource {
	private InternalResource() {
	}

	public static String loadString(String what, String key, String bundle) {
		// Returns the key itself; what and bundle are not read.
		return key;
	}
}
