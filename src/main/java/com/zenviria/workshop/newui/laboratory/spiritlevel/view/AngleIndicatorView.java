/*
 * Draws a horizontal capsule gauge for a tilt angle: a track, a bar that grows from the center
 * toward the angle's sign, a center mark, and a signed readout at the right. setAngle records the
 * new target and runs an 80 ms ValueAnimator from the displayed value animAngle to it. Each
 * animation frame writes animAngle and invalidates, so onDraw reads only animAngle. Fill length
 * and color both come from the absolute displayed angle, and detaching cancels any running
 * animation.
 */
package com.zenviria.workshop.newui.laboratory.spiritlevel.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 角度条 —— 宣纸质感的果冻风格
 *
 * 视觉说明：
 *  • 外形是自定义 View 画的胶囊
 *  • 宣纸底：实色米色轨道 #EDE6D6
 *  • 中心刻度：一条沉冷灰 #B5C9D7
 *  • 填充：从中心向左右生长的矩形，颜色按角度分级
 *      0-2 SAGE_DEEP / 2-10 SAGE / 10-20 HAZE / 20-35 PERSIMMON / 35+ ROSE
 *  • 当前数字角度：靠右，水平时深绿，其他为中性灰
 */
public class AngleIndicatorView extends View {

    /**
     * Magnitude at which the fill reaches its full half-width; larger angles are clamped, so 22.5
     * fills half of each side and 60 fills it completely.
     */
    private static final float MAX_ANGLE = 45f;

    // 宣纸规格色
    private static final int TRACK         = Color.parseColor("#EDE6D6"); // paper2
    private static final int CENTER        = Color.parseColor("#B5C9D7"); // haze
    private static final int SAGE          = Color.parseColor("#B7C9B1"); // 较缓
    private static final int SAGE_DEEP     = Color.parseColor("#8AA67E"); // 接近水平
    private static final int HAZE          = Color.parseColor("#B5C9D7"); // 中等
    private static final int PERSIMMON     = Color.parseColor("#F2C4A7"); // 较大
    private static final int ROSE          = Color.parseColor("#E8C7C2"); // 很大
    private static final int TEXT_MUTED    = Color.parseColor("#A09D98");

    private Paint trackPaint;
    private Paint fillPaint;
    private Paint centerPaint;
    private Paint textPaint;

    /**
     * currentAngle is used only to drop near-duplicate updates, while animAngle is what gets
     * drawn.
     */
    private float currentAngle = 0f;   // 目标角度（-45~45）
    private float animAngle    = 0f;   // 当前显示角度

    private ValueAnimator angleAnimator;

    public AngleIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        trackPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.FILL);

        fillPaint   = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setStyle(Paint.Style.STROKE);
        centerPaint.setStrokeWidth(2f);

        textPaint   = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(28f);
        textPaint.setTextAlign(Paint.Align.RIGHT);
    }

    /** 外部传入当前设备角度（-45~45），内部做平滑动画 */
    public void setAngle(float angle) {
        // Changes under 0.05 degrees are ignored, so small sensor jitter does not restart the
        // animator on every sample.
        if (Math.abs(angle - currentAngle) < 0.05f) return;
        currentAngle = angle;

        if (angleAnimator != null) angleAnimator.cancel();
        // Starting from animAngle rather than the old target lets a cancelled, half-finished
        // animation continue from the value on screen without a jump.
        angleAnimator = ValueAnimator.ofFloat(animAngle, angle);
        angleAnimator.setDuration(80);
        angleAnimator.addUpdateListener(animation -> {
            animAngle = (float) animation.getAnimatedValue();
            invalidate();
        });
        angleAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float cx = w / 2f;
        float cy = h / 2f;

        // 胶囊条：高度占可视高度的 70%，圆角为半径
        float barH = h * 0.70f;
        float barY = cy - barH / 2f;
        float radius = barH / 2f;   // 完全圆角 = 胶囊
        // Usable bar width matches the track rectangle below, which leaves 16 px on each side.
        float barMaxW = w - 32;     // 左右各留 16

        // 1 宣纸底条（实色）
        trackPaint.setColor(TRACK);
        RectF track = new RectF(16, barY, w - 16, barY + barH);
        canvas.drawRoundRect(track, radius, radius, trackPaint);

        // 2 从中心生长的填充（按角度绝对值计算长度）
        float absAngle = Math.abs(animAngle);
        // Example: w = 332 gives barMaxW = 300 and a half-width of 150, so an angle of 9 fills 150
        // × 0.2 = 30 px.
        float fillHalfW = (barMaxW / 2f) * Math.min(absAngle / MAX_ANGLE, 1f);

        fillPaint.setColor(getFillColor(absAngle));

        RectF fillRect;
        // Zero takes the rightward branch with zero width, so no fill is visible.
        if (animAngle >= 0) {
            // 向右生长
            fillRect = new RectF(cx, barY + 2, cx + fillHalfW, barY + barH - 2);
        } else {
            // 向左生长
            fillRect = new RectF(cx - fillHalfW, barY + 2, cx, barY + barH - 2);
        }
        canvas.drawRect(fillRect, fillPaint);

        // 3 中心刻度线：一条沉冷灰
        centerPaint.setColor(CENTER);
        // Drawn after the fill so the mark stays on top, reaching 4 px above and below the bar.
        canvas.drawLine(cx, barY - 4, cx, barY + barH + 4, centerPaint);

        // 4 角度数字（右侧）
        //    水平状态（<1°）用深绿，其他用中性灰
        textPaint.setColor(absAngle < 1 ? SAGE_DEEP : TEXT_MUTED);
        // The sign is always shown, for example 3.14 becomes "+3.1°"; String.format uses the
        // default locale, so the decimal separator can differ.
        String text = String.format("%+.1f°", animAngle);
        canvas.drawText(text, w - 8, cy + 10f, textPaint);
    }

    /**
     * Each band includes its lower bound, so exactly 2 maps to SAGE and exactly 35 maps to ROSE.
     */
    private int getFillColor(float absAngle) {
        if (absAngle < 2)  return SAGE_DEEP;
        if (absAngle < 10) return SAGE;
        if (absAngle < 20) return HAZE;
        if (absAngle < 35) return PERSIMMON;
        return ROSE;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the update listener from invalidating a view that is no longer attached.
        if (angleAnimator != null) angleAnimator.cancel();
    }
}
