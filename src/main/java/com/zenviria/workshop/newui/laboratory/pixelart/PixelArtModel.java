/*
 * Holds a pixel-art grid as palette indices plus a snapshot of the starting indices, and renders
 * it to a scaled bitmap. Cells change through setIndex and erase, and erase restores a cell from
 * that snapshot. copyIndices and restoreIndices give callers whole-grid snapshots. palette is what
 * colorAt and toBitmap show, while basePalette keeps the unaltered colors that applyFx derives
 * palette from. shufflePalette reorders both palettes and rewrites both index grids together so
 * they stay consistent.
 */
package com.zenviria.workshop.newui.laboratory.pixelart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/** Quantized pixel grid: small grid, few palette colors, full erase per cell. */
public class PixelArtModel {

    /**
     * FX_CONTRAST changes palette colors in applyFx, while FX_CRT only draws scanlines in
     * toBitmap.
     */
    public static final int FX_NONE = 0;
    public static final int FX_CRT = 1;
    public static final int FX_CONTRAST = 2;

    public final int cols;
    public final int rows;
    /**
     * Colors currently shown; applyFx and shufflePalette replace this array rather than editing
     * it.
     */
    public int[] palette;
    /**
     * Colors without any effect, used as the source by applyFx and shufflePalette.
     */
    public int[] basePalette;
    public final int[][] indices;
    /**
     * Starting indices, kept as a separate copy so erase can restore cells.
     */
    public final int[][] originalIndices;

    public PixelArtModel(int cols, int rows, int[] palette, int[][] indices) {
        this.cols = cols;
        this.rows = rows;
        this.palette = palette;
        this.basePalette = palette.clone();
        // The given array is stored as is, so the caller and the model see each other's writes to
        // it.
        this.indices = indices;
        this.originalIndices = new int[rows][cols];
        for (int y = 0; y < rows; y++) {
            System.arraycopy(indices[y], 0, originalIndices[y], 0, cols);
        }
    }

    public int colorAt(int x, int y) {
        if (x < 0 || y < 0 || x >= cols || y >= rows) {
            return Color.BLACK;
        }
        final int idx = indices[y][x];
        // An index outside the palette, for example one brought in by restoreIndices, also renders
        // as black instead of throwing.
        if (idx < 0 || idx >= palette.length) {
            return Color.BLACK;
        }
        return palette[idx];
    }

    public void setIndex(int x, int y, int paletteIndex) {
        if (x < 0 || y < 0 || x >= cols || y >= rows) {
            return;
        }
        // Out-of-range positions or indices are ignored silently, so this method never stores an
        // index outside the palette.
        if (paletteIndex < 0 || paletteIndex >= palette.length) {
            return;
        }
        indices[y][x] = paletteIndex;
    }

    public void erase(int x, int y) {
        if (x < 0 || y < 0 || x >= cols || y >= rows) {
            return;
        }
        // Erasing restores the cell's starting index rather than clearing it.
        indices[y][x] = originalIndices[y][x];
    }

    public int indexAt(int x, int y) {
        if (x < 0 || y < 0 || x >= cols || y >= rows) {
            // Out of bounds yields 0, the same value as a cell using palette entry 0.
            return 0;
        }
        return indices[y][x];
    }

    public int[][] copyIndices() {
        // Deep copy, so later edits do not change the snapshot handed out.
        final int[][] copy = new int[rows][cols];
        for (int y = 0; y < rows; y++) {
            System.arraycopy(indices[y], 0, copy[y], 0, cols);
        }
        return copy;
    }

    public void restoreIndices(int[][] from) {
        // A snapshot with the wrong row count is ignored entirely, and a single row of the wrong
        // width is skipped, leaving that row as it is. Values are not checked against the palette.
        if (from == null || from.length != rows) {
            return;
        }
        for (int y = 0; y < rows; y++) {
            if (from[y] == null || from[y].length != cols) {
                continue;
            }
            System.arraycopy(from[y], 0, indices[y], 0, cols);
        }
    }

