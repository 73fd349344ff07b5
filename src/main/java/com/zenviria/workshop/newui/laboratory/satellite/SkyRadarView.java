/*
 * Draws a circular sky plot of satellites for an Android view, where the ring distance from the
 * centre encodes elevation and the angle encodes azimuth, and it supports pinch and double-tap
 * zoom. Callers push data through setSatellites and setNorthAngle, and each call triggers a
 * redraw. onSizeChanged must run before anything is drawn, because it fixes the centre, the radius
 * and the background shader. onDraw first paints the grid on a canvas that is scaled and rotated
 * by northAngle. It then paints the satellites on a canvas that is only scaled, adding northAngle
 * to each azimuth by hand so the badges and labels stay upright. Every paint is shared mutable
 * state, recoloured just before each use.
 */
package com.zenviria.workshop.newui.laboratory.satellite;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

// ═══════════════════════════════════════════════════════════
//  SkyRadarView
//
//  卫星天空星座图，国旗样式徽章，手机参考系，双指缩放，圆形极坐标系
// ═══════════════════════════════════════════════════════════
public class SkyRadarView extends View {

    // ── 星座颜色 ──────────────────────────────────────────
    private static final int COL_GPS     = 0xFF002868; // 深蓝 (GPS)
    /**
     * Each constellation colour drives three things: the glow, the country text and the signal bar
     * of its satellites, all through getConstellationColor, and some badge backgrounds reuse it
     * too.
     */
    private static final int COL_BEIDOU  = 0xFFDE2910; // 红色 (北斗)
    private static final int COL_GLONASS = 0xFF0039A6; // 蓝色 (GLONASS)
    private static final int COL_GALILEO = 0xFF003399; // 蓝色 (Galileo)
    private static final int COL_QZSS    = 0xFFBC002D; // 深红 (QZSS)
    private static final int COL_IRNSS   = 0xFF138808; // 绿色 (IRNSS)
    private static final int COL_SBAS    = 0xFF607D8B; // 蓝灰 (SBAS)
    private static final int COL_UNKNOWN = 0xFF9E9E9E; // 灰色

    /**
     * This array is parallel to COMPASS_DEGREES, so index i pairs a label with its azimuth, and
     * the two arrays must stay the same length.
     */
    private static final String[] COMPASS_NAMES = {"N", "E", "S", "W"};
    private static final int[]   COMPASS_DEGREES = {0, 90, 180, 270};

    // ── 数据 ─────────────────────────────────────────────
    private final List<SatelliteBean> satellites = new ArrayList<>();
    /**
     * The heading in degrees, used both as the canvas rotation for the grid and as an offset added
     * to every satellite azimuth, so both layers turn together.
     */
    private float northAngle = 0f;

    // ── 布局尺寸（onSizeChanged 计算）──────────────────────
    private float cx, cy, outerR;

    // ── 缩放 ──────────────────────────────────────────────
    private float scaleFactor = 1.0f;

    /**
     * Both detectors are fed from onTouchEvent, and both change scaleFactor, which onDraw reads on
     * the next invalidate.
     */
    private ScaleGestureDetector scaleDetector;
    private GestureDetector doubleTapDetector;

    /**
     * The pixels per dp from the display metrics; every length in this view is multiplied by it,
     * so the sizes are density-independent.
     */
    private float dp;

    // ── 画笔 ──────────────────────────────────────────────
    private final Paint bgPaint           = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The paints are configured once in init and then recoloured in the draw methods, so a draw
     * method must set any colour it depends on rather than assume an earlier one.
     */
    private final Paint crosshairPaint    = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint         = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint          = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickMajorPaint    = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickMinorPaint    = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickTinyPaint     = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint compassPaint      = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerDotPaint    = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint elvLabelPaint     = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint degreeLabelPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint northPaint        = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint northDotPaint     = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint satGlowPaint      = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint satBadgePaint     = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint satBorderPaint    = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint satStarPaint      = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint satCirclePaint    = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint satStripePaint    = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint satTextPaint      = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint satSvidTextPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint satCountryTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint signalBarBgPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint signalBarFgPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint zoomTextPaint     = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Each constructor ends in init, so the detectors and paints exist whichever way the view is
     * inflated or created.
     */
    public SkyRadarView(Context context) {
        super(context);
        init();
    }

