// Stand-in for the AnyChart Android library (com.github.AnyChart:AnyChart-Android)
// com.anychart.enums.Anchor, which is not served here. Which point of a tooltip sits at its position.
package com.anychart.enums;

public enum Anchor {
    CENTER_BOTTOM
}
