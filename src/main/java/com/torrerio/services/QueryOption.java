package com.torrerio.services;

/**
 * What a query returns: attributes, geometry or both.
 */
public enum QueryOption {
	ATTRIBUTE, GEOMETRY, ATTRIBUTEANDGEOMETRY
}
