/*
 * Holds one measured point as a screen position plus optional world coordinates, and gives the
 * straight-line world distance between two points.
 */
package com.zenviria.workshop.newui.laboratory.arruler.model;

public class MeasurePoint {
    public float screenX;
    public float screenY;
    // 世界坐标
    public float worldX;
    public float worldY;
    public float worldZ;

    public MeasurePoint(float screenX, float screenY) {
        this.screenX = screenX;
        this.screenY = screenY;
    }

    public MeasurePoint(float screenX, float screenY, float worldX, float worldY, float worldZ) {
        this.screenX = screenX;
        this.screenY = screenY;
        this.worldX = worldX;
        this.worldY = worldY;
        this.worldZ = worldZ;
    }

    /**
     * Uses world coordinates only; a point built with the two-argument constructor keeps world
     * values at 0, so its distance to (3, 4, 0) is 5.
     */
    public float distanceTo(MeasurePoint other) {
        float dx = worldX - other.worldX;
        float dy = worldY - other.worldY;
        float dz = worldZ - other.worldZ;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
