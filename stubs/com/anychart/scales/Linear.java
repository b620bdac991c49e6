// Stand-in for the AnyChart Android library (com.github.AnyChart:AnyChart-Android)
// com.anychart.scales.Linear, which is not served here. The value scale; its minimum is where the
// bars start (the smallest value when not set).
package com.anychart.scales;

public class Linear {

    private Number minimum;

    public Linear minimum(Number minimum) {
        this.minimum = minimum;
        return this;
    }

    public Number getMinimum() {
        return minimum;
    }
}
