/*
 * Renders the revealed outline as a wide blurred icy mist, a pale blue edge and a thin white core.
 * During the reveal it draws a crystal centred on the pen head. The crystal uses no randomness and
 * ignores the tangent, so its shape and angle are identical on every frame. Only the alpha varies,
 * and only during the fade.
 */
package com.zenviria.workshop.newui.laboratory.patheffect;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * 渲染器：冰霜 (Icy mist + Pale blue edge + White core + Ice crystal at the head)
 */
public class FrostRenderer implements EffectRenderer {

    private final Paint mist, edge, core, crystal;

    public FrostRenderer() {
        mist = new Paint(Paint.ANTI_ALIAS_FLAG);
        mist.setStyle(Paint.Style.STROKE);
        mist.setStrokeWidth(20f);
        mist.setColor(0x6681D4FA);
        mist.setMaskFilter(new BlurMaskFilter(20, BlurMaskFilter.Blur.NORMAL));

        edge = new Paint(Paint.ANTI_ALIAS_FLAG);
        edge.setStyle(Paint.Style.STROKE);
        edge.setStrokeWidth(8f);
        edge.setColor(0xCCB3E5FC);

        core = new Paint(Paint.ANTI_ALIAS_FLAG);
        core.setStyle(Paint.Style.STROKE);
        core.setStrokeWidth(3f);
        core.setColor(0xFFFFFFFF);

        crystal = new Paint(Paint.ANTI_ALIAS_FLAG);
        crystal.setStyle(Paint.Style.STROKE);
        crystal.setStrokeWidth(2f);
        crystal.setColor(0xFFE1F5FE);
    }

    @Override
    public void draw(Canvas canvas, Path revealedPath, Path fullPath, float[] headPos, float[] headTan,
                     float progress, int phase, int alpha, RectF textBounds) {
        // Full opacity except in PHASE_FADE, where the caller's alpha is used.
        int a = (phase == PathEffectTextView.PHASE_FADE) ? alpha : 255;
        // These replace the constructor's 0x66 and 0xCC alpha bytes.
        mist.setAlpha(a);
        edge.setAlpha(a);
        core.setAlpha(a);

        canvas.drawPath(revealedPath, mist);
        canvas.drawPath(revealedPath, edge);
        canvas.drawPath(revealedPath, core);

        // A six-armed crystal of radius 10 sits on the head while revealing.
        if (phase == PathEffectTextView.PHASE_REVEAL && headPos[0] != 0) {
            crystal.setAlpha(a);
            // Three lines through the head at 0°, 60° and 120° give the six arms. Each runs from
            // minus to plus the offset; at 0°, for example, it runs from x-10 to x+10 at the same
            // y.
            for (int i = 0; i < 3; i++) {
                double angle = Math.PI / 3 * i;
                float dx = (float) (Math.cos(angle) * 10);
                float dy = (float) (Math.sin(angle) * 10);
                canvas.drawLine(headPos[0] - dx, headPos[1] - dy, headPos[0] + dx, headPos[1] + dy, crystal);
            }
        }
    }
}
