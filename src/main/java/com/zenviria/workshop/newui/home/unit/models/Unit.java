/*
 * Holds a unit's identifier, label resource and two factors, and converts values to and from the
 * quantity's base unit by multiplying with one factor or the other; subclasses replace toBase and
 * fromBase when a single factor is not enough.
 */
package com.zenviria.workshop.newui.home.unit.models;

/**
 * One unit of a quantity: its value in the quantity's base unit is value * conversionToBase, and
 * back again value * conversionFromBase. Units whose conversion is not a plain factor (temperatures,
 * fuel use per distance) subclass it and override toBase and fromBase.
 */
public class Unit {

  private final int id;
  private final int labelResource;
  private final double conversionToBase;
  /**
   * The two factors are stored independently and nothing checks that they are reciprocals, so a
   * round trip returns the input only when their product is 1, e.g. 1000 and 0.001.
   */
  private final double conversionFromBase;

  public Unit(int id, int labelResource, double conversionToBase, double conversionFromBase) {
    this.id = id;
    this.labelResource = labelResource;
    this.conversionToBase = conversionToBase;
    this.conversionFromBase = conversionFromBase;
  }

  public int getId() {
    return id;
  }

  public int getLabelResource() {
    return labelResource;
  }

  public double toBase(double value) {
    return value * conversionToBase;
  }

  public double fromBase(double value) {
    return value * conversionFromBase;
  }
}
