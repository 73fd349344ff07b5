/*
 * Value object pairing a distance in meters with a timestamp and a method label; fields are set
 * once in the constructor and only read through getters.
 */
package com.zenviria.workshop.newui.laboratory.arruler.model;

public class MeasureRecord {
    private float distanceMeters;
    private long timestamp;
    private String method;

    public MeasureRecord(float distanceMeters, long timestamp, String method) {
        this.distanceMeters = distanceMeters;
        this.timestamp = timestamp;
        this.method = method;
    }

    public float getDistanceMeters() { return distanceMeters; }
    public long getTimestamp() { return timestamp; }
    public String getMethod() { return method; }
}
