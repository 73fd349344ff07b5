/*
 * Draws a looping anvil-forging scene on a Canvas and reports each hammer blow. One ValueAnimator
 * swings hammerAngle from ANGLE_UP to ANGLE_DOWN and back forever. Its update listener fires the
 * strike callback once per downswing, restarts the spark fade and invalidates the view. onDraw
 * then repaints the ground, anvil, figure and sparks from that shared state. Every size except the
 * ground grid is a multiple of one unit, min(width, height) / 20, so the scene scales with the
 * view; startForging, stopForging and window detachment start or cancel the animator.
 */
package com.zenviria.workshop.newui.laboratory.forge;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * 锻造视图 - Canvas 程序化绘制铁砧 + 人物 + 锤击动画
 *
 * 画面布局:
 *   - 背景: 深色背景 + 地面横线
 *   - 中间: 铁砧 (底座 + 主体 + 高光 + 发光顶块)
 *   - 右侧: 锻造人物 (圆形头 + 矩形身体 + 摆动手臂 + 锤子)
 *   - 动画: 锤击时火花爆炸
 */
public class ForgeView extends View {

    // ==================== 颜色常量 ====================
    private static final int COLOR_BG = 0xFF1A1A1A;
    /** 网格线 */
    private static final int COLOR_GRID = 0xFF3A3A3A;
    /** 铁砧顶块 */
    private static final int COLOR_ANVIL_HORN = 0xFFFF6B35;
    /** 人物肤色 */
    private static final int COLOR_SKIN = 0xFFD4A574;
    /** 锤柄 */
    private static final int COLOR_HAMMER = 0xFF8B6914;
    /** 火花 */
    private static final int COLOR_SPARK = 0xFFFFAA00;
    /** 地面 */
    private static final int COLOR_GROUND = 0xFF2A2A2A;
    /** 阴影 */
    private static final int COLOR_GROUND_SHADOW = 0x40000000;

    // ==================== 画笔 ====================
    private final Paint anvilPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint hammerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sparkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint groundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // ==================== 动画 ====================
    private ValueAnimator hammerAnimator;
    /**
     * Degrees passed to Canvas.rotate about the shoulder; the animator keeps it within [ANGLE_UP,
     * ANGLE_DOWN].
     */
    private float hammerAngle = ANGLE_UP;
    private static final float ANGLE_UP = -60f;
    private static final float ANGLE_DOWN = 10f;
    /**
     * A hit registers as soon as the downswing reaches 5°, which is 5° short of ANGLE_DOWN.
     */
    private static final float STRIKE_THRESHOLD = 5f;
    /**
     * Latch that allows one strike per downswing. It is set on a hit and cleared only when the
     * hammer climbs back to -45° or higher.
     */
    private boolean struck = false;

    /** 火花透明度 (1 → 0 衰减) */
    private float sparkAlpha = 0f;

    // ==================== 回调 ====================
    public interface OnStrikeListener {
        void onStrike();
    }
    /**
     * Null until set; the update listener checks for null before each call.
     */
    private OnStrikeListener strikeListener;

    public void setOnStrikeListener(OnStrikeListener listener) {
        this.strikeListener = listener;
    }

    public ForgeView(Context context) {
        this(context, null);
    }

