// Stand-in for the AnyChart Android library (com.github.AnyChart:AnyChart-Android)
// com.anychart.core.cartesian.series.Column, which is not served here. A column series: its points
// and its colour (a #rrggbb string).
package com.anychart.core.cartesian.series;

import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.core.ui.Tooltip;

import java.util.ArrayList;
import java.util.List;

public class Column {

    private final List<DataEntry> data;
    private final Tooltip tooltip = new Tooltip();
    private String color;

    public Column(List<DataEntry> data) {
        this.data = new ArrayList<>(data);
    }

    public Column color(String color) {
        this.color = color;
        return this;
    }

    public Tooltip tooltip() {
        return tooltip;
    }

    public List<DataEntry> getData() {
        return data;
    }

    public String getColor() {
        return color;
    }
}
