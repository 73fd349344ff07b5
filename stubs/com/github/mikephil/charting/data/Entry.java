/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which Maven Central does not serve.
 * Written from the callers (ui/fragment/ShowCompleteFragment, utils/ChartUtils): a pie chart only.
 */
package com.github.mikephil.charting.data;

/** One value of a chart. */
public class Entry {
    /**
     * Keeps y only; the library's Entry also holds an x value, set through its two-argument
     * constructor.
     */
    private final float y;

    public Entry(float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }
}
