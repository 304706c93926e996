// Stand-in for MPAndroidChart 2.x: the chart's own legend (the charts here switch it off and draw their own).
package com.github.mikephil.charting.components;

/**
 * Never drawn, unlike MPAndroidChart's legend.
 */
public class Legend extends ComponentBase {
}
