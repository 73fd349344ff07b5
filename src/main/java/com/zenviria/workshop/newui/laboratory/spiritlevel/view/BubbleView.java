/*
 * Draws a circular bubble level whose bubble follows a target point with damped spring motion.
 * Positions are normalized so that 1 equals the disk radius. setBubblePosition sets the target,
 * clamped to 0.64. A repeating animator started in the constructor advances velocity and position
 * on every update and invalidates, and onDraw converts the normalized position to pixels by
 * multiplying by the disk radius. setFrozen holds the bubble at its target, and setLevel switches
 * the zero ring and bubble to the level color and runs a short alpha flash. Both animators are
 * cancelled on detach.
 */
package com.zenviria.workshop.newui.laboratory.spiritlevel.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 气泡瞄 —— 宣纸质感 · 果冻物理
 *
 * 原则：
 *  • 用 Canvas 自定义绘制
 *  • 物理效果：有惯性、边缘反弹、跟随手机倾斜的阻尼感
 *
 * 布局：
 *  • 外圈：实色米色 #F5F0E1 + 岩灰描边 #D4CBB8（宣纸地）
 *  • 网格：十字 + 对角线 + 同心圈，细线
 *  • 零点目标圆环：水平时宣纸绿并闪烁
 *  • 气泡：按偏移距离分级着色
 *      0-0.2 SAGE / 0.2-0.5 HAZE / 0.5-0.75 PERSIMMON / >0.75 ROSE
 *  • ticks：每 10° 一根，主刻度更长
 *
 * 物理算法：
 *  • 阻尼跟随 SPRING=0.25, DAMPING=0.72
 *  • 气泡坐标约束在半径 0.64 内
 *  • 碰撞反弹：超出半径时 velX、velY *= -0.3
 *  • 16ms 循环动画
 */
public class BubbleView extends View {

    // 尺寸比例与物理参数
    private static final float BUBBLE_RATIO = 0.18f;
    /**
     * Bubble and target-ring radii as fractions of the disk radius r.
     */
    private static final float TARGET_RATIO = 0.12f;

    /**
     * One update computes vel = (vel + (target - pos) × SPRING) × DAMPING. Starting at rest with a
     * target of 0.5, vel is 0.09 after one step and 0.1386 after two, leaving the bubble at 0.09
     * and then 0.2286.
     */
    private static final float DAMPING = 0.72f;
    private static final float SPRING  = 0.25f;

    // 宣纸规格色
    private static final int DISK       = Color.parseColor("#F5F0E1"); // paper
    private static final int GRID       = Color.parseColor("#E0D8C8"); // 网格细线
    private static final int BORDER     = Color.parseColor("#D4CBB8"); // pebble
    private static final int TARGET_IDLE= Color.parseColor("#B5C9D7"); // 目标圈（淡）

    // 气泡按偏移分级
    private static final int SAGE       = Color.parseColor("#B7C9B1"); // 较缓
    private static final int SAGE_DEEP  = Color.parseColor("#8AA67E"); // 水平
    private static final int HAZE       = Color.parseColor("#B5C9D7"); // 中等
    private static final int ROSE       = Color.parseColor("#E8C7C2"); // 很大
    private static final int PERSIMMON  = Color.parseColor("#F2C4A7"); // 较大

    // 画笔
    private Paint diskPaint;      // 圆盘底
    private Paint gridPaint;      // 网格细线
    private Paint borderPaint;    // 外框
    private Paint targetPaint;    // 零点圆
    private Paint bubblePaint;    // 气泡
    private Paint bubbleShimmerPaint; // 气泡高光
    private Paint tickPaint;      // 刻度

    // 物理状态
    private float bubbleX = 0f;
    private float bubbleY = 0f;
    private float targetX = 0f;
    private float targetY = 0f;
    private float velX = 0f;
    private float velY = 0f;

    // 状态
    private boolean isLevel  = false;
    private boolean frozen   = false;   // Freeze 冻结

