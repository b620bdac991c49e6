// Stand-in for the AnyChart Android library (com.github.AnyChart:AnyChart-Android)
// com.anychart.chart.common.dataentry.ValueDataEntry, which is not served here. A point with an x
// label and a value.
package com.anychart.chart.common.dataentry;

public class ValueDataEntry extends DataEntry {

    public ValueDataEntry(String x, Number value) {
        setValue("x", x);
        setValue("value", value);
    }
}
