/*
 * Draws a half-circle gauge whose coloured arc shows a lux reading as a share of a maximum. setLux
 * animates the drawn value toward each new reading over 500 ms, and every animation frame calls
 * invalidate so onDraw repaints the grey track and the progress arc. onSizeChanged sizes the arc
 * rectangle and the gradient to the view width, and onMeasure makes the height about half that
 * width, so the top half of the circle fits.
 */
package com.zenviria.workshop.newui.laboratory.device.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class LuxGaugeView extends View {

    private Paint trackPaint;
    private Paint progressPaint;
    private RectF arcRect;
    
    /**
     * The reading that fills the whole half circle; with a max of zero or less the progress arc
     * stays empty.
     */
    private float max = 1000.0f;
    /**
     * Last requested target, kept only so that repeated identical readings start no new animation.
     */
    private float currentLux = 0f;
    /**
     * The value actually drawn, stepped by the animator between the previous value and currentLux.
     */
    private float displayLux = 0f;
    
    private final float STROKE_WIDTH = 40f;
    private final int START_ANGLE = 180;
    private final int SWEEP_ANGLE = 180; // 半圆

    public LuxGaugeView(Context context) {
        this(context, null);
    }

    public LuxGaugeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LuxGaugeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(STROKE_WIDTH);
        trackPaint.setColor(Color.parseColor("#E0E0E0"));
        trackPaint.setStrokeCap(Paint.Cap.ROUND);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(STROKE_WIDTH);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        
        arcRect = new RectF();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 计算扇形矩形
        float padding = 30f;
        arcRect.set(padding, padding, w - padding, w - 2 * padding + (w - padding));
        
        // 外接矩形为正方形，只绘制上半部分
        arcRect.set(padding, padding, w - padding, w - padding);
        
        // 重新计算渐变，因为尺寸变了
        Shader shader = new LinearGradient(0, 0, w, 0, 
            new int[]{Color.parseColor("#42A5F5"), Color.parseColor("#29B6F6"), Color.parseColor("#26C6DA")},
            null, Shader.TileMode.CLAMP);
        // The gradient runs across x from 0 to the width, so the colour depends on horizontal
        // position rather than on how far the arc has swept; it is rebuilt here because its end
        // point is the current width.
        progressPaint.setShader(shader);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For a width of 600 the wanted height is 300 + 60 = 360, enough for the arc (centre at y
        // 300 when padding is 30) plus the round stroke cap; resolveSize may still shrink it to
        // fit the parent's limit.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // 高度设为宽度的一半 + padding
        int height = width / 2 + (int)(STROKE_WIDTH + 20);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // 绘制底框
        canvas.drawArc(arcRect, 180, 180, false, trackPaint);
        
        // 计算进度
        float percentage = 0;
        if (max > 0) {
            // Converts the value to degrees of sweep, e.g. displayLux 250 with max 1000 gives 45
            // degrees from the left end.
            percentage = (displayLux / max) * 180;
        }
        // Readings above max or below zero are held at a full or empty arc instead of drawing past
        // the track.
        if (percentage > 180) percentage = 180;
        if (percentage < 0) percentage = 0;
        
        // 绘制当前值
        canvas.drawArc(arcRect, 180, percentage, false, progressPaint);
    }
    
    public void setMax(float max) {
        this.max = max;
        invalidate();
    }
    
    public void setLux(float lux) {
        // Only a changed reading starts an animation, so an unchanging sensor value causes no
        // redraw work.
        if (this.currentLux != lux) {
            this.currentLux = lux;
            animateProgress(lux);
        }
    }
    
    private void animateProgress(float targetLux) {
        // Starting from displayLux rather than from currentLux lets a new reading continue from
        // whatever is on screen at that moment.
        ValueAnimator animator = ValueAnimator.ofFloat(displayLux, targetLux);
        animator.setDuration(500);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            displayLux = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }
}