    // 物理循环与闪光动画
    private ValueAnimator physicsAnimator;
    private ValueAnimator flashAnimator;
    /**
     * Alpha multiplier applied to the level color; it is 1 whenever no flash is running.
     */
    private float flashAlpha = 1f;

    public BubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        // The physics loop runs from construction until the view is detached.
        startPhysicsLoop();
    }

    // ========== 初始化 ==========

    private void init() {
        diskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        diskPaint.setStyle(Paint.Style.FILL);
        diskPaint.setColor(DISK);

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(0.8f);
        gridPaint.setColor(GRID);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3f);
        borderPaint.setColor(BORDER);

        targetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        targetPaint.setStyle(Paint.Style.STROKE);
        targetPaint.setStrokeWidth(2f);
        targetPaint.setColor(TARGET_IDLE);

        bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bubblePaint.setStyle(Paint.Style.FILL);
        bubblePaint.setColor(HAZE);

        bubbleShimmerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bubbleShimmerPaint.setStyle(Paint.Style.FILL);

        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setColor(BORDER);
        tickPaint.setStrokeWidth(1.5f);
    }

    // ========== 物理循环（16ms） ==========

    private void startPhysicsLoop() {
        // The animated value is never read; the repeating animator serves only as a per-frame
        // tick, and each step is fixed rather than scaled by elapsed time.
        physicsAnimator = ValueAnimator.ofFloat(0f, 1f);
        physicsAnimator.setDuration(16);
        physicsAnimator.setRepeatCount(ValueAnimator.INFINITE);
        physicsAnimator.addUpdateListener(animation -> {
            // While frozen, the view still redraws so the flash keeps animating, but the position
            // stays unchanged.
            if (frozen) {
                invalidate();
                return;
            }

            // 阻尼跟随 + 速度衰减
            velX = (velX + (targetX - bubbleX) * SPRING) * DAMPING;
            velY = (velY + (targetY - bubbleY) * SPRING) * DAMPING;
            bubbleX += velX;
            bubbleY += velY;

            // 边缘约束：气泡可达范围限制在 0.64 倍半径内
            float maxRange = 0.64f;
            // Example: a bubble at (0.6, 0.3) has a distance of about 0.671, so it is scaled back
            // to roughly (0.572, 0.286) and its velocity is reversed and cut to 30%.
            float dist = (float) Math.sqrt(bubbleX * bubbleX + bubbleY * bubbleY);
            if (dist > maxRange) {
                bubbleX = bubbleX / dist * maxRange;
                bubbleY = bubbleY / dist * maxRange;
                // 半弹性反弹（速度乘 -0.3）
                velX *= -0.3f;
                velY *= -0.3f;
            }

            invalidate();
        });
        physicsAnimator.start();
    }

    // ========== 外部接口：跟随传感器 ==========

    /**
     * 外部调用，用于更新目标位置
     * 归一化坐标 -1~1
     */
    public void setBubblePosition(float normalizedX, float normalizedY) {
        // Targets are ignored while frozen, so unfreezing resumes toward the last target set
        // before the freeze.
        if (frozen) return;
        float maxRange = 0.64f;
        // Division happens only when dist > 0.64, so a zero input is safe; for example, (1, 0)
        // becomes (0.64, 0).
        float dist = (float) Math.sqrt(normalizedX * normalizedX + normalizedY * normalizedY);
        if (dist > maxRange) {
            targetX = normalizedX / dist * maxRange;
            targetY = normalizedY / dist * maxRange;
        } else {
            targetX = normalizedX;
            targetY = normalizedY;
        }
    }

    /** Freeze：锁定气泡位置 */
    public void setFrozen(boolean frozen) {
        // Freezing zeroes velocity and snaps the bubble to its target, so the held position is the
        // destination rather than a point mid-motion.
        this.frozen = frozen;
        if (frozen) {
            velX = 0f;
            velY = 0f;
            bubbleX = targetX;
            bubbleY = targetY;
        }
        invalidate();
    }

    public boolean isFrozen() {
        return frozen;
    }

    /** 水平状态：宣纸绿 + 闪烁 */
    public void setLevel(boolean level) {
        // Repeated values are ignored, so the flash restarts only when the level state actually
        // changes.
        if (level == isLevel) return;
        isLevel = level;
        if (level) {
            startFlashAnimation();
        } else {
            stopFlashAnimation();
        }
    }

    private void startFlashAnimation() {
        if (flashAnimator != null) flashAnimator.cancel();
        // Goes 1 → 0.45 → 1 over 600 ms; two repeats give three pulses, or 1.8 s, after which it
        // ends at 1 while the level state stays on.
        flashAnimator = ValueAnimator.ofFloat(1f, 0.45f, 1f);
        flashAnimator.setDuration(600);
        flashAnimator.setRepeatCount(2);
        flashAnimator.addUpdateListener(animation -> {
            flashAlpha = (float) animation.getAnimatedValue();
            invalidate();
        });
        flashAnimator.start();
    }

    private void stopFlashAnimation() {
        if (flashAnimator != null) flashAnimator.cancel();
        // Resets the multiplier so later level drawing uses full alpha.
        flashAlpha = 1f;
    }

    // ========== 绘制 ==========

    @Override
    protected void onDraw(Canvas canvas) {
        // The disk fits the shorter side with a 12 px margin for the border stroke; for example, a
        // 400 × 500 view gives r = 188.
        int size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = size / 2f - 12f;   // 圆盘半径（留出边距给描边）
        float bubbleR = r * BUBBLE_RATIO;
        float targetR = r * TARGET_RATIO;

        // 1. 宣纸圆盘底（实色米色）
        canvas.drawCircle(cx, cy, r, diskPaint);

        // 2. 网格细线（十字 + 对角线 + 同心 30%/60%/90%）
        canvas.drawLine(cx - r, cy, cx + r, cy, gridPaint);      // 横轴
        canvas.drawLine(cx, cy - r, cx, cy + r, gridPaint);      // 纵轴
        // 两条对角线（轻）
        float d = (float) (r / Math.sqrt(2)) * 0.7f;
        canvas.drawLine(cx - d, cy - d, cx + d, cy + d, gridPaint);
        canvas.drawLine(cx - d, cy + d, cx + d, cy - d, gridPaint);
        // 同心圈（30%/60%/90%）
        float[] fracs = {0.30f, 0.60f, 0.90f};
        for (float fr : fracs) {
            canvas.drawCircle(cx, cy, r * fr, gridPaint);
        }

        // 3. 零点目标圈（水平时宣纸绿，非水平淡蓝）
        if (isLevel) {
            // Example: a flashAlpha of 0.45 gives ring alpha 114.
            int a = (int) (255 * flashAlpha);
            targetPaint.setColor(Color.argb(a,
                    Color.red(SAGE_DEEP),
                    Color.green(SAGE_DEEP),
                    Color.blue(SAGE_DEEP)));
            // The stroke width is set in both branches because the paint keeps whatever was last
            // assigned.
            targetPaint.setStrokeWidth(3f);
        } else {
            targetPaint.setColor(TARGET_IDLE);
            targetPaint.setStrokeWidth(2f);
        }
        canvas.drawCircle(cx, cy, targetR, targetPaint);

        // 4. 外框描边
        canvas.drawCircle(cx, cy, r, borderPaint);

        // 5. ticks（主刻度更长）— 画在边框内侧
        drawTicks(canvas, cx, cy, r);

        // 6. 气泡（按偏移分级着色 + 光晕 + 圆环描边）
        float screenX = cx + bubbleX * r;
        float screenY = cy + bubbleY * r;

        // 按当前偏移距离分级
        float offsetDist = (float) Math.sqrt(bubbleX * bubbleX + bubbleY * bubbleY);
        int bubbleColor;
        // The level state overrides the distance-based color grading.
        if (isLevel) {
            // 水平时宣纸绿 + 闪烁
            int a = (int) (230 * flashAlpha);
            bubbleColor = Color.argb(a,
                    Color.red(SAGE_DEEP),
                    Color.green(SAGE_DEEP),
                    Color.blue(SAGE_DEEP));
        } else if (offsetDist < 0.20f) {
            bubbleColor = SAGE;
        } else if (offsetDist < 0.50f) {
            bubbleColor = HAZE;
        } else if (offsetDist < 0.75f) {
            bubbleColor = PERSIMMON;
        } else {
            bubbleColor = ROSE;
        }

        // 气泡光晕（淡晕，错落一层）
        bubblePaint.setStyle(Paint.Style.FILL);
        // The halo is drawn first, at alpha 45 and 1.6 times the bubble radius, so the solid
        // bubble covers its center.
        bubblePaint.setColor(Color.argb(45,
                Color.red(bubbleColor), Color.green(bubbleColor), Color.blue(bubbleColor)));
        canvas.drawCircle(screenX, screenY, bubbleR * 1.6f, bubblePaint);

        // 气泡实心（淡色，保留果冻轻盈）
        bubblePaint.setColor(bubbleColor);
        // setAlpha replaces any alpha bubbleColor carried, so the solid fill is always drawn at
        // 210.
        bubblePaint.setAlpha(210);
        canvas.drawCircle(screenX, screenY, bubbleR, bubblePaint);

        // 气泡高光（左上角小圆，不刺眼）
        bubbleShimmerPaint.setColor(Color.argb(120, 255, 255, 255));
        float shineR = bubbleR * 0.35f;
        canvas.drawCircle(screenX - bubbleR * 0.28f, screenY - bubbleR * 0.28f, shineR, bubbleShimmerPaint);

        // 气泡外描边（极淡，分级色同源）
        bubblePaint.setStyle(Paint.Style.STROKE);
        bubblePaint.setStrokeWidth(1.5f);
        bubblePaint.setColor(Color.argb(160,
                Color.red(bubbleColor), Color.green(bubbleColor), Color.blue(bubbleColor)));
        canvas.drawCircle(screenX, screenY, bubbleR, bubblePaint);
    }

    /**
     * 画 ticks：每 10° 一根，每 30° 主刻度更长，每 90° 再长一些
     * 位置在圆盘内侧
     */
    private void drawTicks(Canvas canvas, float cx, float cy, float r) {
        // Draws 36 ticks; 0° points right, and angles advance clockwise on screen because y grows
        // downward.
        for (int deg = 0; deg < 360; deg += 10) {
            double rad = Math.toRadians(deg);
            // Multiples of 90 are also multiples of 30, so the 90 check has to come first to get
            // the longest tick.
            boolean isMajor90 = (deg % 90 == 0);
            boolean isMajor30 = (deg % 30 == 0);

            // 主刻度更长（稍进入内部），次刻度短
            float startR;
            if (isMajor90) {
                startR = r * 0.85f;  // 最长主刻度 cardinal
            } else         if (isMajor30) {
                startR = r * 0.88f;  // 主刻度
            } else {
                startR = r * 0.92f;  // 次刻度
            }
            // Every tick ends at 0.97r, just inside the border circle drawn at r.
            float endR = r * 0.97f;

            float x1 = cx + startR * (float) Math.cos(rad);
            float y1 = cy + startR * (float) Math.sin(rad);
            float x2 = cx + endR   * (float) Math.cos(rad);
            float y2 = cy + endR   * (float) Math.sin(rad);

            canvas.drawLine(x1, y1, x2, y2, tickPaint);
        }
    }

    // ========== Lifecycle ==========

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops the infinitely repeating physics loop from invalidating a detached
        // view.
        if (physicsAnimator != null) physicsAnimator.cancel();
        if (flashAnimator != null) flashAnimator.cancel();
    }
}
