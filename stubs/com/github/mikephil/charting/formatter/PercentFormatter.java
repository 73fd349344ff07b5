/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which Maven Central does not serve.
 * Written from the callers (ui/fragment/ShowCompleteFragment, utils/ChartUtils): a pie chart only.
 */
package com.github.mikephil.charting.formatter;

import java.util.Locale;

/** Writes a value that is already a percentage with one decimal and a percent sign: "75.0 %". */
public class PercentFormatter {
    public String getFormattedValue(float value) {
        return String.format(Locale.getDefault(), "%.1f %%", value);
    }
}
