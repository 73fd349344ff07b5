/*
 * Contract for the per-frame stroke effects: each implementation draws one look from the shared
 * revealed path, full outline, pen-head data, progress and phase. The renderers shown apply the
 * given alpha only during PHASE_FADE.
 */
package com.zenviria.workshop.newui.laboratory.patheffect;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * 描边特效渲染器：PathEffectTextView 每帧调用 draw。
 * revealedPath 为已显现部分，fullPath 为完整文字轮廓，headPos/headTan 为笔头位置与切线
 * （headPos[0] 为 0 表示无笔头），progress 为显现进度 0..1，phase 为 PathEffectTextView.PHASE_*，
 * alpha 为淡出透明度（仅 PHASE_FADE 使用），textBounds 为文字轮廓边界。
 */
public interface EffectRenderer {

    void draw(Canvas canvas, Path revealedPath, Path fullPath, float[] headPos, float[] headTan,
              float progress, int phase, int alpha, RectF textBounds);
}
