// Stand-in for the AnyChart Android library (com.github.AnyChart:AnyChart-Android)
// com.anychart.core.ui.ChartCredits, which is not served here. Whether the chart shows the AnyChart
// credit line.
package com.anychart.core.ui;

public class ChartCredits {

    private boolean enabled = true;

    public ChartCredits enabled(Boolean enabled) {
        this.enabled = enabled;
        return this;
    }
}
