package com.zenviria.workshop.newui.home.unit.models;

/**
 * A special case unit is required in order to handle temperatures which do not form linear
 * conversions and require non-zero offsets.
 * */
public final class TemperatureUnit extends Unit {

  public TemperatureUnit(int id, int labelResource) {
    // Both numeric Unit values are fixed at 0.0 for every temperature unit.
    super(id, labelResource, 0.0, 0.0);
  }

}