    /** Visual palette swap; grid indices remap so every cell keeps a valid color. */
    public void shufflePalette(Random rng) {
        if (palette == null || palette.length < 2) {
            return;
        }
        final int n = palette.length;
        final int[] order = new int[n];
        for (int i = 0; i < n; i++) {
            order[i] = i;
        }
        // Fisher-Yates shuffle: order[newIdx] names the old index whose color moves to newIdx.
        for (int i = n - 1; i > 0; i--) {
            final int j = rng.nextInt(i + 1);
            final int t = order[i];
            order[i] = order[j];
            order[j] = t;
        }
        final int[] shuffled = new int[n];
        final int[] oldToNew = new int[n];
        // Colors come from basePalette when its length matches, so a contrast palette is replaced
        // by unaltered colors until applyFx runs again.
        final int[] source = basePalette != null && basePalette.length == n ? basePalette : palette;
        for (int newIdx = 0; newIdx < n; newIdx++) {
            final int oldIdx = order[newIdx];
            shuffled[newIdx] = source[oldIdx];
            // oldToNew inverts the permutation. With order [2,0,1], old 0 maps to 1 and
            // shuffled[1] holds source[0], so each cell keeps its color under a new index.
            oldToNew[oldIdx] = newIdx;
        }
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                final int oldIdx = indices[y][x];
                if (oldIdx >= 0 && oldIdx < n) {
                    indices[y][x] = oldToNew[oldIdx];
                }
                // originalIndices is remapped too; otherwise erase would restore indices pointing
                // at different colors.
                final int origIdx = originalIndices[y][x];
                if (origIdx >= 0 && origIdx < n) {
                    originalIndices[y][x] = oldToNew[origIdx];
                }
            }
        }
        palette = shuffled;
        // basePalette is reset to the new order so later applyFx calls line up with the remapped
        // indices.
        basePalette = shuffled.clone();
    }

    public void applyFx(int fxMode) {
        if (basePalette == null) {
            basePalette = palette.clone();
        }
        // Any mode other than FX_CONTRAST, including FX_CRT, restores an unaltered copy of
        // basePalette.
        if (fxMode == FX_CONTRAST) {
            palette = contrastPalette(basePalette);
        } else {
            palette = basePalette.clone();
        }
    }

    private static int[] contrastPalette(int[] source) {
        final int[] out = new int[source.length];
        for (int i = 0; i < source.length; i++) {
            int r = Color.red(source[i]);
            int g = Color.green(source[i]);
            int b = Color.blue(source[i]);
            r = stretch(r);
            g = stretch(g);
            b = stretch(b);
            // Color.rgb makes every output opaque, dropping any alpha in the source colors.
            out[i] = Color.rgb(clamp(r), clamp(g), clamp(b));
        }
        return out;
    }

    /**
     * Scales the distance from mid-grey by 1.55, so 200 becomes 240, while 30 becomes -24, which
     * the caller clamps to 0.
     */
    private static int stretch(int channel) {
        final float x = channel / 255f;
        final float strength = 1.55f;
        final float y = (x - 0.5f) * strength + 0.5f;
        return Math.round(y * 255f);
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }

    public Bitmap toBitmap(int scalePx, int fxMode) {
        // Cell size is the largest whole pixel count that lets cols cells fit in scalePx, with a
        // minimum of 1. At 64 columns, 512 gives 8 px cells, 600 gives 9 px (576 wide), and
        // anything below 64 gives 1 px.
        final int cell = Math.max(1, Math.max(cols, scalePx) / cols);
        final int w = cols * cell;
        final int h = rows * cell;
        final Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // One buffer is filled per grid row and written cell times, rather than writing each pixel
        // separately.
        final int[] row = new int[w];
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                final int color = colorAt(x, y);
                final int startX = x * cell;
                for (int dx = 0; dx < cell; dx++) {
                    row[startX + dx] = color;
                }
            }
            final int startY = y * cell;
            for (int dy = 0; dy < cell; dy++) {
                bmp.setPixels(row, 0, w, 0, startY + dy, w, 1);
            }
        }
        // The CRT look is drawn over the rendered pixels; contrast is already in palette, so
        // FX_CONTRAST needs no step here.
        if (fxMode == FX_CRT) {
            applyCrtOverlay(bmp);
        }
        return bmp;
    }

    public Bitmap toBitmap(int scalePx) {
        return toBitmap(scalePx, FX_NONE);
    }

    private static void applyCrtOverlay(Bitmap bmp) {
        final Canvas canvas = new Canvas(bmp);
        final Paint lines = new Paint();
        lines.setColor(0x33000000);
        final int h = bmp.getHeight();
        final int w = bmp.getWidth();
        // A faint dark one-pixel line every third row imitates scanlines.
        for (int y = 0; y < h; y += 3) {
            canvas.drawRect(0, y, w, y + 1, lines);
        }
        final Paint vignette = new Paint();
        vignette.setColor(0x14FFFFFF);
        // A faint white band covers the top 8% of the height.
        canvas.drawRect(0, 0, w, h * 0.08f, vignette);
    }
}
