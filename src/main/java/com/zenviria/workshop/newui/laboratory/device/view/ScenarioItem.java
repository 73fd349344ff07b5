/*
 * Immutable holder for one selectable scenario, with its numeric id, display name, ideal-range
 * text and icon colour, as bound by the scenario grid's adapter.
 */
package com.zenviria.workshop.newui.laboratory.device.view;

public class ScenarioItem {
    private int id;
    private String name;
    private String idealRange;
    private int color;

    public ScenarioItem(int id, String name, String idealRange, int color) {
        this.id = id;
        this.name = name;
        this.idealRange = idealRange;
        this.color = color;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public String getIdealRange() { return idealRange; }
    public int getColor() { return color; }
}
