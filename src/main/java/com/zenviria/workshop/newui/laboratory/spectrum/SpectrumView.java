/*
 * Draws an array of band levels as vertical bars. A caller passes levels in 0..1 through
 * setMagnitudes, which stores them and asks for a redraw. onDraw splits the width evenly among the
 * bars and fills each from the bottom up to its level.
 */
package com.zenviria.workshop.newui.laboratory.spectrum;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Draws the spectrum as bars, one per band, each 0..1 of the height. */
public class SpectrumView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Empty until the first setMagnitudes, and onDraw draws nothing while it is.
     */
    private float[] magnitudes = new float[0];

    public SpectrumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#8FA8B8"));
    }

    public void setMagnitudes(float[] magnitudes) {
        // The array is kept as given, not copied.
        this.magnitudes = magnitudes;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (magnitudes.length == 0) return;
        // With a 640 px width and 64 bands each bar gets 10 px, and bar 0 is drawn from 1 to 9 px.
        float w = (float) getWidth() / magnitudes.length;
        for (int i = 0; i < magnitudes.length; i++) {
            // A level of 1 reaches the top and 0 gives a bar of no height; values outside 0..1 are
            // not clamped here.
            float top = getHeight() * (1 - magnitudes[i]);
            canvas.drawRect(i * w + 1, top, (i + 1) * w - 1, getHeight(), paint);
        }
    }
}
