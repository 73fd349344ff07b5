/*
 * Turns a stream of scalar samples into a 40-bar magnitude spectrum drawn as rounded gradient
 * bars. pushSample writes into a 128-slot ring buffer. Once the ring is full, it recomputes the
 * spectrum on every fourth sample. computeSpectrum reads the ring oldest-first, windows and
 * transforms it through SeismographFFT, scales magnitudes to 0–1 and eases them into smoothBars,
 * which onDraw reads. clear resets the counters, so no spectrum is computed until 128 new samples
 * have overwritten the whole ring.
 */
package com.zenviria.workshop.newui.laboratory.seismograph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * FFT 频谱柱状图 View
 * <p>
 * 将环形缓冲区中的采样经 Hann 窗和 FFT 变换后，绘制为频谱柱状图。
 * <p>
 * 使用方式：
 * 调用 {@link #pushSample(float)} 逐个添加采样，内部自动触发 FFT。
 */
public class SeismographSpectrumView extends View {

    private static final int FFT_SIZE = 128;
    private static final int BARS = 40;

    // 环形缓冲区
    private final double[] fftRe = new double[FFT_SIZE];
    private final double[] fftIm = new double[FFT_SIZE];
    private final float[] sampleBuf = new float[FFT_SIZE];
    /**
     * This is the next slot to write. Once the buffer has wrapped, it also points at the oldest
     * sample, which computeSpectrum relies on to unroll the ring in time order.
     */
    private int sampleIdx = 0;
    private int sampleCount = 0;

    // 频谱柱状数据（归一化 0~1）
    private final float[] bars = new float[BARS];
    private final float[] smoothBars = new float[BARS];

    // 绘制
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LinearGradient barGradient;
    private int lastW = 0;

    public SeismographSpectrumView(Context ctx) {
        super(ctx);
        init();
    }

    public SeismographSpectrumView(Context ctx, AttributeSet a) {
        super(ctx, a);
        init();
    }

    public SeismographSpectrumView(Context ctx, AttributeSet a, int d) {
        super(ctx, a, d);
        init();
    }

    private void init() {
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setStrokeCap(Paint.Cap.ROUND);

        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(0xFFFDFBF7);

        labelPaint.setTextSize(24f);
        labelPaint.setColor(0xFFA09D98);
        labelPaint.setAntiAlias(true);
    }

    /**
     * 添加一个采样点
     * 缓冲区填满后每 4 个采样触发一次频谱更新
     */
    public void pushSample(float totalForce) {
        sampleBuf[sampleIdx] = totalForce;
        sampleIdx = (sampleIdx + 1) % FFT_SIZE;
        if (sampleCount < FFT_SIZE) sampleCount++;

        // 填满缓冲区后每 4 个采样更新一次频谱
        if (sampleCount >= FFT_SIZE && sampleIdx % 4 == 0) {
            computeSpectrum();
        }
    }

    /** 清空频谱 */
    public void clear() {
        sampleIdx = 0;
        sampleCount = 0;
        for (int i = 0; i < BARS; i++) {
            bars[i] = 0f;
            smoothBars[i] = 0f;
        }
        invalidate();
    }

    /** 执行 FFT 并更新柱状图数据 */
    private void computeSpectrum() {
        // 按环形缓冲区顺序拷贝到 FFT 输入
        for (int i = 0; i < FFT_SIZE; i++) {
            int idx = (sampleIdx + i) % FFT_SIZE;
            fftRe[i] = sampleBuf[idx];
            fftIm[i] = 0;
        }

        SeismographFFT.applyHannWindow(fftRe);
        SeismographFFT.fft(fftRe, fftIm);

        // 取前 BARS 个频率分量（只看前半段，对称）
        int half = FFT_SIZE / 2;
        for (int i = 0; i < BARS; i++) {
            // 每根柱对应一个频率分量（跳过直流分量），上限为 half
            int start = 1 + i;
            // Each bar covers exactly one bin, the range [i+1, i+2). That stays below half = 64
            // for all 40 bars, so bin 0 (DC) and bins 41 and up are never shown.
            int end = Math.min(1 + i + 1, half);
            double avg = 0;
            int cnt = 0;
            for (int j = start; j < end; j++) {
                avg += Math.sqrt(fftRe[j] * fftRe[j] + fftIm[j] * fftIm[j]);
                cnt++;
            }
            if (cnt > 0) avg /= cnt;
            // A magnitude of 8 or more fills the bar; for example, a magnitude of 2 gives 0.25.
            bars[i] = (float) Math.min(1.0, avg / 8.0);
        }

        // 平滑
        for (int i = 0; i < BARS; i++) {
            // Exponential easing: a bar jumping from 0 to 1 shows 0.4, then 0.64, then 0.784 on
            // successive updates.
            smoothBars[i] = smoothBars[i] * 0.6f + bars[i] * 0.4f;
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) return;

        // 背景
        canvas.drawColor(0xFFFDFBF7);

        // The first gradient colour sits at the bottom and the last at the top, so taller bars
        // reach further along the gradient. The gradient is rebuilt only when the width changes.
        if (lastW != w) {
            barGradient = new LinearGradient(0, h, 0, 0,
                    new int[]{0xFF8AAABF, 0xFF9DBA92, 0xFFE8C879, 0xFFE0985C, 0xFFD17B6E},
                    null, Shader.TileMode.CLAMP);
            lastW = w;
        }

        // With w = 400, each slot is 10 px, the gap is 2 and the bar is 8 px, so bar 0 spans 1..9.
        // A corner radius of barW/2 rounds the bar ends, and 4 px margins at the top and bottom
        // keep full bars inside the view.
        float barWidth = (float) w / BARS;
        float gap = barWidth * 0.2f;
        float barW = barWidth - gap;
        float maxH = h - 8f;
        float cyBase = h - 4f;

        barPaint.setShader(barGradient);

        for (int i = 0; i < BARS; i++) {
            float frac = smoothBars[i];
            float barH = frac * maxH;
            float left = i * barWidth + gap / 2f;
            float right = left + barW;
            float top = cyBase - barH;

            canvas.drawRoundRect(left, top, right, cyBase, barW / 2f, barW / 2f, barPaint);
        }

        // 重置 shader
        barPaint.setShader(null);
    }
}
