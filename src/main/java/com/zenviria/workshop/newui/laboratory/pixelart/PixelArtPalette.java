/*
 * Builds color palettes for pixel art and maps colors onto them. paletteForMode returns a copy of
 * one of two fixed tables, or an adaptive palette computed from a pixel buffer by extractAdaptive;
 * nearestIndex then picks the palette entry closest to a given color. Adaptive extraction puts
 * every pixel, forced opaque, into one Bucket. It then keeps splitting the bucket with the widest
 * single-channel spread at the median of that channel, and finally returns each bucket's mean
 * color. Each Bucket caches its per-channel min and max, computed when it is constructed.
 */
package com.zenviria.workshop.newui.laboratory.pixelart;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PixelArtPalette {
    private PixelArtPalette() {}

    public static final int MODE_ADAPTIVE = 0;
    public static final int MODE_GAME_BOY = 1;
    public static final int MODE_NES = 2;

    public static final int[] GAME_BOY = new int[] {
            0xFF0F380F, 0xFF306230, 0xFF8BAC0F, 0xFF9BBC0F
    };

    public static final int[] NES = new int[] {
            -16777216, -197380, -460552, -4408132, -8618884, -5970692, -12796676, -16746248,
            -16776964, -12310340, -7077756, -5767136, -5763072, -7859200, -11522048, -16746496, -16750592, -16754688,
            -16760744, -493320, -9926404, -13102884, -3932072, -1834920, -509952, -1811440, -5473280, -16730112,
            -16734208, -16734140, -16742264, -468872, -493480, -501608, -2621236, -4718408, -16717824, -4655080,
            -10954668, -10946408, -16717608, -8882056, -197380
    };

    /**
     * Any mode other than the two fixed ones falls through to adaptive, with adaptiveCount clamped
     * to 2..32 (50 becomes 32, 1 becomes 2); the fixed tables are cloned so a caller editing the
     * result leaves the shared static arrays unchanged.
     */
    public static int[] paletteForMode(int mode, int[] pixelBuf, int adaptiveCount) {
        switch (mode) {
            case MODE_GAME_BOY:
                return GAME_BOY.clone();
            case MODE_NES:
                return NES.clone();
            case MODE_ADAPTIVE:
            default:
                return extractAdaptive(pixelBuf, Math.max(2, Math.min(32, adaptiveCount)));
        }
    }

    /**
     * Uses squared Euclidean distance over red, green and blue, ignoring alpha; because the
     * comparison is strict, ties keep the lower index, and an empty palette yields 0.
     */
    public static int nearestIndex(int color, int[] palette) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        int best = 0;
        long bestDist = Long.MAX_VALUE;
        for (int i = 0; i < palette.length; i++) {
            int pc = palette[i];
            int pr = (pc >> 16) & 0xFF;
            int pg = (pc >> 8) & 0xFF;
            int pb = pc & 0xFF;
            long dr = r - pr;
            long dg = g - pg;
            long db = b - pb;
            long dist = dr * dr + dg * dg + db * db;
            if (dist < bestDist) {
                bestDist = dist;
                best = i;
            }
        }
        return best;
    }

    /** Median-cut adaptive palette extraction. */
    public static int[] extractAdaptive(int[] pixels, int maxColors) {
        // Null or empty input gives a fixed two-entry palette of opaque black and opaque white,
        // whatever maxColors is.
        if (pixels == null || pixels.length == 0) {
            return new int[] {0xFF000000, 0xFFFFFFFF};
        }
        List<Integer> sample = new ArrayList<>(pixels.length);
        // Alpha is forced to opaque, so transparent pixels still contribute their RGB and every
        // averaged output color is opaque.
        for (int p : pixels) {
            sample.add(0xFF000000 | (p & 0xFFFFFF));
        }
        List<Bucket> buckets = new ArrayList<>();
        buckets.add(new Bucket(sample));
        // Stops at maxColors buckets or when no bucket holds more than one color; a bucket of
        // identical colors has range 0, which still beats the starting -1, so it can be split and
        // yield repeated entries.
        while (buckets.size() < maxColors) {
            Bucket toSplit = null;
            int splitIndex = -1;
            int bestRange = -1;
            for (int i = 0; i < buckets.size(); i++) {
                Bucket b = buckets.get(i);
                if (b.colors.size() <= 1) continue;
                int range = b.channelRange();
                // Strict comparison means that, among equally wide buckets, the earliest one in
                // the list is split.
                if (range > bestRange) {
                    bestRange = range;
                    toSplit = b;
                    splitIndex = i;
                }
            }
            if (toSplit == null) {
                break;
            }
            Bucket[] split = toSplit.split();
            // The lower half replaces the split bucket in place and the upper half is appended, so
            // output order follows this list order.
            buckets.set(splitIndex, split[0]);
            buckets.add(split[1]);
        }
        // The output can be shorter than maxColors, for example when there are fewer pixels than
        // requested colors.
        int[] out = new int[buckets.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = buckets.get(i).average();
        }
        return out;
    }

    private static final class Bucket {
        final List<Integer> colors;
        int minR = 255, maxR = 0, minG = 255, maxG = 0, minB = 255, maxB = 0;

        Bucket(List<Integer> colors) {
            this.colors = colors;
            recompute();
        }

        void recompute() {
            minR = 255; maxR = 0; minG = 255; maxG = 0; minB = 255; maxB = 0;
            for (int c : colors) {
                int r = (c >> 16) & 0xFF;
                int g = (c >> 8) & 0xFF;
                int b = c & 0xFF;
                if (r < minR) minR = r;
                if (r > maxR) maxR = r;
                if (g < minG) minG = g;
                if (g > maxG) maxG = g;
                if (b < minB) minB = b;
                if (b > maxB) maxB = b;
            }
        }

        int channelRange() {
            int rr = maxR - minR;
            int rg = maxG - minG;
            int rb = maxB - minB;
            return Math.max(rr, Math.max(rg, rb));
        }

        /**
         * Picks the axis with the widest spread, preferring red, then green, on ties. The list is
         * sorted in place along that axis and cut at size/2: 5 colors give halves of 2 and 3. The
         * clamps keep both halves non-empty for any size of at least 2, which the caller
         * guarantees.
         */
        Bucket[] split() {
            int rr = maxR - minR;
            int rg = maxG - minG;
            int rb = maxB - minB;
            int axis = 0;
            if (rr >= rg && rr >= rb) axis = 0;
            else if (rg >= rb) axis = 1;
            else axis = 2;
            final int sortAxis = axis;
            Collections.sort(colors, (a, b) -> {
                int av = sortAxis == 0 ? (a >> 16) & 0xFF : sortAxis == 1 ? (a >> 8) & 0xFF : a & 0xFF;
                int bv = sortAxis == 0 ? (b >> 16) & 0xFF : sortAxis == 1 ? (b >> 8) & 0xFF : b & 0xFF;
                return Integer.compare(av, bv);
            });
            int mid = colors.size() / 2;
            if (mid <= 0) mid = 1;
            if (mid >= colors.size()) mid = colors.size() - 1;
            // Each half is copied into its own list, so the child buckets do not share storage
            // with this bucket's list.
            return new Bucket[] {
                    new Bucket(new ArrayList<>(colors.subList(0, mid))),
                    new Bucket(new ArrayList<>(colors.subList(mid, colors.size())))
            };
        }

        /**
         * Takes the integer mean per channel, truncated: reds 10 and 13 average to 11. Math.max(1,
         * n) avoids division by zero, so an empty bucket gives opaque black.
         */
        int average() {
            long r = 0, g = 0, b = 0;
            for (int c : colors) {
                r += (c >> 16) & 0xFF;
                g += (c >> 8) & 0xFF;
                b += c & 0xFF;
            }
            int n = Math.max(1, colors.size());
            return 0xFF000000 | (((int) (r / n)) << 16) | (((int) (g / n)) << 8) | (int) (b / n);
        }
    }
}
