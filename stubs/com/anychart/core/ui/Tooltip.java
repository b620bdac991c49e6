// Stand-in for the AnyChart Android library (com.github.AnyChart:AnyChart-Android)
// com.anychart.core.ui.Tooltip, which is not served here. How a point's tooltip reads and where it
// sits; a drawn chart shows no hover, so these are kept with the chart.
package com.anychart.core.ui;

import com.anychart.enums.Anchor;
import com.anychart.enums.Position;
import com.anychart.enums.TooltipPositionMode;

public class Tooltip {

    private String titleFormat;
    private String format;
    private Position position;
    private Anchor anchor;
    private Number offsetX, offsetY;
    private TooltipPositionMode positionMode;

    public Tooltip titleFormat(String titleFormat) {
        this.titleFormat = titleFormat;
        return this;
    }

    public Tooltip position(Position position) {
        this.position = position;
        return this;
    }

    public Tooltip anchor(Anchor anchor) {
        this.anchor = anchor;
        return this;
    }

    public Tooltip offsetX(Number offsetX) {
        this.offsetX = offsetX;
        return this;
    }

    public Tooltip offsetY(Number offsetY) {
        this.offsetY = offsetY;
        return this;
    }

    public Tooltip format(String format) {
        this.format = format;
        return this;
    }

    public Tooltip positionMode(TooltipPositionMode positionMode) {
        this.positionMode = positionMode;
        return this;
    }
}
