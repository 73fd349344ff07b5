/*
 * Draws a half-circle dial whose center sits near the bottom edge: three colored arcs from 180° to
 * 360°, an animated needle and the latest value as text. setValue starts a 200 ms animation from
 * the needle's current position to the new target. Each animation frame stores that position and
 * invalidates so onDraw repaints, while the label shows the new number at once. The running
 * animator is cancelled when the view leaves its window.
 */
package com.zenviria.workshop.newui.laboratory.magnetic.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 磁场强度仪表盘
 */
public class MagneticGaugeView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerDot = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float currentValue = 0;
    private float animatedValue = 0;
    private ValueAnimator needleAnimator;

    public MagneticGaugeView(Context context) {
        super(context);
        init();
    }
    public MagneticGaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(14f);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);

        needlePaint.setStyle(Paint.Style.STROKE);
        needlePaint.setStrokeWidth(3f);
        needlePaint.setColor(0xFF37474F);

        centerDot.setStyle(Paint.Style.FILL);
        centerDot.setColor(0xFF7E57C2);

        textPaint.setColor(0xFF37474F);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setValue(float value) {
        // The cap stops the needle at the right end of the dial; the label still prints the
        // uncapped value.
        float target = Math.min(value, 150f);
        if (needleAnimator != null) needleAnimator.cancel();
        needleAnimator = ValueAnimator.ofFloat(animatedValue, target);
        needleAnimator.setDuration(200);
        needleAnimator.addUpdateListener(a -> {
            animatedValue = (float) a.getAnimatedValue();
            invalidate();
        });
        needleAnimator.start();
        currentValue = value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        int cx = w / 2, cy = h - 10;
        float radius = Math.min(cx, cy) - 14f;

        if (radius < 10) return;

        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);

        // 颜色弧分段
        trackPaint.setColor(0xFF66BB6A);
        // The arc lengths follow the 0–150 scale at 1.2° per unit: 84° covers 0–70, the next 36°
        // covers 70–100 and the last 60° covers 100–150.
        canvas.drawArc(oval, 180, 84, false, trackPaint);
        trackPaint.setColor(0xFFFFA726);
        canvas.drawArc(oval, 264, 36, false, trackPaint);
        trackPaint.setColor(0xFFEF5350);
        canvas.drawArc(oval, 300, 60, false, trackPaint);

        // 指针
        double angle = Math.toRadians(animatedValue / 150.0f * 180.0f + 180.0f);
        double needleLen = radius * 0.75;
        canvas.drawLine(cx, cy, cx + (float) (needleLen * Math.cos(angle)), cy + (float) (needleLen * Math.sin(angle)), needlePaint);
        canvas.drawCircle(cx, cy, 8f, centerDot);

        // 数值
        textPaint.setTextSize(Math.max(24f, radius * 0.28f));
        canvas.drawText(String.format("%.1f", currentValue), cx, cy - radius * 0.35f, textPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (needleAnimator != null) needleAnimator.cancel();
    }
}
