// Stand-in for the AnyChart Android library (com.github.AnyChart:AnyChart-Android)
// com.anychart.core.Chart, which is not served here. The base of the charts an AnyChartView shows.
package com.anychart.core;

public abstract class Chart {
}
