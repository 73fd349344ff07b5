/*
 * Holds one color as four strings, set once in the constructor with no setters. They are a name, a
 * second label that the adapter shows in its pinyin slot, a hex code that the adapter prefixes
 * with '#', and a description that may be null or empty.
 */
package com.zenviria.workshop.newui.laboratory.color;

import java.io.Serializable;

public class ColorItem implements Serializable {
    private String name;
    private String pinyin;
    private String hexCode;
    private String description;

    public ColorItem(String name, String pinyin, String hexCode, String description) {
        this.name = name;
        this.pinyin = pinyin;
        this.hexCode = hexCode;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getHexCode() {
        return hexCode;
    }

    public String getDescription() {
        return description;
    }
}
