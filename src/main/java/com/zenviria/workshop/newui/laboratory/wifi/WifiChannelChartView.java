/*
 * Draws Wi-Fi scan results as Gaussian bell curves on one shared channel axis, with signal
 * strength in dBm on the vertical axis. setData copies the list and requests a redraw. onDraw then
 * draws the background, the dBm grid and the baseline, scans the data to see whether 5 GHz or 6
 * GHz entries exist, and sizes the virtual channel axis from that. It then draws the band bars,
 * each hotspot's curve, and the channel ticks. channelToVirt, computeTotalVirt, virtToX and dbmToY
 * form the coordinate mapping every drawing step relies on, and getChartBitmap renders the view
 * offscreen and crops it to the plot area.
 */
package com.zenviria.workshop.newui.laboratory.wifi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * WiFi 频谱贝尔分布曲线图
 * Y轴：信号强度 dBm（-100 ~ -20）
 * X轴：频道（2.4G 连续：1-14 → 5G/6G 虚拟偏移递增）
 * 每个热点显示为贝尔曲线（⩎形），峰值在中心频率处
 */
public class WifiChannelChartView extends View {

    /**
     * Vertical range of the plot; dbmToY clamps any RSSI outside it to the nearest edge.
     */
    private static final int DBM_MIN = -100;
    private static final int DBM_MAX = -20;
    /**
     * Grid lines are drawn at these levels, and the numbers themselves are used as the axis
     * labels.
     */
    private static final int[] Y_GRID = {-30, -50, -70, -90};

    /**
     * 2.4G 频段频道范围
     */
    private static final int[] BAND_2G_RANGE = {1, 14};
    /**
     * 5G 频段频道范围
     */
    private static final int[] BAND_5G_RANGE = {36, 165};
    /**
     * 6G 频段频道范围
     */
    private static final int[] BAND_6G_RANGE = {1, 233};

    /**
     * 扫描结果数据
     */
    private final List<WifiHotspotBean> mData = new ArrayList<>();

    /**
     * 热点颜色池
     */
    private static final int[] COLORS = {
            0xFF26A69A, 0xFF42A5F5, 0xFF66BB6A, 0xFF7986CB,
            0xFFFFCA28, 0xFF26C6DA, 0xFFA1887F, 0xFF9575CD,
    };

    // Paint
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint baselinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ssidBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ssidTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bandLabelBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bandLabelTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bandSepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bandBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Cached in init; every size below is given in dp and multiplied by this to get pixels.
     */
    private float density;

    // 边距
    private float padL, padT, padR, padB;
    private float chartRadius; // 图表圆角

    /**
     * Every constructor calls init, so paints and padding are ready however the view is created.
     */
    public WifiChannelChartView(Context context) {
        super(context);
        init();
    }

    public WifiChannelChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WifiChannelChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        density = getResources().getDisplayMetrics().density;
        // Left padding holds the dBm labels, and the larger bottom padding holds the channel
        // numbers drawn below the baseline.
        padL = 42 * density;
        padT = 20 * density;
        padR = 12 * density;
        padB = 38 * density;
        chartRadius = 8 * density;

        // Colors are ARGB with alpha in the top byte, e.g. 0x18 is about 9% opacity.
        gridPaint.setColor(0x1826A69A);
        gridPaint.setStrokeWidth(0.6f * density);
        gridPaint.setStyle(Paint.Style.STROKE);

        baselinePaint.setColor(0x3090A4AE);
        baselinePaint.setStrokeWidth(1f * density);
        baselinePaint.setStyle(Paint.Style.STROKE);

        textPaint.setColor(0xCC78909C);
        textPaint.setTextSize(8f * density);
        textPaint.setTextAlign(Paint.Align.RIGHT);

        unitPaint.setColor(0xAA78909C);
        unitPaint.setTextSize(7f * density);
        unitPaint.setTextAlign(Paint.Align.CENTER);

        labelPaint.setColor(0xCC78909C);
        labelPaint.setTextSize(8f * density);
        labelPaint.setTextAlign(Paint.Align.CENTER);

