package com.torrerio.mapping.imChart;

/** One slice of a pie chart. */
public class PieChartData extends ChartData {
	/**
	 * One value per slice, kept apart from the inherited values list.
	 */
	double value;

	public void setValue(double value) {
		this.value = value;
	}
}
