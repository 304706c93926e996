package com.torrerio.mapping.imChart;

/**
 * Told which legend item was clicked. The legend calls onItemClick; charts that implement onLegendItemClick get
 * the call through it.
 */
public interface LegendClickListener {
	default void onItemClick(int index) {
		// Forwarding lets a listener override either method; overriding onItemClick bypasses
		// onLegendItemClick.
		onLegendItemClick(index);
	}

	default void onLegendItemClick(int index) {
	}
}
