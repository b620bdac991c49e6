// Stand-in for the AnyChart Android library (com.github.AnyChart:AnyChart-Android)
// com.anychart.enums.HoverMode, which is not served here. Which points a hover picks.
package com.anychart.enums;

public enum HoverMode {
    BY_X
}
