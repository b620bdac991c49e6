// Stand-in for the AnyChart Android library (com.github.AnyChart:AnyChart-Android)
// com.anychart.enums.TooltipPositionMode, which is not served here. What a tooltip is placed against.
package com.anychart.enums;

public enum TooltipPositionMode {
    POINT
}
