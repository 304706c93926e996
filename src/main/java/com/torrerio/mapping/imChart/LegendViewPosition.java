package com.torrerio.mapping.imChart;

/** Where a chart's legend sits: below the chart, or at its right, aligned to the bottom. */
public enum LegendViewPosition {
	/**
	 * ChartsView treats every value other than RIGHT_BOTTOM as below the chart.
	 */
	BOTTOM, RIGHT_BOTTOM
}
