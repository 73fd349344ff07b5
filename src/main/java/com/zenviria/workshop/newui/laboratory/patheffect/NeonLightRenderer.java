/*
 * Renders the revealed outline as a wide blurred magenta halo, a narrower blurred pink tube and a
 * thin light core, with no decoration at the pen head. Its only time-dependent behaviour is the
 * halo dimming inside a narrow progress window during the reveal.
 */
package com.zenviria.workshop.newui.laboratory.patheffect;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * 渲染器：霓虹灯管 (Magenta halo + Pink tube + Light core). The tube flickers once near the end
 * of the reveal, like a neon sign switching on.
 */
public class NeonLightRenderer implements EffectRenderer {

    private final Paint halo, tube, core;

    public NeonLightRenderer() {
        halo = new Paint(Paint.ANTI_ALIAS_FLAG);
        halo.setStyle(Paint.Style.STROKE);
        halo.setStrokeWidth(22f);
        halo.setColor(0x77D500F9);
        halo.setMaskFilter(new BlurMaskFilter(24, BlurMaskFilter.Blur.NORMAL));

        tube = new Paint(Paint.ANTI_ALIAS_FLAG);
        tube.setStyle(Paint.Style.STROKE);
        tube.setStrokeWidth(9f);
        tube.setColor(0xDDFF4081);
        tube.setMaskFilter(new BlurMaskFilter(6, BlurMaskFilter.Blur.NORMAL));

        core = new Paint(Paint.ANTI_ALIAS_FLAG);
        core.setStyle(Paint.Style.STROKE);
        core.setStrokeWidth(3f);
        core.setColor(0xFFFCE4EC);
    }

    @Override
    public void draw(Canvas canvas, Path revealedPath, Path fullPath, float[] headPos, float[] headTan,
                     float progress, int phase, int alpha, RectF textBounds) {
        // Full opacity except in PHASE_FADE.
        int a = (phase == PathEffectTextView.PHASE_FADE) ? alpha : 255;
        // Between 85% and 90% of the reveal the halo drops to a third: the flicker.
        boolean flicker = phase == PathEffectTextView.PHASE_REVEAL && progress > 0.85f && progress < 0.9f;
        // Both window bounds are strict, so progress of exactly 0.85 or 0.9 shows the full halo. a
        // / 3 is integer division, so 255 gives 85. Outside the reveal, the halo follows the fade
        // alpha alone.
        halo.setAlpha(flicker ? a / 3 : a);
        tube.setAlpha(a);
        core.setAlpha(a);

        // Widest to thinnest, so the dimmed halo never hides the tube or core.
        canvas.drawPath(revealedPath, halo);
        canvas.drawPath(revealedPath, tube);
        canvas.drawPath(revealedPath, core);
    }
}
