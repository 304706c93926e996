package com.torrerio.mapping.imChart;

/** Listener of a chart's events; the charts have none to report yet. */
public interface ChartListener {
}
