/*
 * Draws the revealed part of the text outline as three stacked strokes. A wide blurred green veil
 * sits at the bottom, then a blurred ribbon coloured by a diagonal gradient over the text bounds,
 * then a thin solid pale core on top. The gradient shader is cached in the ribbon paint and
 * rebuilt only when the bounds passed in differ from the last ones used.
 */
package com.zenviria.workshop.newui.laboratory.patheffect;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * 渲染器：极光 (Green veil + Gradient ribbon green-cyan-violet across the text + Light core)
 */
public class AuroraRenderer implements EffectRenderer {

    private final Paint veil, ribbon, core;
    /** The text bounds the ribbon gradient was built for; rebuilt when they change. */
    private final RectF shaderBounds = new RectF();

    public AuroraRenderer() {
        veil = new Paint(Paint.ANTI_ALIAS_FLAG);
        veil.setStyle(Paint.Style.STROKE);
        veil.setStrokeWidth(22f);
        veil.setColor(0x5500E676);
        veil.setMaskFilter(new BlurMaskFilter(26, BlurMaskFilter.Blur.NORMAL));

        ribbon = new Paint(Paint.ANTI_ALIAS_FLAG);
        ribbon.setStyle(Paint.Style.STROKE);
        ribbon.setStrokeWidth(9f);
        ribbon.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL));

        core = new Paint(Paint.ANTI_ALIAS_FLAG);
        core.setStyle(Paint.Style.STROKE);
        core.setStrokeWidth(3f);
        core.setColor(0xFFE0F7FA);
    }

    @Override
    public void draw(Canvas canvas, Path revealedPath, Path fullPath, float[] headPos, float[] headTan,
                     float progress, int phase, int alpha, RectF textBounds) {
        int a = (phase == PathEffectTextView.PHASE_FADE) ? alpha : 255;
        // shaderBounds starts at all zeros, so the first non-zero bounds build the shader. Null
        // bounds keep whatever shader exists, or none on the first frames.
        if (textBounds != null && !textBounds.equals(shaderBounds)) {
            shaderBounds.set(textBounds);
            // The gradient runs from the top-left to the bottom-right corner, with the three
            // colours evenly spaced because the positions array is null. CLAMP holds the end
            // colours beyond the corners.
            ribbon.setShader(new LinearGradient(textBounds.left, textBounds.top, textBounds.right,
                    textBounds.bottom, new int[]{0xFF00E676, 0xFF18FFFF, 0xFF7C4DFF}, null,
                    Shader.TileMode.CLAMP));
        }
        // setAlpha replaces each paint's alpha byte, so outside the fade the veil's 0x55 becomes
        // 255. On the ribbon it scales the shader's colours.
        veil.setAlpha(a);
        ribbon.setAlpha(a);
        core.setAlpha(a);

        // Drawn from widest to thinnest so each narrower stroke lies on top of the wider glow.
        canvas.drawPath(revealedPath, veil);
        canvas.drawPath(revealedPath, ribbon);
        canvas.drawPath(revealedPath, core);
    }
}
