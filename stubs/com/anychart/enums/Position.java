// Stand-in for the AnyChart Android library (com.github.AnyChart:AnyChart-Android)
// com.anychart.enums.Position, which is not served here. Where on a point a tooltip goes.
package com.anychart.enums;

public enum Position {
    CENTER_BOTTOM
}
