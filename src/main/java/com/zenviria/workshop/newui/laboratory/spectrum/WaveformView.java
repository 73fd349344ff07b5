/*
 * Draws an array of samples as a connected line across the view. setSamples stores the array and
 * asks for a redraw. onDraw spreads the points evenly over the width and joins each to the next,
 * with 1 at the top, -1 at the bottom and 0 at mid-height.
 */
package com.zenviria.workshop.newui.laboratory.spectrum;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Draws samples in -1..1 as a line across the view, 0 at mid-height. */
public class WaveformView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Empty until setSamples is called, so the first draw has no lines.
     */
    private float[] samples = new float[0];

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#B7C9B1"));
        paint.setStrokeWidth(2);
    }

    public void setSamples(float[] samples) {
        this.samples = samples;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float mid = getHeight() / 2f;
        // With fewer than two samples the step is 0 and the loop draws nothing; 512 samples over
        // 511 px give a step of 1 px.
        float step = samples.length > 1 ? (float) getWidth() / (samples.length - 1) : 0;
        for (int i = 1; i < samples.length; i++) {
            // y = mid - s * mid puts 1 at the top edge and -1 at the bottom.
            canvas.drawLine((i - 1) * step, mid - samples[i - 1] * mid, i * step, mid - samples[i] * mid, paint);
        }
    }
}
