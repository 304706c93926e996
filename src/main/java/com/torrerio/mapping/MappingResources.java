package com.torrerio.mapping;

/** Layer's name for {@link ResourceMessages}. */
class MappingResources {
	static String getMessage(String arg, String key, String bundle) {
		return ResourceMessages.getMessage(arg, key, bundle);
	}
}
