/*
 * Strokes the revealed outline in three layers: a wide, heavily blurred dark splash, a narrower
 * blurred edge of the same tone, and a thin pale core. While the reveal runs and a head point
 * exists, it also draws a grey dot of radius 8 px at the leading edge. The paints are created
 * once, and each draw changes only their alpha.
 */
package com.zenviria.workshop.newui.laboratory.patheffect;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class ShadowInkRenderer implements EffectRenderer {

    /**
     * inkSplash and inkEdge share one base colour but differ in width and blur radius.
     */
    private final Paint inkSplash, inkEdge, inkCore, dotPaint;

    public ShadowInkRenderer() {
        inkSplash = new Paint(Paint.ANTI_ALIAS_FLAG);
        inkSplash.setStyle(Paint.Style.STROKE);
        inkSplash.setStrokeWidth(20f);
        inkSplash.setColor(0x6637474F);
        inkSplash.setMaskFilter(new BlurMaskFilter(22, BlurMaskFilter.Blur.NORMAL));

        inkEdge = new Paint(Paint.ANTI_ALIAS_FLAG);
        inkEdge.setStyle(Paint.Style.STROKE);
        inkEdge.setStrokeWidth(10f);
        inkEdge.setColor(0xAA37474F);
        inkEdge.setMaskFilter(new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL));

        inkCore = new Paint(Paint.ANTI_ALIAS_FLAG);
        inkCore.setStyle(Paint.Style.STROKE);
        inkCore.setStrokeWidth(4f);
        inkCore.setColor(0xFFECEFF1);

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(0xFF90A4AE);
    }

    @Override
    public void draw(Canvas canvas, Path revealedPath, Path fullPath, float[] headPos, float[] headTan,
                     float progress, int phase, int alpha, RectF textBounds) {
        // Opaque outside the fade; in the fade phase all three strokes and the dot use the view's
        // alpha.
        int a = (phase == PathEffectTextView.PHASE_FADE) ? alpha : 255;
        inkSplash.setAlpha(a);
        inkEdge.setAlpha(a);
        inkCore.setAlpha(a);

        // Drawn from widest to narrowest, so the pale core stays visible over the dark layers.
        canvas.drawPath(revealedPath, inkSplash);
        canvas.drawPath(revealedPath, inkEdge);
        canvas.drawPath(revealedPath, inkCore);

        // A non-zero head x marks a leading edge, which exists only while the reveal is partway
        // through.
        if (phase == PathEffectTextView.PHASE_REVEAL && headPos[0] != 0) {
            dotPaint.setAlpha(a);
            canvas.drawCircle(headPos[0], headPos[1], 8f, dotPaint);
        }
    }
}
