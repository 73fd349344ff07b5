/*
 * Draws the revealed outline with a pink blurred glow and a light core. During the reveal, it
 * scatters three small filled circles of random size and colour around the head point, which gives
 * a shower of petals that changes on every frame.
 */
package com.zenviria.workshop.newui.laboratory.patheffect;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.Random;

public class SakuraRenderer implements EffectRenderer {

    private final Paint glow, stroke, petal;
    /**
     * Kept across draws, so the petals get new positions and colours on each frame.
     */
    private final Random random = new Random();

    public SakuraRenderer() {
        glow = new Paint(Paint.ANTI_ALIAS_FLAG);
        glow.setStyle(Paint.Style.STROKE);
        glow.setStrokeWidth(14f);
        glow.setColor(0x88FF80AB);
        glow.setMaskFilter(new BlurMaskFilter(16, BlurMaskFilter.Blur.NORMAL));

        stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(4f);
        stroke.setColor(0xFFFCE4EC);

        petal = new Paint(Paint.ANTI_ALIAS_FLAG);
        petal.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas, Path revealedPath, Path fullPath, float[] headPos, float[] headTan,
                     float progress, int phase, int alpha, RectF textBounds) {
        // Fully opaque except in the fade phase.
        int a = (phase == PathEffectTextView.PHASE_FADE) ? alpha : 255;
        glow.setAlpha(a);
        stroke.setAlpha(a);
        canvas.drawPath(revealedPath, glow);
        canvas.drawPath(revealedPath, stroke);

        // Head x of 0 means no leading edge; the view clears it when the outline is empty or
        // complete.
        if (phase == PathEffectTextView.PHASE_REVEAL && headPos[0] != 0) {
            for (int i = 0; i < 3; i++) {
                // Offsets run from -15 to 15 px horizontally; vertically from -15 to 15, minus up
                // to 15 more, giving about -30 to 15, so petals drift mostly upward in canvas
                // coordinates.
                float px = headPos[0] + (random.nextFloat() - 0.5f) * 30;
                float py = headPos[1] + (random.nextFloat() - 0.5f) * 30 - random.nextFloat() * 15;
                // Radius from 3 to 8 px.
                float size = 3 + random.nextFloat() * 5;

                // The alpha is set after the colour, because setColor also replaces the paint's
                // alpha.
                petal.setColor(random.nextBoolean() ? 0xFFFF80AB : 0xFFF48FB1);
                petal.setAlpha(a);

                canvas.drawCircle(px, py, size, petal);
            }
        }
    }
}
