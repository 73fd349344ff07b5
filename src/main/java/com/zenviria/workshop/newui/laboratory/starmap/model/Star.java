/*
 * Gson-mapped catalogue star, with ra in hours and dec in degrees as equatorialToHorizontal
 * expects, plus a per-frame screen position.
 */
package com.zenviria.workshop.newui.laboratory.starmap.model;

public class Star {
    public int hr;
    public String name = "";
    public String name_cn = "";
    public float mag;
    /** 赤经（小时） */
    public double ra;
    /** 赤纬（度） */
    public double dec;
    public String constellation = "";
    public double distanceLy;

    /** 屏幕投影缓存（不序列化） */
    public transient ScreenPos screenPos;

    public static final class ScreenPos {
        public float x, y;
        public boolean visible;

        public ScreenPos(float x, float y, boolean visible) {
            this.x = x;
            this.y = y;
            this.visible = visible;
        }
    }
}
