/*
 * Draws the whole text outline as a faint thin red guide, then the revealed part as a blurred red
 * beam with a pale core. While revealing, it adds a vertical scan line whose x position follows
 * progress across the text bounds. Because fullPath is drawn first, the finished shape is visible
 * from the first frame and the beam traces over it.
 */
package com.zenviria.workshop.newui.laboratory.patheffect;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * 渲染器：激光扫描 (Dim full outline + Red beam + Bright core + Scan line across the text bounds)
 */
public class LaserScanRenderer implements EffectRenderer {

    private final Paint outline, beam, core, scan;

    public LaserScanRenderer() {
        outline = new Paint(Paint.ANTI_ALIAS_FLAG);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(2f);
        outline.setColor(0x33FF1744);

        beam = new Paint(Paint.ANTI_ALIAS_FLAG);
        beam.setStyle(Paint.Style.STROKE);
        beam.setStrokeWidth(12f);
        beam.setColor(0x99FF1744);
        beam.setMaskFilter(new BlurMaskFilter(14, BlurMaskFilter.Blur.NORMAL));

        core = new Paint(Paint.ANTI_ALIAS_FLAG);
        core.setStyle(Paint.Style.STROKE);
        core.setStrokeWidth(3f);
        core.setColor(0xFFFFEBEE);

        scan = new Paint(Paint.ANTI_ALIAS_FLAG);
        scan.setStyle(Paint.Style.STROKE);
        scan.setStrokeWidth(3f);
        scan.setColor(0xFFFF5252);
        scan.setMaskFilter(new BlurMaskFilter(4, BlurMaskFilter.Blur.NORMAL));
    }

    @Override
    public void draw(Canvas canvas, Path revealedPath, Path fullPath, float[] headPos, float[] headTan,
                     float progress, int phase, int alpha, RectF textBounds) {
        // Full opacity except in PHASE_FADE.
        int a = (phase == PathEffectTextView.PHASE_FADE) ? alpha : 255;
        // The outline keeps its own faint alpha, scaled by the fade.
        outline.setAlpha(0x33 * a / 255);
        beam.setAlpha(a);
        core.setAlpha(a);

        // Full outline first, so the beam and core cover it where the reveal has reached.
        canvas.drawPath(fullPath, outline);
        canvas.drawPath(revealedPath, beam);
        canvas.drawPath(revealedPath, core);

        // While revealing, a vertical scan line sweeps the text bounds from left to right with
        // the progress.
        if (phase == PathEffectTextView.PHASE_REVEAL && textBounds != null && !textBounds.isEmpty()) {
            // Progress 0 puts the line on the left edge and 1 on the right. For example, left 100,
            // width 400 and progress 0.25 give x = 200. Progress is used here without clamping.
            float x = textBounds.left + textBounds.width() * progress;
            scan.setAlpha(a);
            // The line extends 10 past the top and bottom of the bounds.
            canvas.drawLine(x, textBounds.top - 10, x, textBounds.bottom + 10, scan);
        }
    }
}
