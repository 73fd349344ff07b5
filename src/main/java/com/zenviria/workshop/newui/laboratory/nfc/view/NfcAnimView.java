/*
 * Draws three expanding, fading rings and a solid core in the current colour, all from one phase
 * value that a repeating ValueAnimator drives from 0 to 1. startAnim must be called to start the
 * motion. Detaching cancels the animator and any pending colour reset, so after reattaching the
 * rings stay still until startAnim is called again.
 */
package com.zenviria.workshop.newui.laboratory.nfc.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Waiting-for-a-tag animation: rings pulse out from the centre. setStateSuccess turns it green
 * for a moment when a tag is read.
 */
public class NfcAnimView extends View {

    private static final int COLOR_WAITING = 0xFF42A5F5;
    private static final int COLOR_SUCCESS = 0xFF4CAF50;
    private static final long SUCCESS_MS = 1500;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint corePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float phase;
    private int color = COLOR_WAITING;
    private final Runnable backToWaiting = () -> {
        color = COLOR_WAITING;
        invalidate();
    };

    public NfcAnimView(Context context) {
        this(context, null);
    }

    public NfcAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void startAnim() {
        // Stops a second call from stacking another animator; onDetachedFromWindow clears the
        // field so a later call can start afresh.
        if (animator != null) return;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1800);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            phase = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void setStateSuccess() {
        color = COLOR_SUCCESS;
        // Dropping the pending reset first means repeated successes keep the view green for 1.5 s
        // after the last one, not the first.
        removeCallbacks(backToWaiting);
        postDelayed(backToWaiting, SUCCESS_MS);
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        removeCallbacks(backToWaiting);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float max = Math.min(cx, cy);
        for (int i = 0; i < 3; i++) {
            // The rings are a third of a cycle apart: at phase 0.5 they sit at p 0.5, 0.833 and
            // 0.167.
            float p = (phase + i / 3f) % 1f;
            ringPaint.setColor(color);
            // setColor also sets alpha from the colour, so setAlpha must follow it. As p goes from
            // 0 to 1, a ring grows from 30% to 100% of half the smaller side while its alpha falls
            // from 255 to 0.
            ringPaint.setAlpha((int) (255 * (1f - p)));
            canvas.drawCircle(cx, cy, max * (0.3f + 0.7f * p), ringPaint);
        }
        corePaint.setColor(color);
        canvas.drawCircle(cx, cy, max * 0.25f, corePaint);
    }
}
