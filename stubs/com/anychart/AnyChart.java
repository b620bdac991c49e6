// Stand-in for the AnyChart Android library (com.github.AnyChart:AnyChart-Android)
// com.anychart.AnyChart, which is not served here. Makes charts.
package com.anychart;

import com.anychart.charts.Cartesian;

public final class AnyChart {

    private AnyChart() {
    }

    public static Cartesian column() {
        return new Cartesian();
    }
}
