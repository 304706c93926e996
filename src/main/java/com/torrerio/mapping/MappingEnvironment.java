package com.torrerio.mapping;

/** Prepares the engine for the OpenGL control; the engine is part of the host, so there is nothing to prepare. */
class MappingEnvironment {
	static void initialize() {
	}
}
