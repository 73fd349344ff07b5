/*
 * Draws a fixed row of 32 rounded bars, each scaled against the largest value in the array last
 * given to setSpectrum. The first activeBars bars use the accent colour and the later ones a muted
 * colour. When the array is empty, from construction or after clear(), it draws only a hint line
 * of text instead. Callers push data through setSpectrum or clear, and both trigger a redraw with
 * invalidate().
 */
package com.zenviria.workshop.newui.laboratory.fourier;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** 频谱柱状图（32 根条） */
public class SpectrumView extends View {

    private static final int BAR_COUNT = 32;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    /**
     * Never null, because setSpectrum swaps null for an empty array; an empty array selects the
     * hint-text branch in onDraw.
     */
    private float[] amps = new float[0];
    private int activeBars = BAR_COUNT;

    public SpectrumView(Context ctx) {
        super(ctx);
        init();
    }

    public SpectrumView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        init();
    }

    private void init() {
        barPaint.setColor(Color.parseColor("#00E5FF"));
        emptyPaint.setColor(Color.parseColor("#1AFFFFFF"));
        textPaint.setColor(Color.parseColor("#50FFFFFF"));
        textPaint.setTextSize(22f);
        textPaint.setTextAlign(Paint.Align.LEFT);
    }

    public void setSpectrum(float[] amplitudes, int activeCount) {
        this.amps = amplitudes == null ? new float[0] : amplitudes;
        // Only the upper bound is clamped; zero or a negative count leaves every bar muted.
        this.activeBars = Math.min(activeCount, BAR_COUNT);
        invalidate();
    }

    public void clear() {
        // activeBars is left unchanged, so the next setSpectrum call must supply it again.
        amps = new float[0];
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (amps.length == 0) {
            canvas.drawText("频谱 · 画出图形后显示各谐波能量", 8, h / 2f + 8, textPaint);
            return;
        }
        float max = 0f;
        for (float a : amps) max = Math.max(max, a);
        // If every amplitude is zero or negative, nothing is drawn at all, not even the hint text.
        if (max <= 0) return;
        float gap = w * 0.008f;
        // Example: a width of 800 gives a gap of 6.4 and a bar width of (800 - 6.4 * 31) / 32 =
        // 18.8.
        float barW = (w - gap * (BAR_COUNT - 1)) / BAR_COUNT;
        float bottom = h;
        // Keeps 24px free above the tallest bar.
        float maxBarH = bottom - 24f;
        for (int i = 0; i < BAR_COUNT; i++) {
            float left = i * (barW + gap);
            // Dividing by max makes the largest amplitude fill maxBarH; indices past the array's
            // end count as zero.
            float amp = i < amps.length ? amps[i] / max : 0f;
            // A 2px floor keeps zero-height bars visible as a baseline.
            float barH = Math.max(2f, amp * maxBarH);
            rect.set(left, bottom - barH, left + barW, bottom);
            barPaint.setColor(i < activeBars ? Color.parseColor("#00E5FF") : Color.parseColor("#33444C"));
            // Positions beyond the supplied array use emptyPaint whatever activeBars says, so the
            // active/muted colour applies only to real data.
            canvas.drawRoundRect(rect, 3f, 3f, i < amps.length ? barPaint : emptyPaint);
        }
    }
}
