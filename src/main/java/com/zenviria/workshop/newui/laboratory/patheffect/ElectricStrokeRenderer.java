/*
 * Draws the revealed outline as a wide blurred blue glow, a narrower blurred cyan arc and a thin
 * white core. While revealing, it adds three random zigzag sparks that start at the pen head.
 * Spark shapes come from an unseeded Random kept across frames, so they change on every frame and
 * never repeat a pattern on purpose.
 */
package com.zenviria.workshop.newui.laboratory.patheffect;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.Random;

/**
 * 渲染器：电流描边 (Blue glow + Cyan arc + White core + Arcs jumping from the head)
 */
public class ElectricStrokeRenderer implements EffectRenderer {

    private final Paint glow, arc, core, spark;
    private final Random random = new Random();

    public ElectricStrokeRenderer() {
        glow = new Paint(Paint.ANTI_ALIAS_FLAG);
        glow.setStyle(Paint.Style.STROKE);
        glow.setStrokeWidth(18f);
        glow.setColor(0x882979FF);
        glow.setMaskFilter(new BlurMaskFilter(20, BlurMaskFilter.Blur.NORMAL));

        arc = new Paint(Paint.ANTI_ALIAS_FLAG);
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeWidth(8f);
        arc.setColor(0xCC00E5FF);
        arc.setMaskFilter(new BlurMaskFilter(6, BlurMaskFilter.Blur.NORMAL));

        core = new Paint(Paint.ANTI_ALIAS_FLAG);
        core.setStyle(Paint.Style.STROKE);
        core.setStrokeWidth(3f);
        core.setColor(Color.WHITE);

        spark = new Paint(Paint.ANTI_ALIAS_FLAG);
        spark.setStyle(Paint.Style.STROKE);
        spark.setStrokeWidth(2f);
        spark.setColor(0xFF84FFFF);
    }

    @Override
    public void draw(Canvas canvas, Path revealedPath, Path fullPath, float[] headPos, float[] headTan,
                     float progress, int phase, int alpha, RectF textBounds) {
        // Full opacity except in PHASE_FADE, where the caller's alpha takes over.
        int a = (phase == PathEffectTextView.PHASE_FADE) ? alpha : 255;
        // Replaces the alpha bytes 0x88 and 0xCC given in the constructor.
        glow.setAlpha(a);
        arc.setAlpha(a);
        core.setAlpha(a);

        // Drawn from widest to thinnest so the white core stays visible over the blur.
        canvas.drawPath(revealedPath, glow);
        canvas.drawPath(revealedPath, arc);
        canvas.drawPath(revealedPath, core);

        // Three short zigzag arcs of three segments each jump from the head on every reveal frame.
        if (phase == PathEffectTextView.PHASE_REVEAL && headPos[0] != 0) {
            // Set once before the loop, because the spark colour is never changed inside it.
            spark.setAlpha(a);
            for (int i = 0; i < 3; i++) {
                // A new Path for each spark. Each of the three steps moves up to 15 on each axis,
                // so a tip ends at most 45 from the head horizontally and vertically.
                Path p = new Path();
                float x = headPos[0];
                float y = headPos[1];
                p.moveTo(x, y);
                for (int s = 0; s < 3; s++) {
                    x += (random.nextFloat() - 0.5f) * 30;
                    y += (random.nextFloat() - 0.5f) * 30;
                    p.lineTo(x, y);
                }
                canvas.drawPath(p, spark);
            }
        }
    }
}
