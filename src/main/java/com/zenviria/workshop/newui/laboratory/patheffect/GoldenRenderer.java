/*
 * Renders the revealed outline as a wide blurred amber glow, a solid gold stroke and a pale gold
 * core. During the reveal it draws a cross-shaped sparkle at the pen head, turned to follow the
 * path direction. Colours and widths are fixed at construction; only alpha changes per frame, and
 * only during the fade.
 */
package com.zenviria.workshop.newui.laboratory.patheffect;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * 渲染器：鎏金 (Amber glow + Gold stroke + Pale gold core + Four-point sparkle at the head)
 */
public class GoldenRenderer implements EffectRenderer {

    private final Paint glow, gold, core, sparkle;

    public GoldenRenderer() {
        glow = new Paint(Paint.ANTI_ALIAS_FLAG);
        glow.setStyle(Paint.Style.STROKE);
        glow.setStrokeWidth(18f);
        glow.setColor(0x88FFAB00);
        glow.setMaskFilter(new BlurMaskFilter(18, BlurMaskFilter.Blur.NORMAL));

        gold = new Paint(Paint.ANTI_ALIAS_FLAG);
        gold.setStyle(Paint.Style.STROKE);
        gold.setStrokeWidth(8f);
        gold.setColor(0xFFFFC107);

        core = new Paint(Paint.ANTI_ALIAS_FLAG);
        core.setStyle(Paint.Style.STROKE);
        core.setStrokeWidth(3f);
        core.setColor(0xFFFFF8E1);

        sparkle = new Paint(Paint.ANTI_ALIAS_FLAG);
        sparkle.setStyle(Paint.Style.STROKE);
        sparkle.setStrokeWidth(2f);
        sparkle.setColor(Color.WHITE);
    }

    @Override
    public void draw(Canvas canvas, Path revealedPath, Path fullPath, float[] headPos, float[] headTan,
                     float progress, int phase, int alpha, RectF textBounds) {
        // Full opacity except in PHASE_FADE.
        int a = (phase == PathEffectTextView.PHASE_FADE) ? alpha : 255;
        glow.setAlpha(a);
        gold.setAlpha(a);
        core.setAlpha(a);

        // Widest to thinnest, so the pale core lies on top.
        canvas.drawPath(revealedPath, glow);
        canvas.drawPath(revealedPath, gold);
        canvas.drawPath(revealedPath, core);

        // A cross of arms 12 long, turned with the head's tangent.
        if (phase == PathEffectTextView.PHASE_REVEAL && headPos[0] != 0) {
            sparkle.setAlpha(a);
            // headTan is scaled by 12, so the arms are exactly 12 long only when the tangent has
            // unit length; for example, tangent (1,0) gives tx = 12 and ty = 0.
            float tx = headTan[0] * 12, ty = headTan[1] * 12;
            // First arm lies along the tangent, centred on the head.
            canvas.drawLine(headPos[0] - tx, headPos[1] - ty, headPos[0] + tx, headPos[1] + ty, sparkle);
            // Second arm uses (ty, -tx), the tangent turned a quarter turn, so the two arms cross
            // at right angles. With tangent (1,0) it runs vertically from y-12 to y+12.
            canvas.drawLine(headPos[0] + ty, headPos[1] - tx, headPos[0] - ty, headPos[1] + tx, sparkle);
        }
    }
}
