// Stand-in for the AnyChart Android library (com.github.AnyChart:AnyChart-Android)
// com.anychart.core.axes.Linear, which is not served here. A value axis and its labels.
package com.anychart.core.axes;

import com.anychart.core.ui.LabelsFactory;

public class Linear {

    private final LabelsFactory labels = new LabelsFactory();

    public LabelsFactory labels() {
        return labels;
    }
}
