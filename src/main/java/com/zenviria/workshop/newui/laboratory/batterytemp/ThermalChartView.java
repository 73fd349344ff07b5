/*
 * Draws a live two-series temperature chart. It shows a horizontal grid labelled from 70° down to
 * 20°, dashed lines at 40 and 45, and a gradient-filled polyline per series with a ringed dot on
 * its last sample, with a legend underneath. setData stores both lists and requests a redraw.
 * onSizeChanged must have set the plot bounds before a draw gives a usable layout. Every vertical
 * position goes through tempToY, which clamps to the 20–70 scale, and each series spreads its
 * samples evenly across the full plot width by index.
 */
package com.zenviria.workshop.newui.laboratory.batterytemp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * 实时温度曲线图
 * 支持电池温度与CPU温度双线，带渐变填充、发光端点
 */
public class ThermalChartView extends View {

    /**
     * Stored by reference, not copied. A null list or one with fewer than two entries is not
     * drawn. NaN entries are skipped, and the line joins the valid points on either side of them.
     */
    private List<Float> batteryData;
    private List<Float> cpuData;

    /**
     * The vertical scale spans 20 to 70, so TEMP_RANGE is 50. tempToY pins values outside it to
     * the top or bottom edge.
     */
    private static final float MIN_TEMP = 20;
    private static final float MAX_TEMP = 70;
    private static final float TEMP_RANGE = MAX_TEMP - MIN_TEMP;
    /**
     * Five intervals give six grid lines and six labels: 70, 60, 50, 40, 30 and 20.
     */
    private static final int GRID_LINES = 5;

    // 布局边距
    private float chartLeft, chartTop, chartRight, chartBottom;

    // 画笔
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The Y labels rely on right alignment so their text ends 8px left of the plot. drawLegend
     * switches this paint to left alignment while it draws, then sets right alignment back.
     */
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint batteryLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cpuLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint warningLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dangerLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Its colour is copied from the series paint on each draw, so one paint serves both series'
     * end dots.
     */
    private final Paint dotOuterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint legendLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ThermalChartView(Context context) {
        super(context);
        init();
    }

    public ThermalChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ThermalChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 网格线
        gridPaint.setColor(0x0D000000);
        gridPaint.setStrokeWidth(1f);
        gridPaint.setStyle(Paint.Style.STROKE);

        // Y轴标签
        labelPaint.setColor(0x44000000);
        labelPaint.setTextSize(24);
        labelPaint.setTextAlign(Paint.Align.RIGHT);

        // 电池折线
        batteryLinePaint.setColor(0xFFE65100);
        batteryLinePaint.setStrokeWidth(3f);
        batteryLinePaint.setStyle(Paint.Style.STROKE);
        batteryLinePaint.setStrokeJoin(Paint.Join.ROUND);
        batteryLinePaint.setStrokeCap(Paint.Cap.ROUND);

        // CPU折线
        cpuLinePaint.setColor(0xFF0277BD);
        cpuLinePaint.setStrokeWidth(3f);
        cpuLinePaint.setStyle(Paint.Style.STROKE);
        cpuLinePaint.setStrokeJoin(Paint.Join.ROUND);
        cpuLinePaint.setStrokeCap(Paint.Cap.ROUND);

        // 警告虚线
        warningLinePaint.setColor(0x44FFAB00);
        warningLinePaint.setStrokeWidth(1f);
        warningLinePaint.setStyle(Paint.Style.STROKE);
        // Dashes are 6px drawn and 4px gap, starting at phase 0.
        warningLinePaint.setPathEffect(new android.graphics.DashPathEffect(new float[]{6, 4}, 0));

        // 危险虚线
        dangerLinePaint.setColor(0x44FF1744);
        dangerLinePaint.setStrokeWidth(1f);
        dangerLinePaint.setStyle(Paint.Style.STROKE);
        dangerLinePaint.setPathEffect(new android.graphics.DashPathEffect(new float[]{6, 4}, 0));

