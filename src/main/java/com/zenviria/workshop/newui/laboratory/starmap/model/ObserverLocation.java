/*
 * Holds an observer's latitude and longitude in degrees and an altitude in metres, all in plain
 * mutable fields.
 */
package com.zenviria.workshop.newui.laboratory.starmap.model;

public class ObserverLocation {
    public double latitudeDeg;
    public double longitudeDeg;
    public float altitudeM;

    public ObserverLocation(double latitudeDeg, double longitudeDeg, float altitudeM) {
        this.latitudeDeg = latitudeDeg;
        this.longitudeDeg = longitudeDeg;
        this.altitudeM = altitudeM;
    }
}
