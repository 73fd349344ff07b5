/*
 * Immutable record of one image conversion: source and target format, byte sizes, pixel dimensions
 * and a timestamp, plus two helpers that judge the size change from the ratio of result bytes to
 * source bytes.
 */
package com.zenviria.workshop.newui.laboratory.imgformat;

/**
 * 图片格式转换历史
 */
public class ConvertHistory {
    public final String sourceFormat;
    public final String targetFormat;
    public final long sourceSize;
    public final long resultSize;
    public final int sourceWidth;
    public final int sourceHeight;
    public final int resultWidth;
    public final int resultHeight;
    public final long timestamp;

    public ConvertHistory(String sourceFormat, String targetFormat,
                          long sourceSize, long resultSize,
                          int sourceWidth, int sourceHeight,
                          int resultWidth, int resultHeight,
                          long timestamp) {
        this.sourceFormat = sourceFormat;
        this.targetFormat = targetFormat;
        this.sourceSize = sourceSize;
        this.resultSize = resultSize;
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
        this.resultWidth = resultWidth;
        this.resultHeight = resultHeight;
        this.timestamp = timestamp;
    }

    /**
     * Builds a percent ratio of result to source bytes; a zero source gives "N/A". Below 99 it
     * shows the drop, above 101 the growth, otherwise unchanged. For example, 1000 to 400 bytes
     * gives ratio 40 and "↓ 60%", and 1000 to 1500 gives "↑ 50%".
     */
    public String getSizeChangeText() {
        if (sourceSize == 0) return "N/A";
        double ratio = (double) resultSize / sourceSize * 100;
        if (ratio < 99) return String.format("↓ %.0f%%", 100 - ratio);
        if (ratio > 101) return String.format("↑ %.0f%%", ratio - 100);
        return "→ 不变";
    }

    /**
     * Uses the same 99% threshold as the down arrow in getSizeChangeText, so the two always agree
     * on a shrink.
     */
    public boolean isCompressed() {
        if (sourceSize == 0) return false;
        return (double) resultSize / sourceSize < 0.99;
    }
}
