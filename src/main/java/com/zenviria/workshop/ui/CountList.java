/*
 * An immutable pair of a type name and a colour int: both fields are final and set only by the
 * constructor.
 */
package com.zenviria.workshop.ui;

/**
 * A row of CountListAdapter: a type's name and the colour its progress bar is tinted with.
 */
public class CountList {
    private final String typeName;
    private final int color;

    public CountList(String typeName, int color) {
        this.typeName = typeName;
        this.color = color;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getColor() {
        return color;
    }
}
