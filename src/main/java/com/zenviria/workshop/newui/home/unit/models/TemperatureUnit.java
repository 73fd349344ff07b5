package com.zenviria.workshop.newui.home.unit.models;

/**
 * A special case unit is required in order to handle temperatures which do not form linear
 * conversions and require non-zero offsets.
 * */
public final class TemperatureUnit extends Unit {

  /** Unit ids of the temperature scales; the base unit is kelvin. */
  public static final int CELSIUS = 0;
  public static final int FAHRENHEIT = 1;
  public static final int KELVIN = 2;
  public static final int RANKINE = 3;
  public static final int REAUMUR = 4;

  public TemperatureUnit(int id, int labelResource) {
    // Both numeric Unit values are fixed at 0.0 for every temperature unit.
    super(id, labelResource, 0.0, 0.0);
  }

  @Override
  public double toBase(double value) {
    switch (getId()) {
      case CELSIUS: return value + 273.15;
      case FAHRENHEIT: return (value + 459.67) * 5 / 9;
      case RANKINE: return value * 5 / 9;
      case REAUMUR: return value * 5 / 4 + 273.15;
      default: return value;
    }
  }

  @Override
  public double fromBase(double kelvin) {
    switch (getId()) {
      case CELSIUS: return kelvin - 273.15;
      case FAHRENHEIT: return kelvin * 9 / 5 - 459.67;
      case RANKINE: return kelvin * 9 / 5;
      case REAUMUR: return (kelvin - 273.15) * 4 / 5;
      default: return kelvin;
    }
  }

}
