/*
 * Strokes the revealed outline four times: three translucent colour layers, each with a blur and
 * each narrower than the one before, then a thin white core on top. It ignores the full path,
 * head, progress and bounds; only the alpha changes between frames.
 */
package com.zenviria.workshop.newui.laboratory.patheffect;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class RainbowRenderer implements EffectRenderer {

    /**
     * Built once in the constructor and reused on each draw; only their alpha changes afterwards.
     */
    private final Paint layer1, layer2, layer3, core;

    public RainbowRenderer() {
        layer1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        layer1.setStyle(Paint.Style.STROKE);
        layer1.setStrokeWidth(20f);
        layer1.setColor(0x44FF0000);
        layer1.setMaskFilter(new BlurMaskFilter(18, BlurMaskFilter.Blur.NORMAL));

        layer2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        layer2.setStyle(Paint.Style.STROKE);
        layer2.setStrokeWidth(14f);
        layer2.setColor(0x4400FF00);
        layer2.setMaskFilter(new BlurMaskFilter(14, BlurMaskFilter.Blur.NORMAL));

        layer3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        layer3.setStyle(Paint.Style.STROKE);
        layer3.setStrokeWidth(10f);
        layer3.setColor(0x440000FF);
        layer3.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));

        core = new Paint(Paint.ANTI_ALIAS_FLAG);
        core.setStyle(Paint.Style.STROKE);
        core.setStrokeWidth(4f);
        core.setColor(Color.WHITE);
    }

    @Override
    public void draw(Canvas canvas, Path revealedPath, Path fullPath, float[] headPos, float[] headTan,
                     float progress, int phase, int alpha, RectF textBounds) {
        // Full opacity outside the fade phase; during the fade the view's alpha falls from 255
        // towards 0.
        int a = (phase == PathEffectTextView.PHASE_FADE) ? alpha : 255;
        layer1.setAlpha(a);
        layer2.setAlpha(a);
        layer3.setAlpha(a);
        core.setAlpha(a);

        // Drawn from the widest blurred layer to the narrowest, so each narrower layer sits on top
        // of the wider one.
        canvas.drawPath(revealedPath, layer1);
        canvas.drawPath(revealedPath, layer2);
        canvas.drawPath(revealedPath, layer3);
        canvas.drawPath(revealedPath, core);
    }
}
