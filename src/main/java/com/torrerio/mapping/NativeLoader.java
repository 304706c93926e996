package com.torrerio.mapping;

/** Loads the engine for the software-drawn control; the engine is part of the host, so there is nothing to load. */
class NativeLoader {
	static void load() {
	}
}
