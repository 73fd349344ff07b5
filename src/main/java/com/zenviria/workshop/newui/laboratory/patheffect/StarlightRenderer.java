/*
 * Draws the revealed outline as a wide light-blue blurred halo, a narrower pale rim and a thin
 * white core. It uses only the revealed path, phase and alpha.
 */
package com.zenviria.workshop.newui.laboratory.patheffect;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class StarlightRenderer implements EffectRenderer {

    /**
     * Set up once; only the alpha is changed on each draw.
     */
    private final Paint halo, rim, core;

    public StarlightRenderer() {
        halo = new Paint(Paint.ANTI_ALIAS_FLAG);
        halo.setStyle(Paint.Style.STROKE);
        halo.setStrokeWidth(20f);
        halo.setColor(0x6680D8FF);
        halo.setMaskFilter(new BlurMaskFilter(24, BlurMaskFilter.Blur.NORMAL));

        rim = new Paint(Paint.ANTI_ALIAS_FLAG);
        rim.setStyle(Paint.Style.STROKE);
        rim.setStrokeWidth(8f);
        rim.setColor(0xFFE1F5FE);

        core = new Paint(Paint.ANTI_ALIAS_FLAG);
        core.setStyle(Paint.Style.STROKE);
        core.setStrokeWidth(3f);
        core.setColor(Color.WHITE);
    }

    @Override
    public void draw(Canvas canvas, Path revealedPath, Path fullPath, float[] headPos, float[] headTan,
                     float progress, int phase, int alpha, RectF textBounds) {
        // Full opacity except during the fade, where the view's falling alpha is applied.
        int a = (phase == PathEffectTextView.PHASE_FADE) ? alpha : 255;
        halo.setAlpha(a);
        rim.setAlpha(a);
        core.setAlpha(a);

        // Painted from widest to thinnest, so each thinner stroke sits over the wider one.
        canvas.drawPath(revealedPath, halo);
        canvas.drawPath(revealedPath, rim);
        canvas.drawPath(revealedPath, core);
    }
}
