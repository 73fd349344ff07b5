/*
 * Draws a scrolling line chart of the latest 150 pushed values over a light grid. pushSample
 * appends a value, drops the oldest one beyond the limit and asks for a redraw. onDraw paints the
 * white background, grid and center baseline, then strokes the trace twice (a wide translucent
 * glow, then a thin line), and finally draws a vertical marker just past the newest sample. A
 * value v is drawn at mid - v * 0.4 * height, so values from about -1 to 1 fill most of the
 * height.
 */
package com.zenviria.workshop.newui.laboratory.heartrate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * 心率波形实时显示 View
 * - 白底
 * - 支持网格背景
 * - 平滑波形 + 扫描线效果
 */
public class HeartWaveView extends View {

    // 波形采样缓冲区
    private static final int MAX_SAMPLES = 150;
    /**
     * Oldest sample first; onDraw reads it only through a snapshot array.
     */
    private final Deque<Float> samples = new ArrayDeque<>();

    // 画笔
    private Paint wavePaint;
    private Paint gridPaint;
    private Paint baselinePaint;
    private Paint glowPaint;

    // 路径
    private Path wavePath = new Path();

    // 扫描线效果
    private int cursor = 0;

    public HeartWaveView(Context context) {
        super(context);
        init();
    }

    public HeartWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wavePaint.setStyle(Paint.Style.STROKE);
        wavePaint.setColor(Color.parseColor("#E8535A"));
        wavePaint.setStrokeWidth(3f);
        wavePaint.setStrokeCap(Paint.Cap.ROUND);
        wavePaint.setStrokeJoin(Paint.Join.ROUND);

        glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        glowPaint.setStyle(Paint.Style.STROKE);
        glowPaint.setColor(Color.parseColor("#33E8535A"));
        glowPaint.setStrokeWidth(12f);

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.parseColor("#0D000000"));
        gridPaint.setStrokeWidth(1f);

        baselinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        baselinePaint.setStyle(Paint.Style.STROKE);
        baselinePaint.setColor(Color.parseColor("#1A000000"));
        baselinePaint.setStrokeWidth(1.5f);
    }

    /**
     * invalidate() is the UI-thread variant, and the deque is not synchronized, so samples are
     * expected to be pushed from the main thread.
     */
    public void pushSample(float value) {
        samples.addLast(value);
        if (samples.size() > MAX_SAMPLES) {
            samples.removeFirst();
        }
        cursor = samples.size() - 1;
        invalidate();
    }

    /**
     * Clears only the samples; the paints and the path are reused on the next draw.
     */
    public void reset() {
        samples.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float mid = h / 2f;
        float amp = h * 0.4f;

        // 白底
        canvas.drawColor(Color.parseColor("#FFFFFF"));

        // 网格线（横）
        for (int i = 1; i < 4; i++) {
            float y = h * i / 4f;
            canvas.drawLine(0, y, w, y, gridPaint);
        }
        // 网格线（竖）
        for (int i = 1; i < 10; i++) {
            float x = w * i / 10f;
            canvas.drawLine(x, 0, x, h, gridPaint);
        }

        // 基线
        canvas.drawLine(0, mid, w, mid, baselinePaint);

        // A path needs at least two points; with fewer, only the grid and baseline are drawn.
        if (samples.size() < 2) return;

        // 绘制波形
        Float[] arr = samples.toArray(new Float[0]);
        // The step is based on capacity, not on the current count, so the trace grows from the
        // left and spans the full width only at 150 samples. For example, width 300 gives a step
        // of 2, and 75 samples end near x = 150.
        float step = (float) w / MAX_SAMPLES;

        buildWavePath(arr, step, mid, amp);
        canvas.drawPath(wavePath, glowPaint);
        canvas.drawPath(wavePath, wavePaint);

        // 当前位置扫描线
        float cx = arr.length * step;
        // The marker sits at count * step, one step past the last drawn point, and reaches x =
        // width when the buffer is full.
        Paint dotPaint = new Paint();
        dotPaint.setColor(Color.parseColor("#33E8535A"));
        dotPaint.setStrokeWidth(2f);
        canvas.drawLine(cx, 0, cx, h, dotPaint);
    }

    private void buildWavePath(Float[] arr, float step, float mid, float amp) {
        wavePath.reset();
        for (int i = 0; i < arr.length; i++) {
            float x = i * step;
            float y = mid - arr[i] * amp;
            // Points are clamped to 4 px from the top and bottom edges, so values beyond roughly
            // ±1.25 flatten against the edge.
            y = Math.max(4, Math.min(getHeight() - 4, y));
            if (i == 0) wavePath.moveTo(x, y);
            else wavePath.lineTo(x, y);
        }
    }
}
