/*
 * Custom view that draws four rounded bars side by side and colours some of them to show a
 * strength level. setScore maps a score to 0–4 filled bars and, only when the count changes,
 * restarts a 300 ms animator. The animator's progress sets the alpha of the filled bars in onDraw,
 * fading them in from transparent to opaque. All filled bars share one colour chosen by how many
 * are filled.
 */
package com.zenviria.workshop.newui.laboratory.other.password;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zenviria.workshop.R;

/**
 * 密码强度可视化 4 段分段条
 */
public class StrengthView extends View {

    private Paint paint;

    private int[] activeColor;
    private int emptyColor;

    /**
     * These values are replaced in init by 4 dp converted to pixels.
     */
    private int gap = 8;
    private int cornerR = 8;

    private int filledSegments = 0;
    /**
     * Runs from 0 to 1 during a fade and becomes the filled bars' alpha, scaled to 0–255.
     */
    private float currentAnimProgress = 0f;
    private ValueAnimator animator;

    public StrengthView(Context context) {
        super(context);
        init();
    }

    public StrengthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StrengthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gap    = dpToPx(4);
        cornerR = dpToPx(4);
        activeColor = new int[]{ContextCompat.getColor(getContext(), R.color.pwd_strength_weak),
                ContextCompat.getColor(getContext(), R.color.pwd_strength_medium),
                ContextCompat.getColor(getContext(), R.color.pwd_strength_strong),
                ContextCompat.getColor(getContext(), R.color.pwd_strength_very_strong)};
        emptyColor  = ContextCompat.getColor(getContext(), R.color.pwd_strength_empty);
    }

    /**
     * 设置密码强度等级
     * @param score 强度分数
     */
    public void setScore(int score) {
        int targetFilled;
        // Thresholds from the top: a score of 65 gives 3 bars, 45 gives 2, 1 gives 1, and 0 or
        // below gives none.
        if (score >= 80)      targetFilled = 4;
        else if (score >= 60) targetFilled = 3;
        else if (score >= 40) targetFilled = 2;
        else if (score > 0)   targetFilled = 1;
        else                  targetFilled = 0;

        // An unchanged count does not restart the fade.
        if (targetFilled != filledSegments) {
            startAnimation(targetFilled);
        }
    }

    private void startAnimation(int target) {
        // Cancels a running fade so that only one animator writes currentAnimProgress.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        // The bar count changes immediately; only the alpha is animated, restarting from 0 on the
        // first update.
        this.filledSegments = target;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentAnimProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float totalGap = gap * 3;
        // Example: a width of 400 px with an 8 px gap gives bars of (400 - 24) / 4 = 94 px,
        // starting at 0, 102, 204 and 306.
        float segW = (w - totalGap) / 4f;

        for (int i = 0; i < 4; i++) {
            float left = i * (segW + gap);
            RectF rect = new RectF(left, 0, left + segW, h);

            if (i < filledSegments) {
                // The colour depends on the total filled, not on i: with 2 filled bars, both use
                // activeColor[1].
                int colorIndex = Math.max(0, filledSegments - 1);
                int color = activeColor[colorIndex];
                paint.setColor(color);
                // Progress 0.5 gives alpha (int)(0.5 * 255) = 127.
                float alpha = currentAnimProgress < 1f ? currentAnimProgress : 1f;
                paint.setAlpha((int) (alpha * 255));
            } else {
                paint.setColor(emptyColor);
                paint.setAlpha(255);
            }
            canvas.drawRoundRect(rect, cornerR, cornerR, paint);
        }

        // 当动画结束时，alpha 已为 255
        if (currentAnimProgress >= 1f) {
            currentAnimProgress = 1f;
        }
    }

    private int dpToPx(int dp) {
        // Truncates toward zero: 4 dp at density 2.75 gives 11 px.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }
}