        tickPaint.setColor(0x5090A4AE);
        tickPaint.setStrokeWidth(0.8f * density);
        tickPaint.setStyle(Paint.Style.STROKE);

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2f * density);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);

        fillPaint.setStyle(Paint.Style.FILL);

        ssidBgPaint.setStyle(Paint.Style.FILL);
        ssidBgPaint.setStrokeWidth(0.5f * density);
        ssidBgPaint.setStrokeCap(Paint.Cap.ROUND);

        ssidTextPaint.setTextSize(7.5f * density);
        ssidTextPaint.setTextAlign(Paint.Align.CENTER);
        ssidTextPaint.setFakeBoldText(true);

        bandLabelBgPaint.setStyle(Paint.Style.FILL);
        bandLabelBgPaint.setAntiAlias(true);
        bandLabelTextPaint.setTextSize(8f * density);
        bandLabelTextPaint.setTextAlign(Paint.Align.CENTER);
        bandLabelTextPaint.setFakeBoldText(true);

        bandSepPaint.setStyle(Paint.Style.STROKE);
        bandSepPaint.setStrokeWidth(0.8f * density);
        bandSepPaint.setColor(0x2590A4AE);
        // Dash intervals are 4 px on and 4 px off in raw pixels, not scaled by density.
        bandSepPaint.setPathEffect(new DashPathEffect(new float[]{4, 4}, 0));

        bandBarPaint.setStyle(Paint.Style.FILL);

        emptyPaint.setColor(0x6690A4AE);
        emptyPaint.setTextSize(13f * density);
        emptyPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** 设置 WiFi 扫描数据 */
    public void setData(List<WifiHotspotBean> data) {
        // The caller's elements are copied into mData, so later changes to the caller's list do
        // not show until setData is called again; null simply clears the chart.
        mData.clear();
        if (data != null) mData.addAll(data);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The plot rectangle is the view bounds minus the padding, and every coordinate helper
        // receives its edges.
        float w = getWidth();
        float h = getHeight();
        float plotL = padL;
        float plotT = padT;
        float plotR = w - padR;
        float plotB = h - padB;

        // 图表区背景（圆角矩形 + 微灰色填充）
        RectF chartRect = new RectF(plotL, plotT, plotR, plotB);
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(0xFFF8FBFA);
        canvas.drawRoundRect(chartRect, chartRadius, chartRadius, bgPaint);

        // 1. Y轴网格 + 标签
        for (int dbm : Y_GRID) {
            float y = dbmToY(dbm, plotT, plotB);
            gridPaint.setPathEffect(null);
            canvas.drawLine(plotL, y, plotR, y, gridPaint);
            String label = "" + dbm;
            // Right-aligned 6 dp left of the plot; adding a third of the text size roughly centers
            // the digits on the grid line.
            canvas.drawText(label, plotL - 6 * density, y + textPaint.getTextSize() / 3, textPaint);
        }
        canvas.drawText("dBm", plotL - 6 * density, plotT - 5 * density, unitPaint);

        // 2. X轴底线
        canvas.drawLine(plotL, plotB, plotR, plotB, baselinePaint);

        // With no data, only the grid, baseline and placeholder are drawn, and band bars and ticks
        // are skipped.
        if (mData.isEmpty()) {
            canvas.drawText("扫描中…", w / 2f, h / 2f, emptyPaint);
            return;
        }

        // 3. 计算虚拟频道坐标系
        boolean has5G = false, has6G = false;
        // Frequencies are in MHz: 5000–5949 counts as 5 GHz and 5950 or more as 6 GHz; anything
        // lower is treated as 2.4 GHz elsewhere. For example, 5180 sets has5G.
        for (WifiHotspotBean ap : mData) {
            if (ap.frequency >= 5000 && ap.frequency < 5950) has5G = true;
            if (ap.frequency >= 5950) has6G = true;
        }
        // Axis width in virtual channels: 18 for 2.4 GHz only, 150 once 5 GHz is present, 269 with
        // 6 GHz.
        float totalVirt = computeTotalVirt(has5G, has6G);

        // 4. 频段分隔线 + 标签
        if (has5G) {
            // Virtual 15.5 lies between 2.4 GHz channel 14 (V=14) and 5 GHz channel 36 (V=17); a 6
            // GHz-only set draws no separator.
            float sep5 = virtToX(15.5f, plotL, plotR, totalVirt);
            canvas.drawLine(sep5, plotT, sep5, plotB, bandSepPaint);
        }
        // Band bars are drawn before the curves so the curves cover them.
        drawBandLabels(canvas, plotL, plotR, plotT, plotB, totalVirt, has5G, has6G);

        // 5. 倒序绘制曲线（列表靠前的热点画在顶层）
        for (int i = mData.size() - 1; i >= 0; i--) {
            WifiHotspotBean ap = mData.get(i);
            // Colors cycle every 8 entries, so the ninth hotspot reuses the first color.
            int color = COLORS[i % COLORS.length];
            drawBell(canvas, ap, color, i, plotL, plotT, plotR, plotB, totalVirt, has5G, has6G);
        }

        // 6. X轴频道刻度
        drawXAxis(canvas, plotL, plotR, plotB, totalVirt, has5G, has6G);
    }

    private void drawBandLabels(Canvas canvas, float plotL, float plotR, float plotT, float plotB,
                                float totalVirt, boolean has5G, boolean has6G) {
        float barH = 14 * density;
        // The band bar sits inside the plot along its bottom 14 dp.
        float barY = plotB - barH;

        // 2.4G 标签
        float x1_start = virtToX(0.5f, plotL, plotR, totalVirt);
        float x1_end = virtToX(14.5f, plotL, plotR, totalVirt);
        RectF bar1 = new RectF(x1_start, barY, x1_end, plotB);
        bandBarPaint.setColor(0x1826A69A);
        canvas.drawRoundRect(bar1, 3 * density, 3 * density, bandBarPaint);
        bandLabelTextPaint.setColor(0xCC26A69A);
        canvas.drawText("2.4 GHz", (x1_start + x1_end) / 2f, barY + barH / 2 + bandLabelTextPaint.getTextSize() / 3, bandLabelTextPaint);

        // 5G 标签
        if (has5G) {
            // Passing 5180 forces the 5 GHz branch, so channels 35 and 166 map to V=16 and V=147,
            // just outside channels 36 and 165.
            float v5s = channelToVirt(35, 5180, true, false);
            float v5e = channelToVirt(166, 5180, true, false);
            float x5s = virtToX(v5s, plotL, plotR, totalVirt);
            float x5e = virtToX(v5e, plotL, plotR, totalVirt);
            RectF bar2 = new RectF(x5s, barY, x5e, plotB);
            bandBarPaint.setColor(0x1842A5F5);
            canvas.drawRoundRect(bar2, 3 * density, 3 * density, bandBarPaint);
            bandLabelTextPaint.setColor(0xCC42A5F5);
            canvas.drawText("5 GHz", (x5s + x5e) / 2f, barY + barH / 2 + bandLabelTextPaint.getTextSize() / 3, bandLabelTextPaint);
        }
    }

    /**
     * 绘制单个热点的贝尔曲线
     *
     * 贝尔曲线形状（高斯分布）：⩎
     * - 峰值在中心频率处（对应 dBm 信号强度）
     * - 左右对称衰减，底部落在图表底线上
     * - σ（标准差）：2.4G 为 2.5 个虚拟频道，5G/6G 为 3.5 个虚拟频道
     */
    private void drawBell(Canvas canvas, WifiHotspotBean ap, int color, int idx,
                          float plotL, float plotT, float plotR, float plotB,
                          float totalVirt, boolean has5G, boolean has6G) {
        // The peak sits at the mapped channel horizontally and at the clamped RSSI vertically.
        float midVirt = channelToVirt(ap.channel, ap.frequency, has5G, has6G);
        float midY = dbmToY(ap.rssi, plotT, plotB);
        float midX = virtToX(midVirt, plotL, plotR, totalVirt);

        // σ（标准差）按频段取值
        float bwFactor = (ap.frequency >= 5000) ? 3.5f : 2.5f; // 5G/6G 带宽较宽
        // Sigma in pixels: with totalVirt 150 and a 300 px plot, a 2.4 GHz curve gets 2.5/150×300
        // = 5 px.
        float sigma = (bwFactor / totalVirt) * (plotR - plotL);

        // 贝尔曲线覆盖范围：±3.5σ
        float xStart = midX - 3.5f * sigma;
        float xEnd = midX + 3.5f * sigma;

        // 100 segments give 101 samples; yPts keeps them so the outline traces the same points as
        // the fill.
        int steps = 100;
        float stepW = (xEnd - xStart) / steps;

        // 构建贝尔曲线（向上凸起的高斯曲线）
        Path bellPath = new Path();
        float[] yPts = new float[steps + 1];
        for (int i = 0; i <= steps; i++) {
            float x = xStart + i * stepW;
            float dx = (x - midX) / sigma;
            float gauss = (float) Math.exp(-0.5 * dx * dx);
            // The value interpolates from the baseline (gauss 0) to the peak height (gauss 1).
            float y = plotB - gauss * (plotB - midY);
            yPts[i] = y;

            if (i == 0) bellPath.moveTo(x, y);
            else bellPath.lineTo(x, y);
        }
        // 闭合到底部
        bellPath.lineTo(xEnd, plotB);
        bellPath.lineTo(xStart, plotB);
        bellPath.close();

        // 用简单的线性渐变填充贝尔曲线
        LinearGradient gradient = new LinearGradient(midX, midY, midX, plotB,
                color, 0x00000000, Shader.TileMode.CLAMP);
        fillPaint.setShader(gradient);
        fillPaint.setAlpha(85);
        canvas.drawPath(bellPath, fillPaint);
        // The shader is cleared so later fills with this shared paint are not tinted by this
        // curve.
        fillPaint.setShader(null);

        // 描边
        Path linePath = new Path();
        // The outline is left open, so only the bell edge is stroked and not the baseline under
        // it.
        for (int i = 0; i <= steps; i++) {
            float x = xStart + i * stepW;
            if (i == 0) linePath.moveTo(x, yPts[i]);
            else linePath.lineTo(x, yPts[i]);
        }
        linePaint.setColor(color);
        linePaint.clearShadowLayer();
        canvas.drawPath(linePath, linePaint);

        // 峰值标记点
        float dotR = 2.5f * density;
        Paint dotP = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotP.setStyle(Paint.Style.FILL);
        dotP.setColor(color);
        canvas.drawCircle(midX, midY, dotR, dotP);

        // SSID 标签（画在峰值上方，带背景防重叠）
        if (midX >= plotL - 10 && midX <= plotR + 10) {
            String label;
            // Names over 10 characters keep their first 9 plus an ellipsis, e.g. 12 characters
            // become 10 glyphs; exactly 10 are kept whole.
            if (ap.ssid != null && ap.ssid.length() > 10) {
                label = ap.ssid.substring(0, 9) + "\u2026";
            } else {
                label = (ap.ssid != null) ? ap.ssid : "";
            }
            if (!label.isEmpty()) {
                float tw = ssidTextPaint.measureText(label);
                float bgW = tw + 5 * density * 2;
                float bgH = ssidTextPaint.getTextSize() + 3 * density * 2;
                float bgX = midX - bgW / 2;
                // The box is centered 6 dp above the peak, then pushed down so its top stays at
                // least 2 dp below plotT.
                float bgY = midY - bgH / 2 - 6 * density;
                // 防止标签超出图表顶部
                bgY = Math.max(plotT + bgH / 2 + 2 * density, bgY);

                ssidBgPaint.setColor(0xE8FFFFFF);
                ssidBgPaint.setARGB(232, 255, 255, 255);
                RectF bgRect = new RectF(bgX, bgY - bgH / 2, bgX + bgW, bgY + bgH / 2);
                canvas.drawRoundRect(bgRect, 4 * density, 4 * density, ssidBgPaint);

                Paint borderP = new Paint(Paint.ANTI_ALIAS_FLAG);
                borderP.setStyle(Paint.Style.STROKE);
                borderP.setStrokeWidth(0.5f * density);
                borderP.setColor(color);
                canvas.drawRoundRect(bgRect, 4 * density, 4 * density, borderP);

                ssidTextPaint.setColor(color);
                // Adding a third of the text size to the box's center line roughly centers the
                // text vertically.
                canvas.drawText(label, midX, bgY + ssidTextPaint.getTextSize() / 3, ssidTextPaint);
            }
        }
    }

    private void drawXAxis(Canvas canvas, float plotL, float plotR, float plotB,
                           float totalVirt, boolean has5G, boolean has6G) {
        float tickLen = 4 * density;
        // Tick labels sit in the bottom padding, below the baseline and tick marks.
        float labelY = plotB + labelPaint.getTextSize() + 8 * density;

        // 2.4G 主要频道
        int[] mainCh = {1, 3, 6, 9, 11, 14};
        // For 2.4 GHz the virtual value equals the channel number, so it maps straight to x.
        for (int ch : mainCh) {
            float x = virtToX(ch, plotL, plotR, totalVirt);
            // Ticks falling outside the plot are skipped rather than clipped.
            if (x < plotL || x > plotR) continue;
            canvas.drawLine(x, plotB, x, plotB + tickLen, tickPaint);
            canvas.drawText(String.valueOf(ch), x, labelY, labelPaint);
        }

        if (has5G) {
            int[] ch5 = {36, 40, 44, 48, 52, 60, 100, 104, 112, 116, 132, 136, 149, 157, 161};
            for (int ch : ch5) {
                // 5180 forces the 5 GHz mapping, so each tick lands at channel − 19.
                float ctrl = channelToVirt(ch, 5180, true, false);
                float x = virtToX(ctrl, plotL, plotR, totalVirt);
                if (x < plotL || x > plotR) continue;
                canvas.drawLine(x, plotB, x, plotB + tickLen, tickPaint);
                canvas.drawText(String.valueOf(ch), x, labelY, labelPaint);
            }
        }
    }

    // ========== 坐标转换 ==========

    private float dbmToY(int dbm, float plotT, float plotB) {
        // Clamping keeps the result inside the plot, e.g. −110 becomes −100 (bottom); −60 gives
        // pct 0.5, the vertical middle.
        dbm = Math.max(DBM_MIN, Math.min(DBM_MAX, dbm));
        float pct = (float) (DBM_MAX - dbm) / (DBM_MAX - DBM_MIN);
        return plotT + pct * (plotB - plotT);
    }

    /**
     * 生成图表位图（裁剪到绘图区域，无边距）
     */
    public android.graphics.Bitmap getChartBitmap() {
        // Returns null before the view has been laid out.
        if (getWidth() <= 0 || getHeight() <= 0) return null;

        // 先渲染完整图表到临时 Bitmap
        android.graphics.Bitmap full = android.graphics.Bitmap.createBitmap(
                getWidth(), getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(full);
        // draw renders the view's background and onDraw content into the offscreen bitmap.
        draw(canvas);

        // 用 padL/padT/padR/padB 计算绘图区域并裁剪
        int left = (int) padL;
        // Casting truncates the fractional pixel padding.
        int top = (int) padT;
        int width = getWidth() - (int) padL - (int) padR;
        int height = getHeight() - (int) padT - (int) padB;

        // When the padding leaves no area, the uncropped bitmap is returned.
        if (width <= 0 || height <= 0) return full;

        android.graphics.Bitmap out = android.graphics.Bitmap.createBitmap(
                width, height, android.graphics.Bitmap.Config.ARGB_8888);
        Canvas outCanvas = new Canvas(out);
        // A white base turns transparent pixels, such as the rounded corners, white in the output.
        outCanvas.drawColor(0xFFFFFFFF);
        outCanvas.drawBitmap(full,
                new android.graphics.Rect(left, top, left + width, top + height),
                new android.graphics.Rect(0, 0, width, height), null);
        // The full-size bitmap is released once its plot area has been copied into out.
        full.recycle();

        return out;
    }

    /**
     * 将信道和频率转换为虚拟频道编号 V（用于统一坐标轴）
     * 2.4G: V = channel
     * 5G:   V = channel - 19
     * 6G:   V = 150 + (channel - 1) / 2
     */
    private float channelToVirt(int channel, int freq, boolean has5G, boolean has6G) {
        // The 6 GHz mapping divides by 2f, so even channels land on half steps, e.g. channel 2
        // becomes 150.5.
        if (freq < 5000) return channel;       // 2.4G: 1-14
        if (freq < 5950) return channel - 19;  // 5G: 36→17, 100→81, 165→146
        return 150 + (channel - 1) / 2f;        // 6G: ch1→150, ch233→266
    }

    /** 计算虚拟频道总宽度 */
    private float computeTotalVirt(boolean has5G, boolean has6G) {
        float w = 0;
        if (has5G || has6G) {
            // 6 GHz adds 119, reaching 265, so channel 233 (V=266) fits inside the extra margin of
            // 4.
            w += 146; // 5G 最高频道 165 → V=146
        } else {
            w += 14; // 2.4G 最高频道 14
        }
        if (has6G) {
            w += 119;
        }
        return w + 4; // 右边留点余量
    }

    /** 虚拟频道号 → X像素 */
    private float virtToX(float virt, float plotL, float plotR, float totalVirt) {
        // Linear mapping from V=0 at plotL to V=totalVirt at plotR, e.g. with totalVirt 18, V=9
        // lands halfway across.
        return plotL + (virt / totalVirt) * (plotR - plotL);
    }

}
