/*
 * Draws the revealed outline as a wide blurred dark red heat band, a solid orange metal stroke and
 * a thin core whose colour is recomputed from progress every frame. While revealing, it adds a
 * round drop hanging under the pen head. The core colour is the only paint property besides alpha
 * that changes after construction.
 */
package com.zenviria.workshop.newui.laboratory.patheffect;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * 渲染器：熔融金属 (Dark red heat + Orange metal + Yellow-white core). The stroke cools from
 * white-hot towards orange as the reveal advances, and a molten drop hangs from the head.
 */
public class MoltenMetalRenderer implements EffectRenderer {

    private final Paint heat, metal, core, drop;

    public MoltenMetalRenderer() {
        heat = new Paint(Paint.ANTI_ALIAS_FLAG);
        heat.setStyle(Paint.Style.STROKE);
        heat.setStrokeWidth(20f);
        heat.setColor(0x88BF360C);
        heat.setMaskFilter(new BlurMaskFilter(18, BlurMaskFilter.Blur.NORMAL));

        metal = new Paint(Paint.ANTI_ALIAS_FLAG);
        metal.setStyle(Paint.Style.STROKE);
        metal.setStrokeWidth(9f);
        metal.setColor(0xFFFF6F00);

        core = new Paint(Paint.ANTI_ALIAS_FLAG);
        core.setStyle(Paint.Style.STROKE);
        core.setStrokeWidth(3f);

        drop = new Paint(Paint.ANTI_ALIAS_FLAG);
        drop.setStyle(Paint.Style.FILL);
        drop.setColor(0xFFFFD180);
    }

    @Override
    public void draw(Canvas canvas, Path revealedPath, Path fullPath, float[] headPos, float[] headTan,
                     float progress, int phase, int alpha, RectF textBounds) {
        int a = (phase == PathEffectTextView.PHASE_FADE) ? alpha : 255;
        // The core's green channel falls from 0xFF to 0xA0 over the reveal: white-hot to orange.
        int g = 0xFF - (int) (0x5F * Math.max(0f, Math.min(1f, progress)));
        // Opaque colour with red 0xFF, green g and blue 0x80. Its alpha byte is then replaced by
        // setAlpha below.
        core.setColor(0xFF000000 | (0xFF << 16) | (g << 8) | 0x80);
        heat.setAlpha(a);
        metal.setAlpha(a);
        core.setAlpha(a);

        // Widest to thinnest, so the shifting core colour lies on top.
        canvas.drawPath(revealedPath, heat);
        canvas.drawPath(revealedPath, metal);
        canvas.drawPath(revealedPath, core);

        if (phase == PathEffectTextView.PHASE_REVEAL && headPos[0] != 0) {
            drop.setAlpha(a);
            // The drop's centre is 6 below the head and its radius is 6, so its top edge touches
            // the head point.
            canvas.drawCircle(headPos[0], headPos[1] + 6f, 6f, drop);
        }
    }
}
