/*
 * Draws a radar-style plot of a magnetic vector: range rings, cross and diagonal lines, a rotating
 * sweep with a fading wedge trail, decaying echo dots, and a colored marker for the current
 * vector. A repeating 3 s linear animator, started from init, drives scanAngle from 0 to 360. On
 * each frame it records an echo when the sweep lines up with the vector, fades existing echoes and
 * invalidates. setMagneticVector only stores the values, which the next frame and draw pick up.
 * Distances scale so MAX_RANGE maps to the outer ring, and the animator is cancelled on detach.
 */
package com.zenviria.workshop.newui.laboratory.magnetic.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * 磁场雷达扫描图
 */
public class RadarView extends View {

    /**
     * Field strength drawn at the outer ring; the four rings are labeled 30, 60, 90 and 120 µT.
     */
    private static final float MAX_RANGE = 120f;

    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scanPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trailPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float scanAngle = 0;
    private float magX = 0, magY = 0, totalMag = 0;

    /**
     * Each entry is {x, y, distance fraction, alpha}; alpha starts at 255 and the list holds at
     * most 30.
     */
    private final List<float[]> echoPoints = new ArrayList<>();
    private ValueAnimator scanAnimator;

    public RadarView(Context c) { super(c); init(); }
    public RadarView(Context c, AttributeSet a) { super(c, a); init(); }

    private void init() {
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(0xFF0D3B6E);
        gridPaint.setStrokeWidth(1f);

        scanPaint.setStyle(Paint.Style.STROKE);
        scanPaint.setColor(0xFF00D4FF);
        scanPaint.setStrokeWidth(2f);

        trailPaint.setStyle(Paint.Style.FILL);

        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setColor(0xFF00D4FF);

        labelPaint.setColor(0x880D3B6E);
        labelPaint.setTextSize(20f);
        labelPaint.setTextAlign(Paint.Align.LEFT);

        startScanAnimation();
    }

    private void startScanAnimation() {
        scanAnimator = ValueAnimator.ofFloat(0, 360);
        scanAnimator.setDuration(3000);
        scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scanAnimator.setInterpolator(new LinearInterpolator());
        scanAnimator.addUpdateListener(a -> {
            scanAngle = (float) a.getAnimatedValue();
            // 记录经过磁场点
            float curAngle = (float) Math.toDegrees(Math.atan2(-magY, magX));
            float diff = Math.abs(normalizeAngle(scanAngle) - normalizeAngle(curAngle));
            if (diff < 5f && totalMag > 5f) {
                float dist = Math.min(totalMag / MAX_RANGE, 1f);
                echoPoints.add(new float[]{magX, magY, dist, 255f});
                if (echoPoints.size() > 30) echoPoints.remove(0);
            }
            // Walking backward lets entries be removed without skipping the next one; at 2 per
            // frame an echo fades out after 128 frames.
            for (int i = echoPoints.size() - 1; i >= 0; i--) {
                echoPoints.get(i)[3] -= 2f;
                if (echoPoints.get(i)[3] <= 0) echoPoints.remove(i);
            }
            invalidate();
        });
        scanAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int cx = getWidth() / 2, cy = getHeight() / 2;
        float radius = Math.min(cx, cy) - 20f;
        if (radius < 10) return;

        canvas.drawColor(0xFF0A1628);

        // 同心圆
        for (int i = 1; i <= 4; i++) {
            canvas.drawCircle(cx, cy, radius * i / 4f, gridPaint);
        }
        // 十字
        canvas.drawLine(cx - radius, cy, cx + radius, cy, gridPaint);
        canvas.drawLine(cx, cy - radius, cx, cy + radius, gridPaint);
        // 对角线
        float d = radius * 0.707f;
        canvas.drawLine(cx - d, cy - d, cx + d, cy + d, gridPaint);
        canvas.drawLine(cx - d, cy + d, cx + d, cy - d, gridPaint);

        // 刻度标签
        for (int i = 1; i <= 4; i++) {
            canvas.drawText((i * 30) + "\u00b5T", cx + radius * i / 4f + 4, cy - 4, labelPaint);
        }

        // 扫掠扇面
        float sweep = 90f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        // Thirty 3° wedges span the 90° behind the sweep line; each is widened by 1° so no gaps
        // show, and alpha rises from 0 at the tail to about 86 at the leading edge.
        for (int i = 0; i < 30; i++) {
            float sa = scanAngle - sweep + i * (sweep / 30f);
            trailPaint.setColor(Color.argb((int)(255f * i / 30f * 0.35f), 0, 212, 255));
            canvas.drawArc(oval, sa, sweep / 30f + 1f, true, trailPaint);
        }
        // 扫描线
        double ar = Math.toRadians(scanAngle);
        canvas.drawLine(cx, cy, cx + (float)(radius * Math.cos(ar)), cy + (float)(radius * Math.sin(ar)), scanPaint);

        // 回波点
        for (float[] pt : echoPoints) {
            float px = cx + pt[0] / MAX_RANGE * radius;
            float py = cy - pt[1] / MAX_RANGE * radius;
            int alpha = (int) Math.max(0, pt[3]);
            // Dot radius grows from 4 to 12 with the distance fraction, and a halo at 2.5 times
            // that radius uses a quarter of the alpha.
            float pulse = pt[2] * 8f + 4f;
            dotPaint.setColor(Color.argb(alpha / 4, 0, 255, 136));
            canvas.drawCircle(px, py, pulse * 2.5f, dotPaint);
            dotPaint.setColor(Color.argb(alpha, 0, 255, 136));
            canvas.drawCircle(px, py, pulse, dotPaint);
        }

        // 当前点
        if (totalMag > 2) {
            float dist = Math.min(totalMag / MAX_RANGE, 1f);
            float cpx = cx + magX / MAX_RANGE * radius;
            float cpy = cy - magY / MAX_RANGE * radius;
            float cr = 5f + dist * 10f;
            // Marker color is red above 100, amber above 70 and green otherwise.
            int col = totalMag > 100 ? 0xFFFF3D5A : totalMag > 70 ? 0xFFFFB300 : 0xFF00FF88;
            dotPaint.setColor(col);
            // setColor also sets alpha, so the halo alpha is applied after it and restored to 255
            // for the solid dot.
            dotPaint.setAlpha(60);
            canvas.drawCircle(cpx, cpy, cr * 3f, dotPaint);
            dotPaint.setAlpha(255);
            canvas.drawCircle(cpx, cpy, cr, dotPaint);
        }
        canvas.drawCircle(cx, cy, 6f, centerPaint);
    }

    public void setMagneticVector(float x, float y, float total) {
        this.magX = x; this.magY = y; this.totalMag = total;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scanAnimator != null) scanAnimator.cancel();
    }

    private float normalizeAngle(float a) {
        return (a % 360f + 360f) % 360f;
    }
}