    public SkyRadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SkyRadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * This method reads the density first, because every stroke width and text size set below is
     * scaled by dp.
     */
    private void init() {
        dp = getResources().getDisplayMetrics().density;

        scaleDetector = new ScaleGestureDetector(getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // The pinch scale is applied as a multiplier, so repeated scale events
                        // compound; for example, 1.2 × 1.5 gives 1.8.
                        scaleFactor *= detector.getScaleFactor();
                        // The clamp keeps the zoom between 0.5 and 3.0, so a value of 3.6 from a
                        // wide pinch is stored as 3.0.
                        scaleFactor = Math.max(0.5f, Math.min(3.0f, scaleFactor));
                        invalidate();
                        return true;
                    }
                });

        // A double tap toggles the zoom. Above 1.05 it animates back to 1.0, and otherwise it
        // animates to 2.0, so a view at 0.6 jumps to 2.0 rather than to 1.0.
        doubleTapDetector = new GestureDetector(getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // 双击放大/缩小
                        if (scaleFactor > 1.05f) {
                            // 放大状态，恢复
                            animateScale(1.0f);
                        } else {
                            // 恢复状态，放大
                            animateScale(2.0f);
                        }
                        // Returning true marks the double tap as handled.
                        return true;
                    }
                });

        // 十字准星（手机视图轴）
        crosshairPaint.setStyle(Paint.Style.STROKE);
        crosshairPaint.setColor(0xFFE8E8E8);
        crosshairPaint.setStrokeWidth(0.6f * dp);
        // The dash pattern is 4dp of line followed by 6dp of gap, repeating along the axis lines.
        crosshairPaint.setPathEffect(new DashPathEffect(
                new float[]{4 * dp, 6 * dp}, 0));

        // 仰角圈（极地投影）
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(0xFFBBDEFB);
        ringPaint.setStrokeWidth(0.8f * dp);

        // 外边框
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setColor(0xFFE0E0E0);
        rimPaint.setStrokeWidth(1f * dp);

        // 刻度线（三级）
        tickMajorPaint.setStyle(Paint.Style.STROKE);
        tickMajorPaint.setColor(0xFFBDBDBD);
        tickMajorPaint.setStrokeWidth(1f * dp);

        tickMinorPaint.setStyle(Paint.Style.STROKE);
        tickMinorPaint.setColor(0xFFE0E0E0);
        tickMinorPaint.setStrokeWidth(0.7f * dp);

        tickTinyPaint.setStyle(Paint.Style.STROKE);
        tickTinyPaint.setColor(0xFFEEEEEE);
        tickTinyPaint.setStrokeWidth(0.4f * dp);

        // 方向标签（N/E/S/W）
        compassPaint.setTextAlign(Paint.Align.CENTER);
        compassPaint.setTextSize(11f * dp);
        compassPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        // 中心点
        centerDotPaint.setStyle(Paint.Style.FILL);
        centerDotPaint.setColor(0xFFBDBDBD);

        // 仰角标注（极地内部，靠左）
        elvLabelPaint.setTextAlign(Paint.Align.LEFT);
        elvLabelPaint.setColor(0xFF9E9E9E);
        elvLabelPaint.setTextSize(8f * dp);
        elvLabelPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

        // 角度标注
        degreeLabelPaint.setTextAlign(Paint.Align.CENTER);
        degreeLabelPaint.setColor(0xFFBDBDBD);
        degreeLabelPaint.setTextSize(7f * dp);
        degreeLabelPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

        // 北方指针
        northPaint.setStyle(Paint.Style.FILL);
        northPaint.setColor(0xFFE53935);

        northDotPaint.setStyle(Paint.Style.FILL);
        northDotPaint.setColor(0xFFE53935);

        // 卫星辉光
        satGlowPaint.setStyle(Paint.Style.FILL);

        // 卫星徽章
        satBadgePaint.setStyle(Paint.Style.FILL);

        // 卫星边框
        satBorderPaint.setStyle(Paint.Style.STROKE);
        satBorderPaint.setColor(0xFFFFFFFF);
        satBorderPaint.setStrokeWidth(1.5f * dp);

        // 卫星星形
        satStarPaint.setStyle(Paint.Style.FILL);

        // 卫星圆形
        satCirclePaint.setStyle(Paint.Style.FILL);

        // 卫星条纹
        satStripePaint.setStyle(Paint.Style.FILL);

        // 卫星文字
        satTextPaint.setTextAlign(Paint.Align.CENTER);
        satTextPaint.setColor(0xFFFFFFFF);
        satTextPaint.setTextSize(8f * dp);
        satTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        // SVID文字
        satSvidTextPaint.setTextAlign(Paint.Align.CENTER);
        satSvidTextPaint.setColor(0xFF424242);
        satSvidTextPaint.setTextSize(8f * dp);
        satSvidTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        // 国家文字
        satCountryTextPaint.setTextAlign(Paint.Align.CENTER);
        satCountryTextPaint.setColor(0xFF757575);
        satCountryTextPaint.setTextSize(7f * dp);
        satCountryTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        // 信号条背景
        signalBarBgPaint.setStyle(Paint.Style.FILL);
        signalBarBgPaint.setColor(0xFFE8E8E8);

        // 信号条前景
        signalBarFgPaint.setStyle(Paint.Style.FILL);

        // 缩放文字
        zoomTextPaint.setTextAlign(Paint.Align.RIGHT);
        zoomTextPaint.setColor(0xFF9E9E9E);
        zoomTextPaint.setTextSize(9f * dp);
        zoomTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
    }

    /** 更新完整卫星列表（含所有可见卫星） */
    public void setSatellites(List<SatelliteBean> list) {
        // The list is cleared and the references are copied, so later changes to the caller's list
        // are not seen, although the SatelliteBean objects themselves are shared; a null list
        // leaves the plot empty.
        satellites.clear();
        if (list != null) satellites.addAll(list);
        invalidate();
    }

    /** 更新北方方向角（度） */
    public void setNorthAngle(float angle) {
        // The angle is stored without normalisation; any float works, because both rotate and the
        // cos/sin terms in drawSatellite are periodic.
        this.northAngle = angle;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector always sees the event, and the tap detector is called after it, so a
        // pinch and a double tap are judged on the same stream.
        scaleDetector.onTouchEvent(event);
        if (doubleTapDetector != null) {
            doubleTapDetector.onTouchEvent(event);
        }
        // Returning true unconditionally claims every touch sequence, which is needed for the
        // detectors to receive the MOVE and UP events that follow a DOWN.
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The centre is the middle of the view, not of any padding.
        cx   = w / 2f;
        cy   = h / 2f;
        // The radius leaves a 12% margin inside the shorter side. For example, a 1080×1920 view
        // gives 1080 / 2 × 0.88 = 475.2 px.
        outerR = Math.min(w, h) / 2f * 0.88f;
        // 径向渐变背景：中心纯白 → 四周淡灰
        Shader shader = new RadialGradient(cx, cy, outerR,
                0xFFFFFFFF, 0xFFF5F7FA, Shader.TileMode.CLAMP);
        // The gradient is built in view coordinates, so it has to be rebuilt here whenever the
        // size changes.
        bgPaint.setShader(shader);
    }

    // ── 主绘制入口（固定参考系：手机视图） ────────────────────────
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // outerR is 0 until the first onSizeChanged, and this guard skips drawing until then.
        if (outerR <= 0) return;

        // The background disc is drawn before the scale, so it keeps its size at any zoom while
        // the grid and satellites grow or shrink over it.
        bgPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx, cy, outerR, bgPaint);

        // 应用缩放变换
        canvas.save();
        // Scaling about (cx, cy) keeps the centre fixed, so zooming enlarges the plot around the
        // zenith.
        canvas.scale(scaleFactor, scaleFactor, cx, cy);

        // 按北方向角旋转画布
        canvas.save();
        // The grid layers below are drawn inside this rotation, so their azimuth 0 points wherever
        // northAngle turns it.
        canvas.rotate(northAngle, cx, cy);

        // Layer order decides the overlap: the rings and rim go under the ticks and labels, and
        // the centre dot is drawn last on the grid.
        drawCrosshairs(canvas);
        drawElevationRings(canvas);
        drawOuterRim(canvas);
        drawAzimuthTicks(canvas);
        drawCompassLabels(canvas);
        drawDegreeLabels(canvas);
        drawNorthPointer(canvas);
        canvas.drawCircle(cx, cy, 2 * dp, centerDotPaint);

        // This restore removes only the rotation and leaves the zoom in place for the satellites.
        canvas.restore();

        // 卫星在未旋转的画布上绘制
        drawAllSatellites(canvas);

        // The second restore undoes the zoom, so the zoom indicator that follows is drawn at its
        // normal size in the view's corner.
        canvas.restore();

        // 绘制缩放指示器
        drawZoomIndicator(canvas);
    }

    // ── 辅助层 ───────────────────────────────────────────────
    private void drawCrosshairs(Canvas canvas) {
        // Both axes run to 0.92 × outerR and are drawn in the rotated frame, so they turn with
        // northAngle.
        canvas.drawLine(cx, cy - outerR * 0.92f, cx, cy + outerR * 0.92f, crosshairPaint);
        canvas.drawLine(cx - outerR * 0.92f, cy, cx + outerR * 0.92f, cy, crosshairPaint);
    }

    private void drawElevationRings(Canvas canvas) {
        // 30° 和 60° 圈（0°为最外圈，90°为中心点）
        int[] elevations = {30, 60};
        for (int elv : elevations) {
            // The elevation maps linearly onto the radius: 0° lies on the rim and 90° at the
            // centre. For example, 30° gives 0.667 × outerR and 60° gives 0.333 × outerR.
            float r = outerR * (1f - elv / 90f);
            canvas.drawCircle(cx, cy, r, ringPaint);

            // Each label sits 3dp right of the vertical axis, just inside the top of its ring,
            // with the baseline one text height plus 1dp below the ring.
            float labelX = cx + 3 * dp;
            float labelY = cy - r + elvLabelPaint.getTextSize() + 1 * dp;
            canvas.drawText(elv + "°", labelX, labelY, elvLabelPaint);
        }
    }

    private void drawOuterRim(Canvas canvas) {
        canvas.drawCircle(cx, cy, outerR, rimPaint);
    }

    private void drawAzimuthTicks(Canvas canvas) {
        float r = outerR;
        // The loop steps every 5°, which gives 72 ticks.
        for (int deg = 0; deg < 360; deg += 5) {
            // Subtracting 90° turns compass azimuth into screen angle. Azimuth 0 becomes −90°,
            // pointing up because screen y grows downward, and azimuth 90 becomes 0°, pointing
            // right, so azimuth increases clockwise.
            double rad = Math.toRadians(deg - 90);
            float sin = (float) Math.sin(rad);
            float cos = (float) Math.cos(rad);

            // The tiers are tested from coarse to fine, so a multiple of 30 is always major even
            // though it is also a multiple of 10. That gives 12 major ticks, 24 minor ticks and 36
            // tiny ticks.
            boolean isOct = (deg % 30 == 0);
            boolean isQuad = (deg % 10 == 0);
            float len;
            Paint p;
            if (isOct) {
                len = 10 * dp;
                p = tickMajorPaint;
            } else if (isQuad) {
                len = 6 * dp;
                p = tickMinorPaint;
            } else {
                len = 3 * dp;
                p = tickTinyPaint;
            }
            // Every tick starts at the rim and runs inward by its length, so all ticks share the
            // outer edge.
            canvas.drawLine(cx + (r - len) * cos, cy + (r - len) * sin,
                    cx + r * cos, cy + r * sin, p);
        }
    }

    private void drawCompassLabels(Canvas canvas) {
        // The letters sit 18dp inside the rim, just inward of the 10dp major ticks.
        float labelR = outerR - 18 * dp;
        for (int i = 0; i < COMPASS_DEGREES.length; i++) {
            int deg = COMPASS_DEGREES[i];
            String lbl = COMPASS_NAMES[i];
            double rad = Math.toRadians(deg - 90);
            float tx = cx + labelR * (float) Math.cos(rad);
            // Adding a third of the text size lowers the baseline, so the letter looks vertically
            // centred on its point; centring alone would put the baseline on the point.
            float ty = cy + labelR * (float) Math.sin(rad) + compassPaint.getTextSize() / 3f;

            // The colour is set on every pass because the paint is shared, so N comes out red and
            // the others grey.
            compassPaint.setColor(deg == 0 ? 0xFFE53935 : 0xFF757575);
            canvas.drawText(lbl, tx, ty, compassPaint);
        }
    }

    private void drawDegreeLabels(Canvas canvas) {
        float labelR = outerR - 30 * dp;
        // The loop runs from 30 to 330 in steps of 30, so 0° is never labelled here.
        for (int deg = 30; deg < 360; deg += 30) {
            // Multiples of 90 are skipped because the compass letters already mark them, which
            // leaves 8 labels.
            if (deg % 90 == 0) continue;
            String s = deg + "°";
            double rad = Math.toRadians(deg - 90);
            float tx = cx + labelR * (float) Math.cos(rad);
            // The label ring is 30dp inside the rim, inside the compass letters, and the baseline
            // is offset by a third of the text size as in drawCompassLabels.
            float ty = cy + labelR * (float) Math.sin(rad) + degreeLabelPaint.getTextSize() / 3f;
            canvas.drawText(s, tx, ty, degreeLabelPaint);
        }
    }

    private void drawNorthPointer(Canvas canvas) {
        // The triangle's tip sits at 0.90 × outerR above the centre and its 8dp-wide base at 0.82
        // × outerR, so it points toward azimuth 0 in the rotated frame.
        float triY = cy - outerR * 0.90f;
        float halfW = 4 * dp;
        float baseY = cy - outerR * 0.82f;

        // A new Path is built on every frame.
        Path tri = new Path();
        tri.moveTo(cx, triY);
        tri.lineTo(cx - halfW, baseY);
        tri.lineTo(cx + halfW, baseY);
        tri.close();
        canvas.drawPath(tri, northPaint);

        // The dot marks the tip of the triangle.
        canvas.drawCircle(cx, triY, 1.5f * dp, northDotPaint);
    }

    private void drawZoomIndicator(Canvas canvas) {
        // The label appears only when the zoom differs from 1 by more than 0.01, which allows for
        // float drift after animations.
        if (Math.abs(scaleFactor - 1.0f) > 0.01f) {
            // One decimal is shown, so 1.96 appears as "×2.0"; String.format uses the default
            // locale, so some locales print a comma.
            String zoomText = "×" + String.format("%.1f", scaleFactor);
            // Right alignment anchors the text's right edge 12dp in from the view's right side,
            // 16dp from the top.
            canvas.drawText(zoomText, getWidth() - 12 * dp, 16 * dp, zoomTextPaint);
        }
    }

    // ── 卫星绘制 ─────────────────────────────────────────────
    private void drawAllSatellites(Canvas canvas) {
        // The satellites are drawn in list order, so later entries cover earlier ones where their
        // badges overlap.
        for (SatelliteBean sat : satellites) {
            drawSatellite(canvas, sat);
        }
    }

    private void drawSatellite(Canvas canvas, SatelliteBean sat) {
        // This is the same elevation-to-radius mapping as the rings. An elevation above 90 gives a
        // negative radius, which places the point on the opposite side of the centre, and a
        // negative elevation places it outside the rim.
        float polarR = outerR * (1f - sat.elevation / 90f);
        // The extra 0.9 factor pulls every satellite inward. For example, a satellite at 30° lands
        // at 0.6 × outerR, inside the 30° ring at 0.667 × outerR.
        float scaledR = polarR * 0.9f;

        // 画布未旋转，方位角直接加上北方向角
        double azRad = Math.toRadians(sat.azimuth - 90 + northAngle);
        // The canvas is not rotated at this point, so northAngle is added to the azimuth here to
        // match the rotated grid, and the badge and text stay upright.
        float px = cx + scaledR * (float) Math.cos(azRad);
        float py = cy + scaledR * (float) Math.sin(azRad);

        float baseSize = 22f * dp;
        float maxExtra = 12f * dp;
        // The badge width grows with signal quality from 22dp to 34dp. A ratio of 0.5 gives 28dp,
        // and lerp clamps ratios outside 0 to 1.
        float width = lerp(baseSize, baseSize + maxExtra, sat.getCn0Ratio());
        float corner = 3f * dp;
        // The height is always 0.7 × width, so a 28dp badge is 19.6dp tall.
        float height = width * 0.7f;

        int baseColor = getConstellationColor(sat.constellation);
        // A satellite not used in the fix is drawn at alpha 128, about half opacity, through every
        // applyAlpha call below.
        int alpha = sat.usedInFix ? 255 : 128;

        // 参与定位的卫星绘制光晕
        if (sat.usedInFix) {
            // The glow keeps the constellation's RGB with alpha 0x40, which is 64 out of 255.
            satGlowPaint.setColor((baseColor & 0x00FFFFFF) | 0x40000000);
            // The width is always the larger side, so the glow radius works out to 1.8 × width;
            // for a 28dp badge that is 50.4dp.
            float glowR = Math.max(width, height) * 1.8f;
            canvas.drawCircle(px, py, glowR, satGlowPaint);
        }

        // 国旗徽章区域
        RectF badge = new RectF(px - width / 2f, py - height / 2f, px + width / 2f, py + height / 2f);

        // This save is paired with the restore after the border, which guards against any state
        // that the badge drawers leave behind.
        canvas.save();

        // 绘制国旗
        drawFlagBadge(canvas, badge, sat.constellation, alpha, width, height, corner);

        // 绘制边框
        satBorderPaint.setColor(applyAlpha(0xFFFFFFFF, alpha));
        // The stroke width is reset here before drawing the border, so the border is always drawn
        // at 1.5dp.
        satBorderPaint.setStrokeWidth(1.5f * dp);
        // The border is drawn after the flag, so its 1.5dp white stroke covers the flag's edges.
        canvas.drawRoundRect(badge, corner, corner, satBorderPaint);

        // The text and bar below are positioned relative to the badge's bottom edge, stacked
        // downward: SVID, then the short constellation name, then the bar.
        canvas.restore();

        // 绘制SVID
        float svidY = badge.bottom + satSvidTextPaint.getTextSize() + 2 * dp;
        // 0x80 in the top byte gives the unused-satellite text the same half opacity as its badge.
        satSvidTextPaint.setColor(sat.usedInFix ? 0xFF424242 : 0x80424242);
        canvas.drawText(String.valueOf(sat.svid), px, svidY, satSvidTextPaint);

        // 绘制国家简称
        satCountryTextPaint.setColor(sat.usedInFix ? baseColor : applyAlpha(baseColor, 128));
        // The country baseline sits one text size plus 1dp below the SVID baseline.
        float countryY = svidY + satCountryTextPaint.getTextSize() + 1 * dp;
        canvas.drawText(sat.getConstellationShort(), px, countryY, satCountryTextPaint);

        // 绘制信号强度条（按 cn0Ratio）
        float barHeight = 3 * dp;
        // The bar starts 2dp below the country baseline and is 3dp tall, with corner radii of half
        // its height, which makes the ends fully round.
        float barY = countryY + 2 * dp;
        // The track always spans the full badge width, so the filled part can be read as a
        // fraction of it.
        RectF barBg = new RectF(badge.left, barY, badge.left + width, barY + barHeight);
        canvas.drawRoundRect(barBg, barHeight / 2, barHeight / 2, signalBarBgPaint);

        // 绘制信号强度前景（cn0Ratio越高信号越好）
        float barWidth = sat.getCn0Ratio() * width;
        // A ratio of 0 or less draws no fill, leaving only the grey track.
        if (barWidth > 0) {
            // 参与定位=实心颜色，未参与=半透明颜色
            int barColor = sat.usedInFix ? baseColor : (baseColor & 0x00FFFFFF) | 0x80000000;
            signalBarFgPaint.setColor(barColor);
            RectF barFg = new RectF(badge.left, barY, badge.left + barWidth, barY + barHeight);
            canvas.drawRoundRect(barFg, barHeight / 2, barHeight / 2, signalBarFgPaint);
        }
    }

    private void drawFlagBadge(Canvas canvas, RectF badge, SatelliteBean.Constellation cons,
                               int alpha, float width, float height, float corner) {
        // A null constellation is handled before the switch, because switching on a null enum
        // would throw.
        if (cons == null) {
            drawUnknownBadge(canvas, badge, alpha, corner);
            return;
        }

        // Each branch hands the same badge rectangle and alpha to a drawer that fills it in its
        // own pattern.
        switch (cons) {
            case BEIDOU:
                drawBeidouBadge(canvas, badge, alpha, width, height, corner);
                break;
            case GPS:
                drawGpsBadge(canvas, badge, alpha, width, height, corner);
                break;
            case GLONASS:
                drawGlonassBadge(canvas, badge, alpha, width, height, corner);
                break;
            case GALILEO:
                drawGalileoBadge(canvas, badge, alpha, width, height, corner);
                break;
            case QZSS:
                drawQzssBadge(canvas, badge, alpha, width, height, corner);
                break;
            case IRNSS:
                drawIrnssBadge(canvas, badge, alpha, width, height, corner);
                break;
            case SBAS:
                drawSbasBadge(canvas, badge, alpha, corner);
                break;
            // Enum values without a case here, if any exist, fall back to the grey "?" badge, the
            // same as null.
            default:
                drawUnknownBadge(canvas, badge, alpha, corner);
                break;
        }
    }

    // 绘制北斗国旗徽章
    private void drawBeidouBadge(Canvas canvas, RectF badge, int alpha,
                                  float width, float height, float corner) {
        // 底色：中国红
        satBadgePaint.setColor(applyAlpha(COL_BEIDOU, alpha));
        // The rounded background is drawn first, and the star is drawn on top of it.
        canvas.drawRoundRect(badge, corner, corner, satBadgePaint);

        // 黄色五角星
        satStarPaint.setColor(applyAlpha(0xFFFFDE00, alpha));
        // The star is centred in the badge, with an outer radius of 0.45 × height.
        float starCx = badge.centerX();
        float starCy = badge.centerY();
        float starSize = height * 0.45f;
        drawStar(canvas, starCx, starCy, starSize, satStarPaint);
    }

    // 绘制GPS国旗徽章（美国国旗设计）
    private void drawGpsBadge(Canvas canvas, RectF badge, int alpha,
                               float width, float height, float corner) {
        // 条纹区域起点（左侧为蓝色区域）
        float blueSize = width * 0.45f;

        // 背景：蓝色
        satBadgePaint.setColor(applyAlpha(COL_GPS, alpha));
        // The whole rounded badge is filled blue first, and the stripes later cover its right
        // part.
        canvas.drawRoundRect(badge, corner, corner, satBadgePaint);

        // 绘制白色五角星（蓝色区域上）
        satStarPaint.setColor(applyAlpha(0xFFFFFFFF, alpha));
        // The star sits at 0.22 × width, near the middle of the left 45% blue block, with radius
        // 0.28 × height.
        float starX = badge.left + width * 0.22f;
        float starY = badge.centerY();
        float starR = height * 0.28f;
        drawStar(canvas, starX, starY, starR, satStarPaint);

        // 绘制右侧红白条纹
        float stripeH = height / 3f;
        canvas.save();
        Path clip = new Path();
        clip.addRoundRect(badge, corner, corner, Path.Direction.CW);
        // Clipping to the rounded rectangle trims the square stripe corners at the badge's right
        // side, so they follow the rounded outline.
        canvas.clipPath(clip);

        satStripePaint.setColor(applyAlpha(0xFFBF0A30, alpha));
        // The red, white and red stripes stack from top to bottom.
        canvas.drawRect(new RectF(badge.left + blueSize, badge.top, badge.right, badge.top + stripeH), satStripePaint);

        satStripePaint.setColor(applyAlpha(0xFFFFFFFF, alpha));
        canvas.drawRect(new RectF(badge.left + blueSize, badge.top + stripeH, badge.right, badge.top + stripeH * 2), satStripePaint);

        satStripePaint.setColor(applyAlpha(0xFFBF0A30, alpha));
        canvas.drawRect(new RectF(badge.left + blueSize, badge.top + stripeH * 2, badge.right, badge.bottom), satStripePaint);
        // This restore removes the clip, so later drawing is not limited to this badge.
        canvas.restore();
    }

    // 绘制GLONASS国旗徽章（俄罗斯国旗）
    private void drawGlonassBadge(Canvas canvas, RectF badge, int alpha,
                                   float width, float height, float corner) {
        // The three horizontal bands each take a third of the badge height, with no background
        // fill underneath.
        float stripeH = height / 3f;

        canvas.save();
        Path clip = new Path();
        clip.addRoundRect(badge, corner, corner, Path.Direction.CW);
        // The clip is what rounds the corners here, because the bands themselves are plain
        // rectangles.
        canvas.clipPath(clip);

        // 白色条纹
        satBadgePaint.setColor(applyAlpha(0xFFFFFFFF, alpha));
        // The top band uses satBadgePaint while the lower two use satStripePaint; both are fill
        // paints.
        canvas.drawRect(new RectF(badge.left, badge.top, badge.right, badge.top + stripeH), satBadgePaint);

        // 蓝色条纹
        satStripePaint.setColor(applyAlpha(0xFF0039A6, alpha)); // 俄罗斯蓝
        canvas.drawRect(new RectF(badge.left, badge.top + stripeH, badge.right, badge.top + stripeH * 2), satStripePaint);

        // 红色条纹
        satStripePaint.setColor(applyAlpha(0xFFD52B1E, alpha)); // 俄罗斯红
        canvas.drawRect(new RectF(badge.left, badge.top + stripeH * 2, badge.right, badge.bottom), satStripePaint);

        // This restore ends the clip before the border is drawn in drawSatellite.
        canvas.restore();
    }

    // 绘制Galileo国旗徽章（欧盟国旗）
    private void drawGalileoBadge(Canvas canvas, RectF badge, int alpha,
                                   float width, float height, float corner) {
        // 深蓝色背景
        satBadgePaint.setColor(applyAlpha(COL_GALILEO, alpha));
        canvas.drawRoundRect(badge, corner, corner, satBadgePaint);

        // 绘制12颗金色星星（欧盟旗帜）
        satStarPaint.setColor(applyAlpha(0xFFFFD700, alpha)); // 金色
        // These locals shadow the view's cx and cy fields and hold the badge centre, not the plot
        // centre.
        float cx = badge.centerX();
        float cy = badge.centerY();
        // Because height is always the smaller side, the star ring's radius is 0.32 × height; a
        // 19.6dp badge gives about 6.3dp.
        float radius = Math.min(width, height) * 0.32f;
        // The small stars have an outer radius of 0.12 × height, about 2.4dp on a 19.6dp badge.
        float starSize = height * 0.12f;

        // The loop places 12 stars 30° apart, starting at the top, because −90° points up on
        // screen.
        for (int i = 0; i < 12; i++) {
            double angle = Math.toRadians(i * 30 - 90); // 从顶部开始
            float sx = cx + radius * (float) Math.cos(angle);
            float sy = cy + radius * (float) Math.sin(angle);
            drawStar(canvas, sx, sy, starSize, satStarPaint);
        }
    }

    // 绘制QZSS国旗徽章（日本国旗）
    private void drawQzssBadge(Canvas canvas, RectF badge, int alpha,
                                float width, float height, float corner) {
        // 白色背景
        satBadgePaint.setColor(applyAlpha(0xFFFFFFFF, alpha));
        // The circle is drawn on top of the white rounded background.
        canvas.drawRoundRect(badge, corner, corner, satBadgePaint);

        // 红色圆形
        satCirclePaint.setColor(applyAlpha(COL_QZSS, alpha));
        // The circle's radius is 0.35 × the shorter side, which is the height, so it stays inside
        // the badge.
        float circleR = Math.min(width, height) * 0.35f;
        canvas.drawCircle(badge.centerX(), badge.centerY(), circleR, satCirclePaint);
    }

    // 绘制IRNSS国旗徽章（印度国旗）
    private void drawIrnssBadge(Canvas canvas, RectF badge, int alpha,
                                 float width, float height, float corner) {
        // The bands are laid out the same way as in drawGlonassBadge: thirds of the height inside
        // a rounded clip.
        float stripeH = height / 3f;

        // This save and the restore after the bands limit the clip to the three bands.
        canvas.save();
        Path clip = new Path();
        clip.addRoundRect(badge, corner, corner, Path.Direction.CW);
        canvas.clipPath(clip);

        // 橙色条纹
        satBadgePaint.setColor(applyAlpha(0xFFFF9933, alpha));
        canvas.drawRect(new RectF(badge.left, badge.top, badge.right, badge.top + stripeH), satBadgePaint);

        // 白色条纹（带阿育王轮）
        satStripePaint.setColor(applyAlpha(0xFFFFFFFF, alpha));
        canvas.drawRect(new RectF(badge.left, badge.top + stripeH, badge.right, badge.top + stripeH * 2), satStripePaint);

        // 绿色条纹
        satStripePaint.setColor(applyAlpha(COL_IRNSS, alpha));
        canvas.drawRect(new RectF(badge.left, badge.top + stripeH * 2, badge.right, badge.bottom), satStripePaint);

        // The wheel is drawn after the clip is removed; it still stays inside the badge because
        // its radius is only 0.18 × height.
        canvas.restore();

        // 绘制阿育王轮（蓝色轮）
        Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A new stroke Paint is allocated on every call instead of reusing a field.
        wheelPaint.setStyle(Paint.Style.STROKE);
        wheelPaint.setColor(applyAlpha(0xFF000080, alpha));
        wheelPaint.setStrokeWidth(1 * dp);
        // On a 19.6dp badge, the wheel radius is about 3.5dp.
        float wheelR = Math.min(width, height) * 0.18f;
        float wcx = badge.centerX();
        float wcy = badge.centerY();
        canvas.drawCircle(wcx, wcy, wheelR, wheelPaint);
        // 绘制轮辐
        for (int i = 0; i < 8; i++) {
            // The eight spokes are 45° apart and start pointing right at 0°, each running from the
            // hub to the rim.
            double a = Math.toRadians(i * 45);
            float x2 = wcx + wheelR * (float) Math.cos(a);
            float y2 = wcy + wheelR * (float) Math.sin(a);
            canvas.drawLine(wcx, wcy, x2, y2, wheelPaint);
        }
    }

    // 绘制SBAS国旗徽章
    private void drawSbasBadge(Canvas canvas, RectF badge, int alpha, float corner) {
        // The plain fill uses the constellation colour, with a centred letter drawn on top.
        satBadgePaint.setColor(applyAlpha(COL_SBAS, alpha));
        canvas.drawRoundRect(badge, corner, corner, satBadgePaint);
        satTextPaint.setColor(applyAlpha(0xFFFFFFFF, alpha));
        satTextPaint.setTextSize(8f * dp);
        // ascent is negative, so subtracting the average of descent and ascent moves the baseline
        // down by half the glyph height, which centres the letter vertically at centerY.
        float y = badge.centerY() - (satTextPaint.descent() + satTextPaint.ascent()) / 2f;
        canvas.drawText("S", badge.centerX(), y, satTextPaint);
    }

    /**
     * This badge has the same layout as the SBAS badge, with grey and "?" instead. The text size
     * is reset on each call because satTextPaint is shared.
     */
    private void drawUnknownBadge(Canvas canvas, RectF badge, int alpha, float corner) {
        satBadgePaint.setColor(applyAlpha(COL_UNKNOWN, alpha));
        canvas.drawRoundRect(badge, corner, corner, satBadgePaint);
        satTextPaint.setColor(applyAlpha(0xFFFFFFFF, alpha));
        satTextPaint.setTextSize(8f * dp);
        // The same vertical centring as in drawSbasBadge places the "?" at the badge's middle.
        float y = badge.centerY() - (satTextPaint.descent() + satTextPaint.ascent()) / 2f;
        canvas.drawText("?", badge.centerX(), y, satTextPaint);
    }

    // 绘制五角星
    private void drawStar(Canvas canvas, float cx, float cy, float radius, Paint paint) {
        // A radius of zero or less draws nothing.
        if (radius <= 0) return;
        // An inner radius of 0.4 × the outer radius sets how deep the notches between the points
        // are cut.
        float innerR = radius * 0.4f;
        Path star = new Path();
        // Each pass adds one outer tip and one inner notch, so the path has 10 vertices.
        for (int i = 0; i < 5; i++) {
            // The tips are 72° apart, starting at −90°, so the first point is straight up.
            double outerAngle = Math.toRadians(i * 72 - 90);
            float ox = cx + radius * (float) Math.cos(outerAngle);
            float oy = cy + radius * (float) Math.sin(outerAngle);
            if (i == 0) star.moveTo(ox, oy);
            else star.lineTo(ox, oy);

            // Each notch lies 36° after its tip, halfway to the next tip.
            double innerAngle = Math.toRadians(i * 72 + 36 - 90);
            float ix = cx + innerR * (float) Math.cos(innerAngle);
            float iy = cy + innerR * (float) Math.sin(innerAngle);
            star.lineTo(ix, iy);
        }
        // close() joins the last notch back to the first tip.
        star.close();
        canvas.drawPath(star, paint);
    }

    // ── 动画 ───────────────────────────────────────────────
    private void animateScale(float target) {
        // The animation starts from the current scaleFactor, so a double tap during a pinch
        // continues smoothly from wherever the zoom is.
        ValueAnimator animator = ValueAnimator.ofFloat(scaleFactor, target);
        // The animation runs for 250 ms and decelerates, easing into the target.
        animator.setDuration(250);
        animator.setInterpolator(new DecelerateInterpolator());
        // Each frame writes scaleFactor directly and redraws. This value is not clamped like a
        // pinch is, but both targets, 1.0 and 2.0, already lie within 0.5 to 3.0.
        animator.addUpdateListener(animation -> {
            scaleFactor = (float) animation.getAnimatedValue();
            invalidate();
        });
        // A new animator is created and started on every call.
        animator.start();
    }

    // ── 工具 ─────────────────────────────────────────────────
    private static float lerp(float a, float b, float t) {
        // The clamp keeps the result between a and b. For example, t = 1.4 gives b and t = −0.2
        // gives a.
        t = Math.max(0f, Math.min(1f, t));
        // This is linear interpolation: for a = 22, b = 34 and t = 0.25, the result is 22 + 12 ×
        // 0.25 = 25.
        return a + (b - a) * t;
    }

    private static int getConstellationColor(SatelliteBean.Constellation cons) {
        // The null check comes before the switch for the same reason as in drawFlagBadge.
        if (cons == null) return COL_UNKNOWN;
        switch (cons) {
            case GPS:     return COL_GPS;
            case BEIDOU:  return COL_BEIDOU;
            case GLONASS: return COL_GLONASS;
            case GALILEO: return COL_GALILEO;
            case QZSS:    return COL_QZSS;
            case IRNSS:   return COL_IRNSS;
            case SBAS:    return COL_SBAS;
            // This default is the same gray as the unknown badge.
            default:      return COL_UNKNOWN;
        }
    }

    private static int applyAlpha(int color, int alpha) {
        // The alpha replaces the colour's top byte; for example, 0xFFFFFFFF with alpha 128 gives
        // 0x80FFFFFF. Callers pass 128 or 255.
        return (alpha << 24) | (color & 0x00FFFFFF);
    }
}
