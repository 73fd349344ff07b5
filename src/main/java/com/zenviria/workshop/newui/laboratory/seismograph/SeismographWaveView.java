/*
 * Plots a scrolling chart of three axis values and a total against a fixed ±20 scale, with a
 * background tint that follows the latest total. addDataPoint appends to four deques capped at 180
 * points and then invalidates. onDraw paints, in order, the background, the grid, two threshold
 * lines, the optional axis curves, the glow and main total curve with its fill, and the legend, so
 * each later layer sits on top. alertThreshold is shared by the background tier choice, the dashed
 * lines and the legend label.
 */
package com.zenviria.workshop.newui.laboratory.seismograph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * 地震计动态波形 View
 * <p>
 * 显示三条独立的 XYZ 轴波形线 + 合力粗线 + Y=0 水平基线 + 报警阀值虚线。
 * 数据由 {@link #addDataPoint(float, float, float, float)} 持续推入，滚动显示。
 */
public class SeismographWaveView extends View {

    // ---- 配色 ----
    private static final int COLOR_X = 0xFFC77B7B;
    private static final int COLOR_Y = 0xFF7B9AB0;
    private static final int COLOR_Z = 0xFF8AA67E;
    private static final int COLOR_TOTAL = 0xFFD08A5A;   // 合力粗线

    // ---- 坐标配置 ----
    /** 最大缓冲点数 */
    private static final int MAX_POINTS = 180;
    /** Y 轴显示范围（半轴对应的数值） */
    private static final float Y_RANGE = 20f;

    // ---- 数据缓冲区 ----
    private final Deque<Float> dataX = new ArrayDeque<>();
    private final Deque<Float> dataY = new ArrayDeque<>();
    private final Deque<Float> dataZ = new ArrayDeque<>();
    private final Deque<Float> dataTotal = new ArrayDeque<>();

    // ---- 绘制相关 ----
    private final Paint paintX = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintY = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintZ = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintTotal = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintTotalFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintGrid = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintBg = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintAlert = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintLabel = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintGlow = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LinearGradient totalFillGradient;
    private LinearGradient bgGradient;
    private int lastWidth = 0;
    private int lastHeight = 0;

    /** 报警阀值 */
    private float alertThreshold = 15f;
    /** 当前合力大小，用于驱动背景渐变色 */
    private float currentTotal = 0;
    /** XYZ 三轴波形是否显示 */
    private boolean showXYZ = true;

    public SeismographWaveView(Context ctx) {
        super(ctx); init();
    }
    public SeismographWaveView(Context ctx, AttributeSet a) {
        super(ctx, a); init();
    }
    public SeismographWaveView(Context ctx, AttributeSet a, int d) {
        super(ctx, a, d); init();
    }

    private void init() {
        // XYZ 轴线 Paint
        setupLinePaint(paintX, COLOR_X, 2.5f);
        setupLinePaint(paintY, COLOR_Y, 2.5f);
        setupLinePaint(paintZ, COLOR_Z, 2.5f);
        setupLinePaint(paintTotal, COLOR_TOTAL, 3.5f);
        paintTotalFill.setStyle(Paint.Style.FILL);
        paintTotalFill.setColor(COLOR_TOTAL);
        paintTotalFill.setAlpha(40);

        // 网格
        paintGrid.setStyle(Paint.Style.STROKE);
        paintGrid.setStrokeWidth(1f);
        paintGrid.setColor(0x264A4A4A);  // ~15% black

        // 报警线（虚线）
        paintAlert.setStyle(Paint.Style.STROKE);
        paintAlert.setStrokeWidth(1.5f);
        paintAlert.setColor(0xAAC56B6B); // 半透明红
        paintAlert.setPathEffect(new DashPathEffect(new float[]{8, 6}, 0));

        // 文字
        paintLabel.setTextSize(22f);
        paintLabel.setAntiAlias(true);
        paintLabel.setTypeface(Typeface.MONOSPACE);

        // 合力发光线
        paintGlow.setStyle(Paint.Style.STROKE);
        paintGlow.setStrokeWidth(8f);
        paintGlow.setColor(COLOR_TOTAL);
        paintGlow.setAlpha(60);
        paintGlow.setStrokeCap(Paint.Cap.ROUND);
        paintGlow.setStrokeJoin(Paint.Join.ROUND);
    }

    private void setupLinePaint(Paint p, int color, float width) {
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(width);
        p.setColor(color);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeJoin(Paint.Join.ROUND);
    }

    // ========== 公开 API ==========

    /**
     * 添加一个新数据点
     *
     * @param x     X 轴加速度
     * @param y     Y 轴加速度
     * @param z     Z 轴加速度
     * @param total 合力
     */
    public void addDataPoint(float x, float y, float z, float total) {
        enqueue(dataX, x);
        enqueue(dataY, y);
        enqueue(dataZ, z);
        enqueue(dataTotal, total);
        // Only the latest total decides the background tier on the next draw.
        currentTotal = total;
        invalidate();
    }

    /** 清空所有数据 */
    public void clear() {
        dataX.clear();
        dataY.clear();
        dataZ.clear();
        dataTotal.clear();
        currentTotal = 0;
        invalidate();
    }

    public void setAlertThreshold(float mg) {
        this.alertThreshold = mg;
        invalidate();
    }

    public void setShowXYZ(boolean show) {
        this.showXYZ = show;
        invalidate();
    }

    // ========== 绘制 ==========

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) return;

        // 背景：根据合力大小选择渐变色（平静→波动→报警）
        drawBackground(canvas, w, h);

        float cy = h / 2f;       // Y=0 基线中心
        float halfH = h / 2f;    // 半轴高度

        // ---- 网格线（Y=0 实线 + 5/10 水平线 + 垂直线） ----
        drawGrid(canvas, w, h, cy);

        // ---- 报警阀值虚线 ----
        float alertYUp = Math.max(2f, cy - alertThreshold / Y_RANGE * halfH);
        float alertYDown = Math.min(h - 2, cy + alertThreshold / Y_RANGE * halfH);
        canvas.drawLine(0, alertYUp, w, alertYUp, paintAlert);
        canvas.drawLine(0, alertYDown, w, alertYDown, paintAlert);

        // ---- 绘制 XYZ 三轴线（细） ----
        if (showXYZ) {
            drawCurve(canvas, dataX, paintX, null, w, h, false);
            drawCurve(canvas, dataY, paintY, null, w, h, false);
            drawCurve(canvas, dataZ, paintZ, null, w, h, false);
        }

        // ---- 合力线（发光带 + 主线） ----
        drawCurve(canvas, dataTotal, paintGlow, null, w, h, false);
        drawCurve(canvas, dataTotal, paintTotal, paintTotalFill, w, h, true);

        // ---- 图例 ----
        drawLegend(canvas, w, h);
    }

    /**
     * 绘制渐变背景。平静→米白渐变，波动→淡黄渐变，报警→浅玫瑰渐变
     */
    private void drawBackground(Canvas canvas, int w, int h) {
        // 根据合力大小选择背景色调
        int topColor, bottomColor;

        // There are three tiers: above the threshold, above 60% of it (9 for the default 15), or
        // calm. The comparisons are strict, so a total exactly at the threshold uses the middle
        // tier.
        if (currentTotal > alertThreshold) {
            // 报警：浅玫瑰
            topColor = 0xFFF7E8E4;
            bottomColor = 0xFFF0D8D2;
        } else if (currentTotal > alertThreshold * 0.6f) {
            // 轻微波动：淡黄
            topColor = 0xFFFBF3E0;
            bottomColor = 0xFFF5E8D0;
        } else {
            // 平静：米白
            topColor = 0xFFFDFBF7;
            bottomColor = 0xFFF5F0E1;
        }

        // Both branches build a new gradient, so the colours follow the current tier on every
        // frame. The size fields are updated only when the view is resized.
        if (w != lastWidth || h != lastHeight) {
            bgGradient = new LinearGradient(0, 0, 0, h, topColor, bottomColor, Shader.TileMode.CLAMP);
            lastWidth = w;
            lastHeight = h;
        } else {
            // 动态更新 shader 为当前帧颜色
            bgGradient = new LinearGradient(0, 0, 0, h, topColor, bottomColor, Shader.TileMode.CLAMP);
        }

        paintBg.setShader(bgGradient);
        canvas.drawRoundRect(new RectF(0, 0, w, h), 0, 0, paintBg);
        paintBg.setShader(null); // 重置
    }

    private void drawGrid(Canvas canvas, int w, int h, float cy) {
        // Y=0 基线（实线，更浓）
        Paint zeroPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        zeroPaint.setStyle(Paint.Style.STROKE);
        zeroPaint.setStrokeWidth(1f);
        zeroPaint.setColor(0x464A4A4A);  // ~27% black
        canvas.drawLine(0, cy, w, cy, zeroPaint);

        // 5 / 10 水平网格线
        float[] yLevels = {5f, 10f};
        for (float level : yLevels) {
            // cy equals h / 2, so this matches the curve scale. With h = 400, level 5 draws at y =
            // 150 and 250, and level 10 at y = 100 and 300.
            float yOffset = level / Y_RANGE * cy;
            float yUp = cy - yOffset;
            float yDown = cy + yOffset;
            if (yUp > 0) canvas.drawLine(0, yUp, w, yUp, paintGrid);
            if (yDown < h) canvas.drawLine(0, yDown, w, yDown, paintGrid);
        }

        // 垂直时间网格线（5 条）
        for (int i = 1; i < 6; i++) {
            float x = w * i / 6f;
            canvas.drawLine(x, 0, x, h, paintGrid);
        }
    }

    private void drawCurve(Canvas canvas, Deque<Float> data, Paint linePaint, Paint fillPaint,
                           int w, int h, boolean drawFill) {
        // A path needs two points; with fewer, nothing is drawn.
        if (data.size() < 2) return;

        Float[] arr = data.toArray(new Float[0]);
        // Points are right-aligned: the newest always lands at x = w and older ones extend to the
        // left. With w = 358 the step is 2, so 10 points start at x = 340.
        float step = (float) w / (MAX_POINTS - 1);
        int count = arr.length;
        float startX = w - step * (count - 1);

        Path path = new Path();
        for (int i = 0; i < count; i++) {
            float x = startX + i * step;
            float cy = h / 2f;
            // Values beyond ±Y_RANGE are clamped to 2 px from the edges, so the stroke is not cut
            // off.
            float y = Math.max(2, Math.min(h - 2, cy - (arr[i] / Y_RANGE) * cy));
            if (i == 0) path.moveTo(x, y);
            else path.lineTo(x, y);
        }

        // 填充面积（仅合力）
        if (drawFill && fillPaint != null) {
            // Copies the curve and closes it back along the zero line, so the shaded area lies
            // between the curve and Y=0, whether the curve is above or below it.
            Path fillPath = new Path(path);
            fillPath.lineTo(startX + (count - 1) * step, h / 2f);
            fillPath.lineTo(startX, h / 2f);
            fillPath.close();
            canvas.drawPath(fillPath, fillPaint);
        }

        // The line is drawn after the fill so it sits on top.
        canvas.drawPath(path, linePaint);
    }

    private void drawLegend(Canvas canvas, int w, int h) {
        // paintLabel is shared, and its size changes further down, so it is reset on each frame.
        paintLabel.setTextSize(20f);

        // 右上角图例
        float lx = w - 80;
        float ly = 28f;

        // 合力
        paintLabel.setColor(COLOR_TOTAL);
        // setAlpha after setColor makes this label partly transparent. The later setColor calls
        // restore full opacity, because their colour values carry their own alpha.
        paintLabel.setAlpha(200);
        canvas.drawText("合力", lx, ly, paintLabel);

        // XYZ
        if (showXYZ) {
            paintLabel.setTextSize(18f);
            paintLabel.setColor(COLOR_X);
            canvas.drawText("X", lx, ly + 24f, paintLabel);
            paintLabel.setColor(COLOR_Y);
            canvas.drawText("Y", lx + 24f, ly + 24f, paintLabel);
            paintLabel.setColor(COLOR_Z);
            canvas.drawText("Z", lx + 48f, ly + 24f, paintLabel);
        }

        // 报警值标注
        float alertYUp = Math.max(16f, (float) h / 2f - alertThreshold / Y_RANGE * (float) h / 2f);
        paintLabel.setColor(0xFFB85555);
        paintLabel.setTextSize(18f);
        canvas.drawText(String.format("⚠%.0f", alertThreshold), 8f, alertYUp - 4f, paintLabel);
    }

    // ========== 内部工具 ==========

    private void enqueue(Deque<Float> deque, float value) {
        deque.addLast(value);
        // Drops the oldest point once the cap is exceeded, so each deque holds at most MAX_POINTS
        // values.
        if (deque.size() > MAX_POINTS) {
            deque.removeFirst();
        }
    }
}
