/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which Maven Central does not serve.
 * Written from the callers (ui/fragment/ShowCompleteFragment, utils/ChartUtils): a pie chart only.
 */
package com.github.mikephil.charting.components;

/** The row of colour keys with the slice labels under the chart. */
public class Legend {
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
