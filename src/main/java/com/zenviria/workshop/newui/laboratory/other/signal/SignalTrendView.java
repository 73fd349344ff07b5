/*
 * Draws a rolling line chart of recent values on a fixed scale from 0 to maxValue, with Y-axis
 * labels, grid lines and a gradient fill under the line. Values come in through addPoint, which
 * drops the oldest entry once the list is full, or through setData, which replaces the list. Both
 * paths recolour the line from the newest value and request a redraw. onDraw maps each index to an
 * x step and each value to a height, building the line path and a closed fill path from the same
 * points.
 */
package com.zenviria.workshop.newui.laboratory.other.signal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class SignalTrendView extends View {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * init fills this with MAX_POINTS zeros, so the chart starts as a flat full-width line on the
     * baseline and addPoint keeps the size at 100.
     */
    private final List<Float> signalHistory = new ArrayList<>();

    // 保存最近 100 个点的数据
    private final int MAX_POINTS = 100;
    private final Path path = new Path();
    private final Path fillPath = new Path();

    // 最大值
    private float maxValue = 100f;

    // 颜色定义
    private int colorHigh = 0xFF4CAF50;
    private int colorMed = 0xFFFF9800;
    private int colorLow = 0xFFF44336;
    private int currentColor = colorHigh;

    // 坐标轴边距
    private static final float MARGIN_LEFT = 80f; // 左边距，用于显示 Y 轴标签
    private static final float MARGIN_BOTTOM = 50f; // 下边距，用于显示 X 轴标签

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SignalTrendView(Context context) {
        this(context, null);
    }

    public SignalTrendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(6f);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setPathEffect(new CornerPathEffect(30));

        fillPaint.setStyle(Paint.Style.FILL);

        // 网格线 (使用淡灰色)
        gridPaint.setColor(0x1A000000);
        gridPaint.setStrokeWidth(2f);

        // 初始化数据
        for (int i = 0; i < MAX_POINTS; i++) {
            signalHistory.add(0f);
        }
    }

    /**
     * 设置最大值
     */
    public void setMaxValue(float max) {
        // Also switches the colour rule: above 100, updateColor treats lower values as better. The
        // change shows on the next redraw.
        this.maxValue = max;
    }

    // int 版本
    public void addPoint(int signalLevel) {
        addPoint((float) signalLevel);
    }

    public void addPoint(float value) {
        // Once the list is full, the oldest sample is removed first, so the chart slides left by
        // one point per call.
        if (signalHistory.size() >= MAX_POINTS) {
            signalHistory.remove(0);
        }
        signalHistory.add(value);
        updateColor(value);
        invalidate();
    }

    public void setData(List<Float> data) {
        signalHistory.clear();
        signalHistory.addAll(data);
        if (!data.isEmpty()) {
            updateColor(data.get(data.size() - 1));
        }
        invalidate();
    }

    private void updateColor(float value) {
        // With maxValue above 100, values below 60 get the high colour, below 80 the medium
        // colour, and the rest the low colour. Otherwise 80 and up is high, 50-79 medium and the
        // rest low, so a dashboard value of 30 draws in the low colour.
        if (maxValue > 100) {
            // 数值越低越好
            if (value < 60)
                currentColor = colorHigh;
            else if (value < 80)
                currentColor = colorMed;
            else
                currentColor = colorLow;
        } else {
            // Percentage logic (0-100)
            if (value >= 80)
                currentColor = colorHigh;
            else if (value >= 50)
                currentColor = colorMed;
            else
                currentColor = colorLow;
        }
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        // Skips drawing until layout has given the view a size.
        if (width == 0 || height == 0)
            return;

        float usableWidth = width - MARGIN_LEFT;
        float usableHeight = height - MARGIN_BOTTOM;

        // 绘制文字设置
        textPaint.setColor(0xFF999999);
        textPaint.setTextSize(28f);
        textPaint.setTextAlign(Paint.Align.RIGHT); // Y轴数字右对齐

        // 绘制 Y 轴标签 & 网格
        int labelCount = 5;
        // Six labels from 0 to maxValue in fifths; with maxValue 100 and height 450, label 60 sits
        // at 450 - 50 - 400 * 0.6 = 160. No grid line is drawn at i = 0 because the axis line
        // below covers the baseline.
        for (int i = 0; i <= labelCount; i++) {
            float ratio = (float) i / labelCount;
            float y = height - MARGIN_BOTTOM - (usableHeight * ratio);
            float val = maxValue * ratio;

            // 绘制网格
            if (i > 0) {
                canvas.drawLine(MARGIN_LEFT, y, MARGIN_LEFT + usableWidth, y, gridPaint);
            }

            // 绘制标签
            canvas.drawText(String.valueOf((int) val), MARGIN_LEFT - 10, y + 10, textPaint);
        }

        // 绘制底部 X 轴线
        canvas.drawLine(MARGIN_LEFT, height - MARGIN_BOTTOM, MARGIN_LEFT + usableWidth, height - MARGIN_BOTTOM,
                gridPaint);

        // 绘制 X 轴标签
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("Time (10s window)", MARGIN_LEFT + usableWidth / 2, height - 15, textPaint);

        if (signalHistory.isEmpty())
            return;

        // 设置颜色
        linePaint.setColor(currentColor);
        // The gradient runs from the current colour at 0x66 alpha at the top to fully transparent
        // at the baseline, made by replacing the colour's alpha byte.
        LinearGradient shader = new LinearGradient(0, 0, 0, height - MARGIN_BOTTOM,
                currentColor & 0x00FFFFFF | 0x66000000,
                currentColor & 0x00FFFFFF, Shader.TileMode.CLAMP);
        fillPaint.setShader(shader);

        // Dividing by MAX_POINTS - 1 lets 100 samples reach exactly the right edge; for example, a
        // usableWidth of 990 gives 10 px per sample.
        float stepX = usableWidth / (MAX_POINTS - 1);

        // The paths are reused across frames, so each draw must reset them first.
        path.reset();
        fillPath.reset();

        int size = signalHistory.size();

        // 起点
        float lastVal = size > 0 ? signalHistory.get(0) : 0;
        float ratioStart = lastVal / maxValue;
        if (ratioStart > 1)
            ratioStart = 1;
        float startY = height - MARGIN_BOTTOM - (usableHeight * ratioStart);

        path.moveTo(MARGIN_LEFT, startY);
        // The fill path starts on the baseline and rises to the first point, so closing it
        // encloses the area under the line.
        fillPath.moveTo(MARGIN_LEFT, height - MARGIN_BOTTOM);
        fillPath.lineTo(MARGIN_LEFT, startY);

        for (int i = 1; i < size; i++) {
            float x = MARGIN_LEFT + (i * stepX);
            float ratio = signalHistory.get(i) / maxValue;
            if (ratio < 0)
                ratio = 0;
            if (ratio > 1)
                ratio = 1;

            float y = height - MARGIN_BOTTOM - (usableHeight * ratio);

            // 直线连接
            path.lineTo(x, y);
            fillPath.lineTo(x, y);
        }

        // Dropping back to the baseline under the last sample before close() seals the filled
        // shape.
        fillPath.lineTo(MARGIN_LEFT + (size - 1) * stepX, height - MARGIN_BOTTOM);
        fillPath.close();

        canvas.drawPath(fillPath, fillPaint);
        canvas.drawPath(path, linePaint);
    }
}