    public ForgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
        initAnimator();
    }

    // ==================== 初始化 ====================

    private void initPaints() {
        anvilPaint.setColor(0xFF4A4A4A);
        anvilPaint.setStyle(Paint.Style.FILL);

        bodyPaint.setColor(COLOR_SKIN);
        bodyPaint.setStyle(Paint.Style.FILL);

        hammerPaint.setColor(COLOR_HAMMER);
        hammerPaint.setStyle(Paint.Style.FILL);

        sparkPaint.setColor(COLOR_SPARK);
        sparkPaint.setStyle(Paint.Style.FILL);

        groundPaint.setColor(COLOR_GROUND);
        groundPaint.setStyle(Paint.Style.FILL);

        shadowPaint.setColor(COLOR_GROUND_SHADOW);
        shadowPaint.setStyle(Paint.Style.FILL);
    }

    private void initAnimator() {
        // Each one-way swing takes 600 ms, and REVERSE runs -60→10 then 10→-60, so one full beat,
        // and at most one strike, happens every 1.2 s.
        hammerAnimator = ValueAnimator.ofFloat(ANGLE_UP, ANGLE_DOWN);
        hammerAnimator.setDuration(600);
        hammerAnimator.setRepeatCount(ValueAnimator.INFINITE);
        hammerAnimator.setRepeatMode(ValueAnimator.REVERSE);
        hammerAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        hammerAnimator.addUpdateListener(anim -> {
            hammerAngle = (float) anim.getAnimatedValue();
            // On the way back up from 10° the angle crosses 5° again; struck is still true then,
            // which stops that crossing from counting as a second hit.
            if (hammerAngle >= STRIKE_THRESHOLD && !struck) {
                struck = true;
                sparkAlpha = 1f;
                if (strikeListener != null) {
                    strikeListener.onStrike();
                }
            }
            // 锤子抬起后允许下一次锤击
            if (hammerAngle <= -45f) {
                // Re-arming only near the top means the hammer must rise most of the way back
                // toward -60° before another hit can fire.
                struck = false;
            }
            // 火花衰减
            if (sparkAlpha > 0) {
                // The fade is a fixed 0.06 per animation frame, not per millisecond, so a spark
                // starting at 1 reaches 0 after 17 updates and lasts longer at lower frame rates;
                // the clamp keeps the alpha from going negative.
                sparkAlpha -= 0.06f;
                if (sparkAlpha < 0) sparkAlpha = 0;
            }
            // Each animation frame triggers a redraw; onDraw reads hammerAngle and sparkAlpha as
            // set just above.
            invalidate();
        });
    }

    // ==================== 控制 ====================

    public void startForging() {
        // The guard keeps repeated calls from restarting a swing that is already in progress.
        if (!hammerAnimator.isRunning()) {
            hammerAnimator.start();
        }
    }

    public void stopForging() {
        // Cancelling leaves hammerAngle and sparkAlpha at their current values. A later start
        // begins again from ANGLE_UP, which is below -45°, so the latch re-arms on the first
        // frame.
        hammerAnimator.cancel();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the endlessly repeating animator from invalidating a view that is no longer
        // attached.
        hammerAnimator.cancel();
    }

    // ==================== 绘制 ====================

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        float w = getWidth();
        float h = getHeight();
        // Nothing is drawn until the view has a size.
        if (w == 0 || h == 0) return;

        // 背景
        c.drawColor(COLOR_BG);

        float cx = w / 2f;
        // Every part stands on this line at 72% of the height; for example, a height of 600 gives
        // a ground line at 432.
        float groundY = h * 0.72f;

        // 绘制地面
        drawGround(c, w, groundY, h);

        // 绘制铁砧
        drawAnvil(c, cx, groundY, Math.min(w, h) / 20f);

        // 绘制人物
        drawPerson(c, cx, groundY, Math.min(w, h) / 20f);

        // 绘制火花
        drawSparks(c, cx, groundY, Math.min(w, h) / 20f);
    }

    // ==================== 地面 + 网格 ====================

    private void drawGround(Canvas c, float w, float groundY, float h) {
        // 地面块
        groundPaint.setColor(COLOR_GROUND);
        // The ground fills everything from the ground line to the bottom edge.
        c.drawRect(0, groundY, w, h, groundPaint);

        // 网格
        Paint gridPaint = new Paint();
        gridPaint.setColor(COLOR_GRID);
        gridPaint.setStrokeWidth(1);
        float gridSize = 20f;
        // The grid uses pixels, not units. The first line is 20 px below the ground and the rest
        // follow every 15 px (0.75 × 20); for h = 600 that gives lines at 452, 467, … 587.
        for (float y = groundY + gridSize; y < getHeight(); y += gridSize * 0.75f) {
            c.drawLine(0, y, w, y, gridPaint);
        }
    }

    // ==================== 铁砧 ====================

    private void drawAnvil(Canvas c, float cx, float groundY, float u) {
        float baseH = u * 2.2f;
        float hornH = u * 1.2f;
        float bodyW = u * 5.0f;
        float baseW = u * 3.0f;
        float hornW = u * 1.4f;

        float bodyLeft = cx - bodyW / 2f;
        // The body's top sits baseH + hornH (3.4u) above the ground and the body is baseH tall, so
        // its bottom meets the top of the base block at groundY - hornH.
        float bodyTop = groundY - baseH - hornH;
        float bodyRight = cx + bodyW / 2f;

        // 底座
        Paint basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        basePaint.setColor(0xFF3D3D3D);
        float baseLeft = cx - baseW / 2f;
        // The base block uses hornH (1.2u) as its height and baseW (3u) as its width.
        c.drawRect(baseLeft, groundY - hornH, baseLeft + baseW, groundY, basePaint);

        // 铁砧主体
        anvilPaint.setColor(0xFF5A5A5A);
        RectF rect = new RectF(bodyLeft, bodyTop, bodyRight, bodyTop + baseH);
        c.drawRoundRect(rect, u * 0.3f, u * 0.3f, anvilPaint);

        // 高光
        Paint hlPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hlPaint.setColor(0xFF6E6E6E);
        RectF hlRect = new RectF(bodyLeft + u * 0.3f, bodyTop + u * 0.2f,
                bodyRight - u * 0.3f, bodyTop + u * 0.6f);
        c.drawRoundRect(hlRect, u * 0.2f, u * 0.2f, hlPaint);

        // 铁砧顶块 (顶部突出)
        Paint hornPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hornPaint.setColor(COLOR_ANVIL_HORN);
        float hornLeft = cx - hornW / 2f;
        // The horn top lies 0.4u above the body top; since the horn is 0.5u tall, it overlaps the
        // body by 0.1u.
        float hornTop = bodyTop - u * 0.5f + u * 0.1f;
        c.drawRoundRect(new RectF(hornLeft, hornTop, hornLeft + hornW, hornTop + u * 0.5f),
                u * 0.1f, u * 0.1f, hornPaint);

        // 橙色发光效果
        Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        glowPaint.setColor(0x40FF9500);
        // This translucent rectangle extends 0.2u beyond each side of the horn and 0.1u above and
        // below it.
        c.drawRoundRect(new RectF(hornLeft - u * 0.2f, hornTop - u * 0.1f,
                hornLeft + hornW + u * 0.2f, hornTop + u * 0.6f),
                u * 0.2f, u * 0.2f, glowPaint);
    }

    // ==================== 人物 ====================

    private void drawPerson(Canvas c, float cx, float groundY, float u) {
        float personH = u * 2.2f;
        float personW = u * 1.2f;

        // 人物位置 (铁砧右侧)
        float personX = cx + u * 3.5f;

        // === 腿 ===
        float legW = u * 0.6f;
        float legH = u * 3.0f;
        Paint legPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        legPaint.setColor(0xFF3E5C76);
        legPaint.setStrokeWidth(legW);
        legPaint.setStrokeCap(Paint.Cap.ROUND);

        // 腿 (两条腿)
        float legTopY = groundY - legH;
        // The legs slant inward, from feet 0.4u off centre to hips 0.2u off centre.
        c.drawLine(personX - u * 0.4f, groundY, personX - u * 0.2f, legTopY, legPaint);
        c.drawLine(personX + u * 0.4f, groundY, personX + u * 0.2f, legTopY, legPaint);

        // === 躯干 ===
        float bodyH = u * 3.0f;
        float bodyW = u * 1.6f;
        // The legs (3u), the torso (3u) and the head (radius u, centred u above the torso) stack
        // to 8u from ground to crown; at u = 20 that is 160 px.
        float bodyTop = legTopY - bodyH;
        Paint bPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bPaint.setColor(0xFF8B4513);
        RectF bodyRect = new RectF(personX - bodyW / 2f, bodyTop,
                personX + bodyW / 2f, legTopY);
        c.drawRoundRect(bodyRect, u * 0.3f, u * 0.3f, bPaint);

        // 腰带
        Paint beltPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        beltPaint.setColor(0xFF654321);
        // The belt runs from 40% of the way down the torso to the hips and is 2 × legW (1.2u)
        // wide.
        c.drawRect(personX - legW, bodyTop + bodyH * 0.4f,
                personX + legW, legTopY, beltPaint);

        // === 头 ===
        float headR = u * 1.0f;
        float headY = bodyTop - headR;
        bodyPaint.setColor(COLOR_SKIN);
        c.drawCircle(personX, headY, headR, bodyPaint);

        // 脸 (简单五官)
        Paint facePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        facePaint.setColor(0xFF1A1A1A);
        // 眼睛
        c.drawCircle(personX - headR * 0.35f, headY - headR * 0.1f, headR * 0.12f, facePaint);

        // === 手臂 (随锤子摆动) ===
        float armW = u * 0.5f;
        float armL = u * 3.2f;

        // 绘制摆动手臂
        c.save();
        // 以肩膀为旋转中心
        float shoulderX = personX - bodyW / 2f;
        // The shoulder pivot is the torso's left edge, 0.5u below its top. Everything from here to
        // restore turns as one piece about this point.
        float shoulderY = bodyTop + u * 0.5f;
        // The arm is drawn pointing straight down and then rotated. Positive Canvas.rotate degrees
        // turn clockwise on screen, so -60° swings it up and to the right, 30° below horizontal,
        // while 10° tilts it slightly left toward the anvil.
        c.rotate(hammerAngle, shoulderX, shoulderY);

        // 手臂
        Paint armPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        armPaint.setColor(COLOR_SKIN);
        armPaint.setStrokeWidth(armW);
        armPaint.setStrokeCap(Paint.Cap.ROUND);
        c.drawLine(shoulderX, shoulderY, shoulderX, shoulderY + armL, armPaint);

        // 锤子
        hammerPaint.setColor(COLOR_HAMMER);
        float hammerX = shoulderX;
        float hammerY = shoulderY + armL;
        // Measured from the shoulder, the hand is at 3.2u, the handle ends at 5u and the head
        // spans 5u to 5.8u.
        float hammerL = u * 1.8f;
        c.drawLine(hammerX, hammerY, hammerX, hammerY + hammerL, hammerPaint);

        // 锤头
        Paint hammerHeadPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hammerHeadPaint.setColor(0xFF696969);
        // The head width reuses personW (1.2u) and is centred on the handle.
        float hhW = personW;
        float hhH = u * 0.8f;
        float hhX = hammerX - hhW / 2f;
        float hhY = hammerY + hammerL;
        RectF hammerHead = new RectF(hhX, hhY, hhX + hhW, hhY + hhH);
        c.drawRoundRect(hammerHead, u * 0.15f, u * 0.15f, hammerHeadPaint);
        // 锤头高光
        Paint hhlPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hhlPaint.setColor(0xFF888888);
        c.drawRoundRect(new RectF(hhX + u * 0.1f, hhY + u * 0.1f,
                hhX + hhW - u * 0.1f, hhY + hhH * 0.4f),
                u * 0.1f, u * 0.1f, hhlPaint);
        // This restore matches the save above, so the second arm is drawn without the rotation.
        c.restore();

        // 另一条手臂 (不旋转, 放在另一侧)
        Paint arm2Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arm2Paint.setColor(COLOR_SKIN);
        arm2Paint.setStrokeWidth(armW);
        arm2Paint.setStrokeCap(Paint.Cap.ROUND);
        // The second arm is fixed: it runs from the torso's right edge down 2.2u (personH) and out
        // 0.8u to the right.
        c.drawLine(personX + bodyW / 2f, shoulderY,
                personX + bodyW / 2f + u * 0.8f, shoulderY + personH, arm2Paint);
    }

    // ==================== 火花 ====================

    private void drawSparks(Canvas c, float cx, float groundY, float u) {
        // Once the fade has finished, nothing is drawn.
        if (sparkAlpha <= 0) return;

        float sparkX = cx;
        // The spark origin repeats drawAnvil's baseH + hornH + 0.3u, which places it between the
        // horn top (bodyTop - 0.4u) and the body top, so it must change along with the anvil
        // sizes.
        float sparkY = groundY - u * 2.2f - u * 1.2f - u * 0.3f;

        sparkPaint.setColor(COLOR_SPARK);
        int a = (int) (sparkAlpha * 255);
        sparkPaint.setAlpha(a);

        // 多方向火花
        float[][] dirs = {
                {-u * 0.8f, -u * 1.2f},
                {u * 0.5f, -u * 1.5f},
                {-u * 1.2f, -u * 0.6f},
                {u * 1.0f, -u * 0.9f},
                {-u * 0.3f, -u * 1.8f},
                {u * 1.3f, -u * 0.4f},
                {-u * 1.5f, -u * 1.0f},
                {u * 0.2f, -u * 1.0f},
        };

        for (float[] dir : dirs) {
            // The spread factor 1.3 - 0.3·alpha grows from 1.0 to 1.3 as the spark fades, while
            // the radius 0.1u·alpha shrinks to 0. For example, at u = 20 the first dot sits at
            // (-16, -24) with radius 2 when alpha = 1, and at (-18.9, -28.3) with radius 0.8 when
            // alpha = 0.4.
            float dx = dir[0] * (1.3f - sparkAlpha * 0.3f);
            float dy = dir[1] * (1.3f - sparkAlpha * 0.3f);
            float r = u * 0.1f * sparkAlpha;
            c.drawCircle(sparkX + dx, sparkY + dy, r, sparkPaint);
        }

        // 核心高亮 (前 4 个方向)
        sparkPaint.setColor(0xFFFFDD44);
        sparkPaint.setAlpha((int) (sparkAlpha * 200));
        for (int i = 0; i < 4; i++) {
            float[] dir = dirs[i];
            // The core dots reuse the first four directions with a factor of 0.7·(1.5 - alpha),
            // moving from 0.35 at alpha 1 to 1.05 at alpha 0. Their alpha is capped at 200 instead
            // of 255.
            float dx = dir[0] * 0.7f * (1.5f - sparkAlpha);
            float dy = dir[1] * 0.7f * (1.5f - sparkAlpha);
            float r = u * 0.06f * sparkAlpha;
            c.drawCircle(sparkX + dx, sparkY + dy, r, sparkPaint);
        }
    }
}
