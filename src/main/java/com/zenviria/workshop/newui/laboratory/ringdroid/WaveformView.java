/*
 * Draws a SoundFile as one vertical peak line per pixel column, together with a gridline for each
 * second, a dimmed area outside the selection, selection borders and a play marker. Peaks are
 * computed on the first draw and dropped whenever the sound or the view size changes, so onDraw
 * recomputes them at the new width. Selection and play position are pixel columns. Callers map
 * frames with frameToPixel and pixelToFrame, which need a sound to be set first.
 */
package com.zenviria.workshop.newui.laboratory.ringdroid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zenviria.workshop.R;

import java.util.Locale;

/**
 * The whole sound across the view's width: one peak line a pixel column, the selection between
 * the start and end columns in the selected colour, a grid line and time each second, and the
 * play position.
 */
public class WaveformView extends View {

    private final Paint selected = paint(R.color.waveform_selected);
    private final Paint unselected = paint(R.color.waveform_unselected);
    private final Paint overlay = paint(R.color.waveform_unselected_bkgnd_overlay);
    private final Paint grid = paint(R.color.grid_line);
    private final Paint border = paint(R.color.selection_border);
    private final Paint playback = paint(R.color.playback_indicator);
    private final Paint timecode = paint(R.color.timecode);

    private SoundFile sound;
    /** Peak of each pixel column, 0 to 1. */
    private float[] peaks;
    private int start, end, playPosition = -1;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        timecode.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        timecode.setShadowLayer(2, 1, 1, ContextCompat.getColor(context, R.color.timecode_shadow));
    }

    private Paint paint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(getContext(), color));
        return paint;
    }

    public void setSoundFile(SoundFile sound) {
        this.sound = sound;
        peaks = null;
        invalidate();
    }

    /** Columns of the selection and of the play position (-1: none). */
    public void setSelection(int start, int end, int playPosition) {
        this.start = start;
        this.end = end;
        this.playPosition = playPosition;
        invalidate();
    }

    /**
     * The long product keeps long sounds from overflowing int, and max(1, width) avoids division
     * by zero before layout; for example, width 1000 and 441000 frames map x = 10 to frame 4410.
     */
    public int pixelToFrame(int x) {
        return (int) ((long) x * sound.getFrames() / Math.max(1, getWidth()));
    }

    public int frameToPixel(int frame) {
        return (int) ((long) frame * getWidth() / Math.max(1, sound.getFrames()));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        peaks = null;
    }

    /**
     * Column x covers frames pixelToFrame(x) up to pixelToFrame(x + 1), and at least one frame, so
     * a sound shorter than the view still gives each column a sample. max starts at 1, so a silent
     * sound divides by 1 and draws flat, while the loudest column ends at exactly 1.
     */
    private void computePeaks() {
        int width = getWidth();
        peaks = new float[width];
        int max = 1;
        for (int x = 0; x < width; x++) {
            int from = pixelToFrame(x) * sound.channels;
            int to = Math.max(from + sound.channels, pixelToFrame(x + 1) * sound.channels);
            int peak = 0;
            for (int i = from; i < to && i < sound.samples.length; i++) {
                // Math.abs on the int-widened sample turns -32768 into 32768 without overflow.
                peak = Math.max(peak, Math.abs(sound.samples[i]));
            }
            peaks[x] = peak;
            max = Math.max(max, peak);
        }
        for (int x = 0; x < width; x++) peaks[x] /= max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (sound == null || getWidth() == 0) return;
        if (peaks == null) computePeaks();
        int width = getWidth(), height = getHeight();
        float middle = height / 2f;
        // Gridlines start at second 1 and stop at the first second whose column falls past the
        // right edge.
        for (int second = 1; frameToPixel(second * sound.sampleRate) < width; second++) {
            int x = frameToPixel(second * sound.sampleRate);
            canvas.drawLine(x, 0, x, height, grid);
            canvas.drawText(String.format(Locale.US, "%d", second), x + 4, timecode.getTextSize(), timecode);
        }
        for (int x = 0; x < width; x++) {
            boolean in = x >= start && x < end;
            // Leaves 2 pixels of margin at top and bottom; the +1 below keeps a silent column one
            // pixel tall.
            float half = peaks[x] * (middle - 2);
            canvas.drawLine(x, middle - half, x, middle + half + 1, in ? selected : unselected);
            if (!in) canvas.drawLine(x, 0, x, height, overlay);
        }
        canvas.drawLine(start, 0, start, height, border);
        canvas.drawLine(end, 0, end, height, border);
        if (playPosition >= 0) canvas.drawLine(playPosition, 0, playPosition, height, playback);
    }
}
