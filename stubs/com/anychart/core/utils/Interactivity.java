// Stand-in for the AnyChart Android library (com.github.AnyChart:AnyChart-Android)
// com.anychart.core.utils.Interactivity, which is not served here. Which points a hover picks; a
// drawn chart shows no hover, so this is kept with the chart.
package com.anychart.core.utils;

import com.anychart.enums.HoverMode;

public class Interactivity {

    private HoverMode hoverMode;

    public Interactivity hoverMode(HoverMode hoverMode) {
        this.hoverMode = hoverMode;
        return this;
    }
}
