/*
 * Turns a bitmap into a small indexed grid. convert picks grid dimensions from the requested width
 * and the source aspect ratio, and averages sampled pixels over each cell's source rectangle. It
 * then asks PixelArtPalette for a palette built from those averages and stores each cell as the
 * index nearestIndex returns. requantize repeats only the palette step, reading colors back
 * through colorAt, so cell edits and the palette currently shown feed the new palette.
 */
package com.zenviria.workshop.newui.laboratory.pixelart;

import android.graphics.Bitmap;
import android.graphics.Color;

/** Bitmap → low-resolution pixel grid (region-average downsample, then palette-mapped). */
public final class PixelArtConverter {

    private PixelArtConverter() {}

    /** @param targetCols target grid width. */
    public static PixelArtModel convert(Bitmap source, int targetCols, int colorMode, int paletteSize) {
        if (source == null || source.isRecycled()) {
            throw new IllegalArgumentException("source bitmap invalid");
        }
        // Width is clamped to 8..96 cells, so 200 becomes 96 and 3 becomes 8.
        final int cols = Math.max(8, Math.min(96, targetCols));
        final float aspect = source.getHeight() / (float) Math.max(1, source.getWidth());
        // Rows follow the source aspect ratio with a floor of 8; for example, 64 columns over a
        // 1000x1500 bitmap gives 96 rows. The max(1, ...) guards a zero width.
        final int rows = Math.max(8, Math.round(cols * aspect));
        final int maxGrid = 160;
        // Rows are capped at 160, so a very tall source gets cells that each cover a taller source
        // band.
        final int fitRows = Math.min(rows, maxGrid);
        final int fitCols = Math.min(cols, maxGrid);
        final int c = fitCols;
        final int r = fitRows;

        final int[] gridColors = new int[c * r];
        final int bw = source.getWidth();
        final int bh = source.getHeight();
        for (int y = 0; y < r; y++) {
            // Integer division splits the height into r nearly equal bands; with bh 100 and r 30,
            // row 0 covers 0..3 and row 1 covers 3..6.
            final int y0 = y * bh / r;
            int y1 = Math.min(bh, (y + 1) * bh / r);
            // Each cell covers at least one source pixel
            if (y1 <= y0) {
                // When the source is shorter than the grid, for example bh 5 and r 8, row 0 gets
                // 0..0 and is widened to 0..1, so neighbouring cells may repeat a source pixel.
                y1 = Math.min(bh, y0 + 1);
            }
            for (int x = 0; x < c; x++) {
                final int x0 = x * bw / c;
                int x1 = Math.min(bw, (x + 1) * bw / c);
                if (x1 <= x0) {
                    x1 = Math.min(bw, x0 + 1);
                }
                gridColors[y * c + x] = averageRegion(source, x0, y0, x1, y1);
            }
        }

        final int[] palette = PixelArtPalette.paletteForMode(colorMode, gridColors, paletteSize);
        final int[][] indices = new int[r][c];
        for (int y = 0; y < r; y++) {
            for (int x = 0; x < c; x++) {
                final int argb = gridColors[y * c + x];
                indices[y][x] = PixelArtPalette.nearestIndex(argb, palette);
            }
        }
        return new PixelArtModel(c, r, palette, indices);
    }

    /** Re-map the same grid without re-downsampling. */
    public static PixelArtModel requantize(PixelArtModel previous, int colorMode, int paletteSize) {
        // A null model yields null rather than an exception, unlike convert with a bad bitmap.
        if (previous == null) {
            return null;
        }
        final int[] flat = new int[previous.cols * previous.rows];
        for (int y = 0; y < previous.rows; y++) {
            for (int x = 0; x < previous.cols; x++) {
                flat[y * previous.cols + x] = previous.colorAt(x, y);
            }
        }
        final int[] palette = PixelArtPalette.paletteForMode(colorMode, flat, paletteSize);
        final int[][] indices = new int[previous.rows][previous.cols];
        for (int y = 0; y < previous.rows; y++) {
            for (int x = 0; x < previous.cols; x++) {
                indices[y][x] = PixelArtPalette.nearestIndex(flat[y * previous.cols + x], palette);
            }
        }
        return new PixelArtModel(previous.cols, previous.rows, palette, indices);
    }

    /**
     * Averages RGB over a sparse sample whose stride is an eighth of the span: a 20-pixel span
     * samples every 2nd column (10 samples), while spans under 16 sample every pixel. Sums are
     * long, and alpha is ignored, so the result is always opaque.
     */
    private static int averageRegion(Bitmap bitmap, int x0, int y0, int x1, int y1) {
        long r = 0;
        long g = 0;
        long b = 0;
        int n = 0;
        final int step = Math.max(1, ((x1 - x0) / 8));
        final int stepY = Math.max(1, ((y1 - y0) / 8));
        for (int y = y0; y < y1; y += stepY) {
            for (int x = x0; x < x1; x += step) {
                final int px = bitmap.getPixel(x, y);
                r += Color.red(px);
                g += Color.green(px);
                b += Color.blue(px);
                n++;
            }
        }
        // Only reached for an empty region; the widening in convert keeps each region at least one
        // pixel wide and tall.
        if (n == 0) {
            return Color.BLACK;
        }
        return Color.rgb((int) (r / n), (int) (g / n), (int) (b / n));
    }
}