        // 终端点外圈
        dotOuterPaint.setStyle(Paint.Style.FILL);

        // 终端点内圈（白芯）
        dotInnerPaint.setStyle(Paint.Style.FILL);
        dotInnerPaint.setColor(Color.WHITE);

        // 图例线
        legendLinePaint.setStrokeWidth(4f);
        legendLinePaint.setStyle(Paint.Style.STROKE);
        legendLinePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * invalidate only schedules onDraw. Later changes to the same list objects also appear on the
     * next redraw because the references are kept.
     */
    public void setData(List<Float> bData, List<Float> cData) {
        this.batteryData = bData;
        this.cpuData = cData;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 留出左侧Y轴标签 + 底部图例空间
        chartLeft = 56;
        chartTop = 16;
        chartRight = w - 20;
        chartBottom = h - 32;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Painter's order: grid, labels and thresholds go underneath, CPU is drawn after battery
        // so it covers it where they overlap, and the legend is drawn last.
        drawGrid(canvas);
        drawYLabels(canvas);
        drawThresholdLines(canvas);

        // 电池 — 橙色
        drawCurve(canvas, batteryData, batteryLinePaint, 0x1AE65100, 0x00E65100);

        // CPU — 蓝色
        drawCurve(canvas, cpuData, cpuLinePaint, 0x1A0277BD, 0x000277BD);

        // 图例
        drawLegend(canvas);
    }

    // ===================== 网格 =====================

    private void drawGrid(Canvas canvas) {
        for (int i = 0; i <= GRID_LINES; i++) {
            // Example with chartTop 16 and chartBottom 168: i=2 gives 16 + 152*2/5 = 76.8.
            float y = chartTop + (chartBottom - chartTop) * i / (float) GRID_LINES;
            canvas.drawLine(chartLeft, y, chartRight, y, gridPaint);
        }
    }

    private void drawYLabels(Canvas canvas) {
        for (int i = 0; i <= GRID_LINES; i++) {
            float y = chartTop + (chartBottom - chartTop) * i / (float) GRID_LINES;
            // Row i's label steps down from 70 by 10 (i=0 gives 70, i=5 gives 20), which matches
            // tempToY for that row.
            float temp = MAX_TEMP - TEMP_RANGE * i / (float) GRID_LINES;
            // The +8 lowers the baseline so the 24px text sits roughly centred on its grid line.
            canvas.drawText(String.format("%.0f°", temp),
                    chartLeft - 8, y + 8, labelPaint);
        }
    }

    // ===================== 阈值线 =====================

    private void drawThresholdLines(Canvas canvas) {
        // 40°C 警告
        float warningY = tempToY(40f);
        // tempToY already clamps into the plot, so this test only fails when the view is under
        // 48px tall and chartBottom lies above chartTop.
        if (warningY >= chartTop && warningY <= chartBottom) {
            canvas.drawLine(chartLeft, warningY, chartRight, warningY, warningLinePaint);
        }
        // 45°C 危险
        float dangerY = tempToY(45f);
        if (dangerY >= chartTop && dangerY <= chartBottom) {
            canvas.drawLine(chartLeft, dangerY, chartRight, dangerY, dangerLinePaint);
        }
    }

    // ===================== 曲线绘制 =====================

