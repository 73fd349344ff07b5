/*
 * Draws a rounded bar whose filled part follows an animated value. setProgress clamps the target
 * and starts a ValueAnimator from the value currently drawn; each frame updates shownProgress and
 * redraws. onDraw reads only shownProgress, so the bar lags behind the stored progress until the
 * animation ends.
 */
package com.zenviria.workshop.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zenviria.workshop.R;

/**
 * Horizontal rounded progress bar (0..100) that animates to each new value over zpb_duration ms.
 */
public class ZProgressBar extends View {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float radius;
    private int duration;
    /**
     * The value currently drawn, which can differ from progress mid-animation; getProgress returns
     * the target.
     */
    private float shownProgress;
    private int progress;
    private ValueAnimator animator;

    public ZProgressBar(Context context) {
        this(context, null);
    }

    public ZProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ZProgressBar);
        backgroundPaint.setColor(a.getColor(R.styleable.ZProgressBar_zpb_backgroundColor, 0xFFE0E0E0));
        progressPaint.setColor(a.getColor(R.styleable.ZProgressBar_zpb_progressColor, 0xFF2684FF));
        radius = a.getDimension(R.styleable.ZProgressBar_zpb_radius, -1);
        duration = a.getInt(R.styleable.ZProgressBar_zpb_duration, 600);
        a.recycle();
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        if (animator != null) {
            animator.cancel();
        }
        // Starting from shownProgress, not the old target, avoids a jump. Going from 30 to 80 and
        // interrupted at 55 by setProgress(50), the bar runs from 55 to 50.
        animator = ValueAnimator.ofFloat(shownProgress, this.progress);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> {
            shownProgress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // An unset radius (-1) gives fully round ends at half the inner height.
        float r = radius >= 0 ? radius : h / 2f;
        rect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
        canvas.drawRoundRect(rect, r, r, backgroundPaint);
        // The fill width scales with the shown value: an inner width of 200 px at 25 gives 50 px.
        rect.right = getPaddingLeft() + w * shownProgress / 100f;
        // At zero the fill is skipped instead of drawing a zero-width rounded rect.
        if (rect.width() > 0) {
            canvas.drawRoundRect(rect, r, r, progressPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the update callbacks so a detached view is not invalidated every frame.
        if (animator != null) {
            animator.cancel();
        }
    }
}
