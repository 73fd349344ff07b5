/*
 * Draws the revealed outline with a purple blurred glow and a thin light bolt stroke. On some
 * reveal frames it adds two random white spark lines, each with two segments, that start from the
 * head point, so the sparks flicker as the outline is drawn.
 */
package com.zenviria.workshop.newui.laboratory.patheffect;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.Random;

public class ThunderStormRenderer implements EffectRenderer {

    private final Paint glow, bolt, flash;
    /**
     * Shared across frames, so the sparks change shape and show up on some frames but not others.
     */
    private final Random random = new Random();

    public ThunderStormRenderer() {
        glow = new Paint(Paint.ANTI_ALIAS_FLAG);
        glow.setStyle(Paint.Style.STROKE);
        glow.setStrokeWidth(16f);
        glow.setColor(0x776200EA);
        glow.setMaskFilter(new BlurMaskFilter(18, BlurMaskFilter.Blur.NORMAL));

        bolt = new Paint(Paint.ANTI_ALIAS_FLAG);
        bolt.setStyle(Paint.Style.STROKE);
        bolt.setStrokeWidth(5f);
        bolt.setColor(0xFFE1BEE7);

        flash = new Paint(Paint.ANTI_ALIAS_FLAG);
        flash.setStyle(Paint.Style.STROKE);
        flash.setStrokeWidth(2f);
        flash.setColor(Color.WHITE);
    }

    @Override
    public void draw(Canvas canvas, Path revealedPath, Path fullPath, float[] headPos, float[] headTan,
                     float progress, int phase, int alpha, RectF textBounds) {
        // The strokes are fully opaque until the fade phase.
        int a = (phase == PathEffectTextView.PHASE_FADE) ? alpha : 255;
        glow.setAlpha(a);
        bolt.setAlpha(a);

        canvas.drawPath(revealedPath, glow);
        canvas.drawPath(revealedPath, bolt);

        // nextFloat is uniform in [0, 1), so sparks appear on about 70% of reveal frames that have
        // a head point.
        if (phase == PathEffectTextView.PHASE_REVEAL && headPos[0] != 0 && random.nextFloat() > 0.3f) {
            flash.setAlpha(a);
            float hx = headPos[0];
            float hy = headPos[1];
            // Two sparks per frame, each starting at the head.
            for (int i = 0; i < 2; i++) {
                // The bend point lies within 25 px of the head on each axis.
                float mx = hx + (random.nextFloat() - 0.5f) * 50;
                float my = hy + (random.nextFloat() - 0.5f) * 50;
                // The tip lies within 12.5 px of the bend point on each axis.
                float ex = mx + (random.nextFloat() - 0.5f) * 25;
                float ey = my + (random.nextFloat() - 0.5f) * 25;

                // A new path is built for each spark from three points: head, bend and tip.
                Path sparkPath = new Path();
                sparkPath.moveTo(hx, hy);
                sparkPath.lineTo(mx, my);
                sparkPath.lineTo(ex, ey);

                canvas.drawPath(sparkPath, flash);
            }
        }
    }
}
