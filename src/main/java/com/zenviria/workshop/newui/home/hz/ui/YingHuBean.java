/*
 * Immutable pair of name and frequency, both set once in the constructor and only read after that.
 */
package com.zenviria.workshop.newui.home.hz.ui;

/** A note: its name (C4...) and frequency in Hz. */
public class YingHuBean {

    private final String name;
    private final double hz;

    public YingHuBean(String name, double hz) {
        this.name = name;
        this.hz = hz;
    }

    public String getName() {
        return name;
    }

    public double getHz() {
        return hz;
    }
}
