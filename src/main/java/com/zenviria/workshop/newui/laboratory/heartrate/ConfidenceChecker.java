/*
 * Scores signal quality from 0 to 1 for each new brightness sample, using the sample itself and
 * the variance of the last 30 samples. Early returns give fixed low scores for input that is too
 * dark, over-bright, too short, flat or too variable. Otherwise a brightness score and a variance
 * score are averaged half and half.
 */
package com.zenviria.workshop.newui.laboratory.heartrate;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * 置信度检测器
 * 综合当前亮度与近期帧间方差评估信号质量
 */
public class ConfidenceChecker {

    // 宽松的亮度阈值（适应不同手机/光线条件）
    private static final float COVERED_BRIGHTNESS_MIN = 20f;
    private static final float COVERED_BRIGHTNESS_MAX = 255f;

    // 理想光照区间（手指贴住摄像头时）
    private static final float IDEAL_BRIGHTNESS_LOW = 60f;
    private static final float IDEAL_BRIGHTNESS_HIGH = 220f;

    // 方差上限（超过视为运动干扰）
    private static final float MAX_VARIANCE = 600f;

    /**
     * Holds at most WINDOW raw brightness values, and its contents persist across calls.
     */
    private Deque<Float> recentValues = new ArrayDeque<>();
    private static final int WINDOW = 30;

    /**
     * @param currentBrightness 当前原始亮度值（摄像头像素）
     * @param recentSignal      当前已放大的信号序列（小范围，如 0~1 区间）
     * @return 置信度 0.0 ~ 1.0
     */
    public float check(float currentBrightness, List<Float> recentSignal) {
        // The sample is recorded before any check, so rejected frames still count toward the
        // window and the variance.
        recentValues.addLast(currentBrightness);
        if (recentValues.size() > WINDOW) recentValues.removeFirst();

        // ── 1. 绝对亮度下限检测：完全没有光 ──
        if (currentBrightness < COVERED_BRIGHTNESS_MIN) {
            return 0f;
        }

        // ── 2. 亮度过曝：直接否决 ──
        if (currentBrightness > COVERED_BRIGHTNESS_MAX) {
            return 0.10f;
        }

        // ── 3. 基线积累阶段 ──
        if (recentValues.size() < 10) {
            // Until 10 samples are stored, the variance is not computed and this fixed value is
            // returned instead.
            return 0.15f; // 还在积累基线，给低正值提示界面
        }

        // ── 4. 计算帧间方差 ──
        float mean = 0f;
        for (float v : recentValues) mean += v;
        mean /= recentValues.size();

        float variance = 0f;
        for (float v : recentValues) {
            float diff = v - mean;
            variance += diff * diff;
        }
        variance /= recentValues.size();

        // ── 5. 方差过低：信号死水（手指未覆盖或静止异常）──
        if (variance < 0.1f) {
            return 0.20f;
        }

        // ── 6. 方差过高：运动干扰严重 ──
        if (variance > MAX_VARIANCE) {
            return 0.20f;
        }

        // ── 7. 计算最终置信度 ──
        // 方差分量：在合理范围内给分
        float varScore = Math.min(1f, variance / 50f);  // 50以内线性升，超过50不会更低

        // 亮度分量：在理想区间给满分
        float brightScore;
        // Worked values: brightness 140 is the ideal midpoint and scores 0.6 + 0.4 * 1 = 1.0; 60
        // or 220 score 0.6; 30 scores 30 / 60 = 0.5; 240 scores 1 - 20 / 100 = 0.8.
        if (currentBrightness >= IDEAL_BRIGHTNESS_LOW
                && currentBrightness <= IDEAL_BRIGHTNESS_HIGH) {
            // 在理想区间，中间值最佳
            float mid = (IDEAL_BRIGHTNESS_LOW + IDEAL_BRIGHTNESS_HIGH) / 2f;
            float half = (IDEAL_BRIGHTNESS_HIGH - IDEAL_BRIGHTNESS_LOW) / 2f;
            brightScore = 0.6f + 0.4f * (1f - Math.abs(currentBrightness - mid) / half);
        } else if (currentBrightness < IDEAL_BRIGHTNESS_LOW) {
            // 偏暗，按比例给分
            brightScore = currentBrightness / IDEAL_BRIGHTNESS_LOW;
        } else {
            // 偏亮（但还没到否决区），给较低分
            brightScore = Math.max(0f, 1f - (currentBrightness - IDEAL_BRIGHTNESS_HIGH) / 100f);
        }

        // 综合置信度：方差与亮度各占50%
        float confidence = 0.5f * brightScore + 0.5f * varScore;
        // Example: brightness 140 with variance 25 gives 0.5 * 1.0 + 0.5 * min(1, 25 / 50) = 0.75;
        // the clamp keeps the result within 0 to 1.
        return Math.max(0f, Math.min(1f, confidence));
    }
}
