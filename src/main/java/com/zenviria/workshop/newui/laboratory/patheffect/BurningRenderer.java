/*
 * Renders the revealed outline as a wide blurred orange-red flame band, a narrower blurred amber
 * stroke and a thin pale yellow core. During the reveal it also scatters four small ember dots
 * near the pen head. Ember positions, sizes and colours come from one unseeded Random kept for the
 * renderer's life, so every frame shows a fresh scatter.
 */
package com.zenviria.workshop.newui.laboratory.patheffect;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.Random;

/**
 * 渲染器：燃烧 (Flame glow + Fire edge + Hot core + Embers at the head)
 */
public class BurningRenderer implements EffectRenderer {

    private final Paint flame, fire, core, ember;
    private final Random random = new Random();

    public BurningRenderer() {
        flame = new Paint(Paint.ANTI_ALIAS_FLAG);
        flame.setStyle(Paint.Style.STROKE);
        flame.setStrokeWidth(20f);
        flame.setColor(0x88FF3D00);
        flame.setMaskFilter(new BlurMaskFilter(22, BlurMaskFilter.Blur.NORMAL));

        fire = new Paint(Paint.ANTI_ALIAS_FLAG);
        fire.setStyle(Paint.Style.STROKE);
        fire.setStrokeWidth(10f);
        fire.setColor(0xCCFF9100);
        fire.setMaskFilter(new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL));

        core = new Paint(Paint.ANTI_ALIAS_FLAG);
        core.setStyle(Paint.Style.STROKE);
        core.setStrokeWidth(4f);
        core.setColor(0xFFFFF59D);

        ember = new Paint(Paint.ANTI_ALIAS_FLAG);
        ember.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas, Path revealedPath, Path fullPath, float[] headPos, float[] headTan,
                     float progress, int phase, int alpha, RectF textBounds) {
        // Outside PHASE_FADE every layer is fully opaque; only the fade phase uses the alpha
        // passed in.
        int a = (phase == PathEffectTextView.PHASE_FADE) ? alpha : 255;
        // These calls overwrite the 0x88 and 0xCC alpha bytes set in the constructor.
        flame.setAlpha(a);
        fire.setAlpha(a);
        core.setAlpha(a);

        // Widest blurred layer first, so the hot core ends up on top.
        canvas.drawPath(revealedPath, flame);
        canvas.drawPath(revealedPath, fire);
        canvas.drawPath(revealedPath, core);

        // Embers rise from the head while revealing: up to 40 above it, within ±12 sideways.
        if (phase == PathEffectTextView.PHASE_REVEAL && headPos[0] != 0) {
            // Four embers per frame, each with a radius from 2 to 5 and a coin-flip between two
            // orange tones.
            for (int i = 0; i < 4; i++) {
                float px = headPos[0] + (random.nextFloat() - 0.5f) * 24;
                float py = headPos[1] - random.nextFloat() * 40;
                ember.setColor(random.nextBoolean() ? 0xFFFFAB00 : 0xFFFF6D00);
                // setColor just reset the alpha to the colour's own byte, so the fade alpha has to
                // be applied again after it for every ember.
                ember.setAlpha(a);
                canvas.drawCircle(px, py, 2 + random.nextFloat() * 3, ember);
            }
        }
    }
}
