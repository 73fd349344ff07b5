/*
 * Gson-mapped constellation record, with a nested LineSeg type for a projected screen segment
 * whose visible flag StarOverlayView checks before drawing it.
 */
package com.zenviria.workshop.newui.laboratory.starmap.model;

import java.util.ArrayList;
import java.util.List;

public class Constellation {
    public String id = "";
    public String name = "";
    public String name_cn = "";
    /**
     * The defaults keep these fields non-null when the JSON omits them; the integers in each inner
     * list are kept exactly as parsed.
     */
    public List<List<Integer>> lines = new ArrayList<>();

    /** 投影后的线段，用于绘制 */
    public static final class LineSeg {
        public float x1, y1, x2, y2;
        public boolean visible;

        public LineSeg(float x1, float y1, float x2, float y2, boolean visible) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
            this.visible = visible;
        }
    }
}
