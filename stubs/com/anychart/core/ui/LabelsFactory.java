// Stand-in for the AnyChart Android library (com.github.AnyChart:AnyChart-Android)
// com.anychart.core.ui.LabelsFactory, which is not served here. The text of axis labels: a format
// where {%Value} is the value and {%Value}{groupsSeparator: } the value with its thousands spaced.
package com.anychart.core.ui;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class LabelsFactory {

    private String format = "{%Value}";

    public LabelsFactory format(String format) {
        this.format = format;
        return this;
    }

    public String formatValue(double value) {
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
        symbols.setGroupingSeparator(' ');
        String grouped = new DecimalFormat("#,##0.##", symbols).format(value);
        String plain = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
        return format.replace("{%Value}{groupsSeparator: }", grouped).replace("{%Value}", plain);
    }
}
