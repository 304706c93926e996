package com.torrerio.services;

/**
 * Kind of query a map service runs.
 */
public enum QueryMode {
	SqlQuery, BoundsQuery, DistanceQuery, FindNearest, SpatialQuery
}