    private void drawCurve(Canvas canvas, List<Float> data, Paint linePaint,
                          int fillTopColor, int fillBottomColor) {
        // One sample cannot form a line, so a single reading draws nothing, not even the end dot.
        if (data == null || data.size() < 2) return;

        int n = data.size();
        // X depends on index, not on time. For example, 120 points over a 324px width give a step
        // of about 2.72px. Since n is at least 2 here, the max guard never changes the divisor.
        float xStep = (chartRight - chartLeft) / Math.max(n - 1, 1);

        Path linePath = new Path();
        Path fillPath = new Path();
        boolean started = false;
        float lastX = 0;

        for (int i = 0; i < n; i++) {
            float temp = data.get(i);
            // A skipped NaN still keeps its slot, so later points stay at their own index X.
            if (Float.isNaN(temp)) continue;
            lastX = chartLeft + i * xStep;
            float y = tempToY(temp);
            if (!started) {
                linePath.moveTo(lastX, y);
                // The fill shape starts on the bottom edge under the first valid point, so once
                // closed it covers the area under the curve.
                fillPath.moveTo(lastX, chartBottom);
                fillPath.lineTo(lastX, y);
                started = true;
            } else {
                linePath.lineTo(lastX, y);
                fillPath.lineTo(lastX, y);
            }
        }

        if (started) {
            // Dropping back to the bottom under the last valid point before close() seals the
            // shape along the bottom edge.
            fillPath.lineTo(lastX, chartBottom);
            fillPath.close();

            // 渐变填充
            Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setStyle(Paint.Style.FILL);
            // The gradient spans the whole plot height rather than the curve's height. The fill
            // fades from alpha 0x1A at the plot top to fully clear at the bottom.
            LinearGradient gradient = new LinearGradient(
                    0, chartTop, 0, chartBottom,
                    fillTopColor, fillBottomColor, android.graphics.Shader.TileMode.CLAMP);
            fillPaint.setShader(gradient);
            canvas.drawPath(fillPath, fillPaint);
        }

        // 折线
        canvas.drawPath(linePath, linePaint);

        // 终端发光点
        Float lastTemp = data.get(n - 1);
        // The Float may be null inside the list, so it is checked before unboxing. If the last
        // sample is NaN there is no dot, and the line simply ends at an earlier point.
        if (lastTemp != null && !Float.isNaN(lastTemp)) {
            float lastDotX = chartLeft + xStep * (n - 1);
            float lastDotY = tempToY(lastTemp);

            // 外圈发光
            dotOuterPaint.setColor(linePaint.getColor());
            // setAlpha after setColor keeps the RGB and replaces only the alpha, giving a faint
            // 8px halo. Alpha goes back to 255 for the solid 5px ring.
            dotOuterPaint.setAlpha(50);
            canvas.drawCircle(lastDotX, lastDotY, 8, dotOuterPaint);

            // 内圈
            dotOuterPaint.setAlpha(255);
            canvas.drawCircle(lastDotX, lastDotY, 5, dotOuterPaint);
            canvas.drawCircle(lastDotX, lastDotY, 2.5f, dotInnerPaint);
        }
    }

    // ===================== 图例 =====================

    private void drawLegend(Canvas canvas) {
        // The legend sits 22px below the plot, inside the 32px bottom margin reserved in
        // onSizeChanged.
        float legendY = chartBottom + 22;
        float startX = chartLeft;

        // 电池图例
        legendLinePaint.setColor(0xFFE65100);
        canvas.drawLine(startX, legendY, startX + 20, legendY, legendLinePaint);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setColor(0x66000000);
        canvas.drawText("电池", startX + 26, legendY + 7, labelPaint);

        // CPU图例
        float cpuLegendX = startX + 80;
        legendLinePaint.setColor(0xFF0277BD);
        canvas.drawLine(cpuLegendX, legendY, cpuLegendX + 20, legendY, legendLinePaint);
        canvas.drawText("CPU", cpuLegendX + 26, legendY + 7, labelPaint);

        // 恢复标签画笔
        labelPaint.setTextAlign(Paint.Align.RIGHT);
    }

    // ===================== 工具方法 =====================

    private float tempToY(float temp) {
        // Example: 45 gives (45-20)/50 = 0.5, the vertical midpoint. 80 gives 1.2, which is
        // clamped to 1, the top edge. NaN would pass through the clamp, which is why callers skip
        // NaN first.
        float ratio = (temp - MIN_TEMP) / TEMP_RANGE;
        ratio = Math.max(0, Math.min(1, ratio));
        return chartBottom - ratio * (chartBottom - chartTop);
    }
}
