/*
 * Draws a glowing line by stroking the same path three times with stacked paints: the widest and
 * most blurred first, each thinner and sharper layer on top. The paints are built once in the
 * constructor. Each draw call changes only their alpha, and that alpha stays until the next call.
 */
package com.zenviria.workshop.newui.laboratory.patheffect;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * 渲染器：毒雾威胁 (Mist + Edge + Center Line)
 */
public class ToxicGlowRenderer implements EffectRenderer {
    private final Paint mist;
    private final Paint edge;
    private final Paint line;

    public ToxicGlowRenderer() {
        // 1. 底层：荧光绿雾状光晕 (20宽度)
        mist = new Paint(Paint.ANTI_ALIAS_FLAG);
        mist.setStyle(Paint.Style.STROKE);
        mist.setStrokeWidth(20);
        mist.setColor(0x7739FF14);
        mist.setMaskFilter(new BlurMaskFilter(20, BlurMaskFilter.Blur.NORMAL));

        // 2. 次层：半透明绿色边缘 (10宽度)
        edge = new Paint(Paint.ANTI_ALIAS_FLAG);
        edge.setStyle(Paint.Style.STROKE);
        edge.setStrokeWidth(10);
        edge.setColor(0xCC76FF03);
        edge.setMaskFilter(new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL));

        // 3. 顶层：浅色中心线 (4宽度)
        line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(4);
        line.setColor(0xFFE8F5E9);
    }

    @Override
    public void draw(Canvas canvas, Path path, Path motionPath, float[] pos, float[] tan, float efficiency, int state, int alpha, RectF bounds) {
        // 仅在状态 2 时使用传入的透明度，其余情况完全不透明
        int currentAlpha = (state == 2) ? alpha : 255;
        // setAlpha replaces the alpha byte of each color set in the constructor, so with 255 the
        // mist and edge layers lose their own base translucency and keep only their blur. With
        // state 2 all three layers share the caller's alpha.
        mist.setAlpha(currentAlpha);
        edge.setAlpha(currentAlpha);
        line.setAlpha(currentAlpha);

        // The calls run from bottom layer to top, so the sharp centre line lands over the blurred
        // strokes; reversing them would cover the centre line with blur.
        canvas.drawPath(path, mist);
        canvas.drawPath(path, edge);
        canvas.drawPath(path, line);
    }
}
