/*
 * Draws the revealed outline as a wide red blurred glow with a thin pale core over it. While the
 * reveal runs and a head point exists, it also puts a small white dot at the leading edge.
 */
package com.zenviria.workshop.newui.laboratory.patheffect;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class RubyPulseRenderer implements EffectRenderer {

    private final Paint glow, core;

    public RubyPulseRenderer() {
        glow = new Paint(Paint.ANTI_ALIAS_FLAG);
        glow.setStyle(Paint.Style.STROKE);
        glow.setStrokeWidth(16f);
        glow.setColor(0x99FF1744);
        glow.setMaskFilter(new BlurMaskFilter(18, BlurMaskFilter.Blur.NORMAL));

        core = new Paint(Paint.ANTI_ALIAS_FLAG);
        core.setStyle(Paint.Style.STROKE);
        core.setStrokeWidth(5f);
        core.setColor(0xFFFFCDD2);
    }

    @Override
    public void draw(Canvas canvas, Path revealedPath, Path fullPath, float[] headPos, float[] headTan,
                     float progress, int phase, int alpha, RectF textBounds) {
        int a = (phase == PathEffectTextView.PHASE_FADE) ? alpha : 255;
        glow.setAlpha(a);
        core.setAlpha(a);

        canvas.drawPath(revealedPath, glow);
        canvas.drawPath(revealedPath, core);

        // The view sets the head x to 0 when there is no leading edge, so a non-zero x is taken to
        // mean the head exists.
        if (phase == PathEffectTextView.PHASE_REVEAL && headPos[0] != 0) {
            Paint headGlow = new Paint(Paint.ANTI_ALIAS_FLAG);
            headGlow.setColor(Color.WHITE);
            // The dot is half as opaque as the strokes, for example 127 when a is 255.
            headGlow.setAlpha(a / 2);
            canvas.drawCircle(headPos[0], headPos[1], 8f, headGlow);
        }
    }
}
