/*
 * Draws the revealed outline as a wide blurred deep blue swell, a narrower blurred teal stroke and
 * a thin foam core. During the reveal it adds two small hollow bubble rings near the pen head.
 * Bubble positions and sizes come from an unseeded Random kept for the renderer's life, so they
 * change on every frame.
 */
package com.zenviria.workshop.newui.laboratory.patheffect;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.Random;

/**
 * 渲染器：海浪 (Deep blue swell + Teal water + Foam core + Bubbles at the head)
 */
public class OceanWaveRenderer implements EffectRenderer {

    private final Paint swell, water, foam, bubble;
    private final Random random = new Random();

    public OceanWaveRenderer() {
        swell = new Paint(Paint.ANTI_ALIAS_FLAG);
        swell.setStyle(Paint.Style.STROKE);
        swell.setStrokeWidth(20f);
        swell.setColor(0x770D47A1);
        swell.setMaskFilter(new BlurMaskFilter(20, BlurMaskFilter.Blur.NORMAL));

        water = new Paint(Paint.ANTI_ALIAS_FLAG);
        water.setStyle(Paint.Style.STROKE);
        water.setStrokeWidth(9f);
        water.setColor(0xCC00B8D4);
        water.setMaskFilter(new BlurMaskFilter(6, BlurMaskFilter.Blur.NORMAL));

        foam = new Paint(Paint.ANTI_ALIAS_FLAG);
        foam.setStyle(Paint.Style.STROKE);
        foam.setStrokeWidth(3f);
        foam.setColor(0xFFE0F7FA);

        bubble = new Paint(Paint.ANTI_ALIAS_FLAG);
        bubble.setStyle(Paint.Style.STROKE);
        bubble.setStrokeWidth(1.5f);
        bubble.setColor(0xFFB2EBF2);
    }

    @Override
    public void draw(Canvas canvas, Path revealedPath, Path fullPath, float[] headPos, float[] headTan,
                     float progress, int phase, int alpha, RectF textBounds) {
        // Full opacity except in PHASE_FADE.
        int a = (phase == PathEffectTextView.PHASE_FADE) ? alpha : 255;
        // Replaces the constructor's 0x77 and 0xCC alpha bytes.
        swell.setAlpha(a);
        water.setAlpha(a);
        foam.setAlpha(a);

        canvas.drawPath(revealedPath, swell);
        canvas.drawPath(revealedPath, water);
        canvas.drawPath(revealedPath, foam);

        // Two rings of radius 2..6 float up to 25 above the head, within ±10 sideways.
        if (phase == PathEffectTextView.PHASE_REVEAL && headPos[0] != 0) {
            // The bubble colour never changes, so setting its alpha once before the loop is
            // enough.
            bubble.setAlpha(a);
            for (int i = 0; i < 2; i++) {
                // Subtracting from y moves bubbles upward, because canvas y grows downward. The
                // 1.5-wide stroke style keeps each ring hollow.
                float px = headPos[0] + (random.nextFloat() - 0.5f) * 20;
                float py = headPos[1] - random.nextFloat() * 25;
                canvas.drawCircle(px, py, 2 + random.nextFloat() * 4, bubble);
            }
        }
    }
}
