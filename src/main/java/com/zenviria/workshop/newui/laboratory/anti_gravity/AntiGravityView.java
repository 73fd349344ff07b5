/*
 * Runs and draws a touch-driven particle sandbox inside one custom view. Each frame, onDraw
 * measures the elapsed time, calls updatePhysics to move particles, meteors, sparks and
 * shockwaves, draws the result, and posts the next frame while running is true. Touch events set
 * touchPoint, secondTouch, fieldMode and isFieldActive, and updatePhysics reads these to apply
 * repel, attract, push-out or swirl forces; a double tap fires a shockwave. Score, combo, HP and
 * burst energy all live in this view and are reported through the listener interfaces on scoring,
 * hits and resets. setGameMode clears everything through resetAll before spawning mode-specific
 * rings and meteors, and after release neither resumeSimulation nor onDraw does anything.
 */
package com.zenviria.workshop.newui.laboratory.anti_gravity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 反引力万物场画布：物理沙盒、生存与爆发模式。
 * 包含冲击波/粒子拖尾/星座连线等效果。
 */
public class AntiGravityView extends View {

    // =========================================================
    // 默认物理参数
    // =========================================================
    private float gravityG = 0.5f;
    /**
     * Fraction of velocity removed once per frame, not scaled by dt: 0.02 keeps 98% of the speed
     * each frame.
     */
    private float airDrag = 0.02f;
    /**
     * Share of speed kept when a particle is turned back from a wall, so 0.7 turns 100 px/s into
     * 70 px/s.
     */
    private float elasticity = 0.7f;
    /**
     * Scales only the mode 1 repel force in updatePhysics; the other field modes ignore it.
     */
    private float antiGravityStrength = 0.5f;
    /**
     * Target particle count. syncParticleCount restores it after every physics step, on resetAll
     * and on setMaxParticles.
     */
    private int maxParticles = 40;
    /**
     * Tilt inputs clamped to [-1, 1] by setAccelerometer. The physics adds 1 to accelY, so a level
     * device still gets full downward gravity.
     */
    private float accelX = 0f, accelY = 0f;
    /**
     * Phase in radians for the sine pulses of the core and the field indicator; it grows by 2 per
     * second of simulated time.
     */
    private float corePulse = 0f;
    /**
     * Angle in degrees of the dot orbiting the core; at 30 degrees per second one turn takes 12
     * seconds.
     */
    private float coreAngle = 0f;

    // =========================================================
    // 游戏模式
    // =========================================================
    public static final int GAME_MODE_SANDBOX = 0;
    public static final int GAME_MODE_SURVIVAL = 1;
    public static final int GAME_MODE_BURST = 2;
    private int gameMode = GAME_MODE_SANDBOX;
    /**
     * Lowered by 15 per meteor hit in survival mode, floored at 0, and set back to 100 by resetAll
     * and setGameMode.
     */
    private int playerHp = 100;
    /**
     * Grows by 2 per core contact in burst mode and is capped at 100; reaching 100 fires
     * triggerSupernovaBurst, which sets it back to 0.
     */
    private int burstEnergy = 0;
    private OnGameStateListener gameStateListener;

    // =========================================================
    // 数据层
    // =========================================================
    private final List<AntiGravityParticle> particles = new ArrayList<>();
    private final List<TargetRing> targetRings = new ArrayList<>();
    private final List<DarkMatterMeteor> meteors = new ArrayList<>();
    private final List<SparkEffect> sparkEffects = new ArrayList<>();
    private final List<ShockwaveEffect> shockwaves = new ArrayList<>();
    private final Random rng = new Random();

    /**
     * Centre of the core that bounces particles away. Each size change puts it at the view centre,
     * and only survival mode moves it by tilt.
     */
    private float coreX, coreY;
    /**
     * Force applied around touchPoint: 0 none, 1 repel, 2 attract, 3 push out, 4 swirl, the same
     * values as the MODE_ constants.
     */
    private int fieldMode = 0;
    /** Mode of the last two-finger press; the next one goes on from it. */
    private int lastForceMode = 4;
    /**
     * True from a down event until up or cancel; updatePhysics applies field forces only while it
     * is set.
     */
    private boolean isFieldActive = false;
    /**
     * Position of pointer index 0, replaced with a new PointF on every down and move event and
     * cleared on up, cancel and reset.
     */
    private PointF touchPoint = null;
    /**
     * Position of pointer index 1 while two or more pointers are down; it only adds force when
     * isVip is set and fieldMode is 2 or more.
     */
    private PointF secondTouch = null;

    // =========================================================
    // 游戏状态
    // =========================================================
    private int score = 0;
    /**
     * Counts ring hits and bursts scored close together; updatePhysics sets it to 0 once more than
     * 2000 ms pass after lastComboTime.
     */
    private int combo = 0;
    /**
     * Wall-clock millis of the last scoring event, read by the combo timeout and the on-screen
     * combo flash.
     */
    private long lastComboTime = 0;

    // =========================================================
    // 皮肤 & VIP
    // =========================================================
    private int currentSkin = 0;
    /**
     * Gates the two-finger force modes; without it every press uses mode 1.
     */
    private boolean isVip = false;

    // =========================================================
    // 回调接口
    // =========================================================
    public interface OnScoreListener {
        void onScoreChanged(int score, int combo);
    }

    public interface OnFieldStateListener {
        void onFieldChanged(boolean active, int mode);
    }

    public interface OnGameStateListener {
        void onGameStateChanged(int gameMode, int hp, int burstEnergy);
        void onGameOver(int finalScore);
    }

    private OnScoreListener scoreListener;
    private OnFieldStateListener fieldStateListener;

    // =========================================================
    // 画笔池
    // =========================================================
    private final Paint corePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint coreGlowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint particlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trailPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringGlowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fieldIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scorePopupPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint meteorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint shockwavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();

    /**
     * Cached core glow shader. drawCore rebuilds it only when it is null or the core has moved
     * more than 1 px from lastCoreGradX/Y.
     */
    private RadialGradient coreGradient;
    private float lastCoreGradX = -1, lastCoreGradY = -1;

    private GestureDetector gestureDetector;
    /**
     * Drives the frame loop: onDraw only steps physics and posts the next frame while this is
     * true.
     */
    private boolean running = false;
    /**
     * Once set by release it stays set, so resumeSimulation refuses to start and onDraw returns
     * before drawing.
     */
    private boolean released = false;
    /**
     * Time of the previous physics step, used by computeDeltaTime and reset on resume so a pause
     * does not count as elapsed time.
     */
    private long lastFrameNanos;

    public AntiGravityView(Context context) {
        super(context);
        init(context);
    }

    public AntiGravityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AntiGravityView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Sets up the fixed paint styles once. The draw methods later change colours, alpha and sizes
     * per frame, and some of them put their shared paints back to these defaults afterwards.
     */
    private void init(Context context) {
        corePaint.setStyle(Paint.Style.FILL);
        coreGlowPaint.setStyle(Paint.Style.FILL);
        particlePaint.setStyle(Paint.Style.FILL);
        trailPaint.setStyle(Paint.Style.FILL);
        trailPaint.setAlpha(80);

        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3f);
        ringGlowPaint.setStyle(Paint.Style.STROKE);
        ringGlowPaint.setStrokeWidth(8f);
        ringGlowPaint.setAlpha(40);

        fieldIndicatorPaint.setStyle(Paint.Style.STROKE);
        fieldIndicatorPaint.setStrokeWidth(2f);
        // Dashes of 15 px drawn and 10 px skipped give the touch indicator circle its broken
        // outline.
        fieldIndicatorPaint.setPathEffect(new DashPathEffect(new float[]{15f, 10f}, 0f));

        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1f);
        gridPaint.setColor(Color.parseColor("#10FFFFFF"));

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1.2f);
        meteorPaint.setStyle(Paint.Style.FILL);
        meteorPaint.setColor(Color.parseColor("#E91E63"));

        shockwavePaint.setStyle(Paint.Style.STROKE);
        shockwavePaint.setStrokeWidth(4f);

        textPaint.setTextSize(36f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.parseColor("#80FFFFFF"));

        scorePopupPaint.setTextSize(28f);
        scorePopupPaint.setTextAlign(Paint.Align.CENTER);
        scorePopupPaint.setColor(Color.parseColor("#FFD700"));
        scorePopupPaint.setFakeBoldText(true);
        scorePopupPaint.setShadowLayer(4f, 0, 0, Color.parseColor("#AA000000"));

        // The detector sees every touch event before the field logic does, so a double tap fires a
        // shockwave and the field still reacts to the same presses.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                triggerShockwave(e.getX(), e.getY());
                return true;
            }
        });

        lastFrameNanos = System.nanoTime();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A released view is not restarted when it is attached to a window again.
        if (!released) {
            resumeSimulation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop before detaching, so onDraw neither steps physics nor posts further
        // frames for a view that is off screen.
        pauseSimulation();
        super.onDetachedFromWindow();
    }

    public void pauseSimulation() {
        running = false;
    }

    /**
     * Returns early if the view is released or already running. Resetting lastFrameNanos keeps the
     * paused interval out of the first dt, and the posted invalidate starts the onDraw loop again.
     */
    public void resumeSimulation() {
        if (released || running) return;
        running = true;
        lastFrameNanos = System.nanoTime();
        postInvalidateOnAnimation();
    }

    /**
     * Ends the view for good: clears all simulation lists, drops the listeners and the cached
     * shader, and leaves released set so no later call restarts the loop.
     */
    public void release() {
        released = true;
        running = false;
        particles.clear();
        targetRings.clear();
        meteors.clear();
        sparkEffects.clear();
        shockwaves.clear();
        scoreListener = null;
        fieldStateListener = null;
        gameStateListener = null;
        touchPoint = null;
        secondTouch = null;
        coreGradient = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The core is recentred on every size change, so any survival-mode offset is lost on
        // rotation or resize.
        coreX = w / 2f;
        coreY = h / 2f;
        // The glow shader holds absolute coordinates, so clearing it makes drawCore build a new
        // one at the new centre.
        coreGradient = null;
    }

    // =========================================================
    // 公开 API
    // =========================================================
    public void setVip(boolean vip) { this.isVip = vip; }

    /**
     * Existing particles keep their position and motion; only the skin and colours change. The
     * colours are copied from a throwaway AntiGravityParticle built with the new skin.
     */
    public void setSkin(int skin) {
        this.currentSkin = skin;
        for (AntiGravityParticle p : particles) {
            p.skin = skin;
            AntiGravityParticle ref = new AntiGravityParticle(0, 0, skin);
            p.color = ref.color;
            p.glowColor = ref.glowColor;
        }
    }

    public int getSkin() { return currentSkin; }
    public int getScore() { return score; }

    /**
     * resetAll runs first, so every mode switch clears the score, particles, rings and meteors.
     * Survival then adds 3 meteors and 4 rings, burst adds 6 rings, and sandbox adds nothing.
     */
    public void setGameMode(int mode) {
        this.gameMode = mode;
        resetAll();
        if (mode == GAME_MODE_SURVIVAL) {
            playerHp = 100;
            spawnMeteors(3);
            spawnTargetRings(4);
        } else if (mode == GAME_MODE_BURST) {
            burstEnergy = 0;
            spawnTargetRings(6);
        }
        if (gameStateListener != null) {
            gameStateListener.onGameStateChanged(gameMode, playerHp, burstEnergy);
        }
    }

    public int getGameMode() { return gameMode; }

    public void setAntiGravityStrength(float strength) {
        this.antiGravityStrength = strength;
    }

    public void setGravityG(float g) {
        this.gravityG = g;
    }

    public void setAirDrag(float drag) {
        this.airDrag = drag;
    }

    public void setElasticity(float e) {
        this.elasticity = e;
    }

    public void setMaxParticles(int max) {
        this.maxParticles = max;
        syncParticleCount();
    }

    /**
     * Clamps each axis to [-1, 1]; for example an ax of 1.7 is stored as 1.
     */
    public void setAccelerometer(float ax, float ay) {
        this.accelX = Math.max(-1f, Math.min(1f, ax));
        this.accelY = Math.max(-1f, Math.min(1f, ay));
    }

    /**
     * Gives every particle within 350 px of (x, y) an outward velocity kick that is strongest near
     * the centre, then adds the expanding ring and sparks.
     */
    public void triggerShockwave(float x, float y) {
        shockwaves.add(new ShockwaveEffect(x, y));
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        for (AntiGravityParticle p : particles) {
            float dx = p.x - x, dy = p.y - y;
            // Adding 1 keeps the direction division defined when a particle sits exactly on the
            // tap point.
            float dist = (float) Math.sqrt(dx * dx + dy * dy) + 1f;
            if (dist < 350f) {
                // The kick is linear in distance: at a dist of 100 it is (350 - 100) * 3.5 = 875
                // px/s, which the next physics step caps at 700.
                float force = (350f - dist) * 3.5f;
                p.vx += (dx / dist) * force;
                p.vy += (dy / dist) * force;
            }
        }
        addSpark(x, y, Color.parseColor("#00E5FF"));
    }

    public void spawnTargetRings(int count) {
        // Falls back to 800 by 1200 before the view has been laid out, so rings can be spawned
        // before the first layout.
        float w = getWidth() > 0 ? getWidth() : 800f;
        float h = getHeight() > 0 ? getHeight() : 1200f;
        for (int i = 0; i < count; i++) {
            // Centres land in x from 60 to w - 60 and y from 120 to h - 140, and radii range from
            // 25 to 60 px.
            float rx = 60f + rng.nextFloat() * (w - 120f);
            float ry = 120f + rng.nextFloat() * (h - 260f);
            float ringRadius = 25f + rng.nextFloat() * 35f;
            targetRings.add(new TargetRing(rx, ry, ringRadius));
        }
    }

    private void spawnMeteors(int count) {
        float w = getWidth() > 0 ? getWidth() : 800f;
        float h = getHeight() > 0 ? getHeight() : 1200f;
        for (int i = 0; i < count; i++) {
            float mx = 50f + rng.nextFloat() * (w - 100f);
            float my = 100f + rng.nextFloat() * (h - 240f);
            // Each velocity component falls in [-80, 80) px/s, and the meteor radius ranges from
            // 20 to 35 px.
            float mvx = (rng.nextFloat() - 0.5f) * 160f;
            float mvy = (rng.nextFloat() - 0.5f) * 160f;
            meteors.add(new DarkMatterMeteor(mx, my, mvx, mvy, 20f + rng.nextFloat() * 15f));
        }
    }

    /**
     * Puts the field, score, combo, HP, burst energy and all lists back to their start state,
     * refills the particles, and tells both listeners the zeroed values.
     */
    public void resetAll() {
        fieldMode = 0;
        isFieldActive = false;
        touchPoint = null;
        secondTouch = null;
        score = 0;
        combo = 0;
        playerHp = 100;
        burstEnergy = 0;
        particles.clear();
        targetRings.clear();
        meteors.clear();
        sparkEffects.clear();
        shockwaves.clear();
        // Refills to maxParticles at once, so the view is never left empty between a reset and the
        // next frame.
        syncParticleCount();
        if (scoreListener != null) scoreListener.onScoreChanged(0, 0);
        if (gameStateListener != null) gameStateListener.onGameStateChanged(gameMode, playerHp, burstEnergy);
    }

    public void setOnScoreListener(OnScoreListener listener) {
        this.scoreListener = listener;
    }

    public void setOnFieldStateListener(OnFieldStateListener listener) {
        this.fieldStateListener = listener;
    }

    public void setOnGameStateListener(OnGameStateListener listener) {
        this.gameStateListener = listener;
    }

    // =========================================================
    // 触摸事件
    // =========================================================
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches the gesture detector first, whatever the switch below does with it.
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        int pointerCount = event.getPointerCount();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            // A second finger also lands here, so each extra pointer down with isVip set advances
            // the force mode again through cycleForceMode.
            case MotionEvent.ACTION_POINTER_DOWN:
                touchPoint = new PointF(event.getX(0), event.getY(0));
                // Two pointers with VIP pick a force mode. Otherwise the press is plain repel,
                // including a non-VIP second finger, which switches the field to mode 1.
                if (pointerCount >= 2 && isVip) {
                    secondTouch = new PointF(event.getX(1), event.getY(1));
                    cycleForceMode();
                } else {
                    fieldMode = 1;
                }
                isFieldActive = true;
                notifyFieldState();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Only the first two pointers are tracked. When the move has one pointer left,
                // secondTouch is cleared, so the second-touch force stops.
                touchPoint = new PointF(event.getX(0), event.getY(0));
                if (pointerCount >= 2) {
                    secondTouch = new PointF(event.getX(1), event.getY(1));
                } else {
                    secondTouch = null;
                }
                return true;
            // Any full release or cancel turns the field off and tells the listener, whatever mode
            // was active.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                fieldMode = 0;
                isFieldActive = false;
                touchPoint = null;
                secondTouch = null;
                notifyFieldState();
                return true;
        }
        // Actions not handled above, such as a single pointer lifting while others stay down, go
        // to the default View handling.
        return super.onTouchEvent(event);
    }

    /**
     * Steps through the two-finger modes 2 to 3 to 4 and back to 2. A press made from mode 0 or 1
     * first restores lastForceMode, so with the initial value 4 the first two-finger press gives
     * mode 2, and the next one gives 3.
     */
    private void cycleForceMode() {
        if (fieldMode == 0 || fieldMode == 1) fieldMode = lastForceMode;
        if (fieldMode == 2) fieldMode = 3;
        else if (fieldMode == 3) fieldMode = 4;
        else fieldMode = 2;
        lastForceMode = fieldMode;
    }

    private void notifyFieldState() {
        if (fieldStateListener != null) {
            fieldStateListener.onFieldChanged(isFieldActive, fieldMode);
        }
    }

    // =========================================================
    // 物理引擎
    // =========================================================
    private void updatePhysics(float dt) {
        // Advances the whole simulation by dt seconds in a fixed order: core drift, shockwaves,
        // meteors, particles with forces, walls, core contact and ring hits, then rings, sparks,
        // the core animation, the particle refill and the combo timeout. Lists that lose entries
        // are walked backwards so removal by index skips nothing.
        float w = getWidth(), h = getHeight();

        // 生存模式下核心跟随加速度计移动
        if (gameMode == GAME_MODE_SURVIVAL) {
            // At full tilt and a dt of 0.016 the core moves 300 * 0.016 = 4.8 px in that frame.
            coreX += accelX * 300f * dt;
            coreY += accelY * 300f * dt;
            // The clamp keeps the core 40 px from the sides, 100 px from the top and 180 px from
            // the bottom.
            coreX = Math.max(40f, Math.min(w - 40f, coreX));
            coreY = Math.max(100f, Math.min(h - 180f, coreY));
        }

        // 冲击波扩散
        for (int i = shockwaves.size() - 1; i >= 0; i--) {
            ShockwaveEffect sw = shockwaves.get(i);
            // The ring grows 500 px/s while life drops 2.5 per second, so each shockwave lasts 0.4
            // s and ends about 220 px wide.
            sw.radius += 500f * dt;
            sw.life -= dt * 2.5f;
            if (sw.life <= 0) {
                shockwaves.remove(i);
            }
        }

        // 流星物理
        if (gameMode == GAME_MODE_SURVIVAL) {
            for (DarkMatterMeteor m : meteors) {
                m.x += m.vx * dt;
                m.y += m.vy * dt;
                // A meteor past an edge has its velocity reversed but is not moved back inside.
                if (m.x < m.radius || m.x > w - m.radius) m.vx = -m.vx;
                if (m.y < m.radius || m.y > h - m.radius) m.vy = -m.vy;

                float dx = m.x - coreX, dy = m.y - coreY;
                float dist = (float) Math.sqrt(dx * dx + dy * dy);
                // Contact means the centres are closer than the meteor radius plus 28 px, the same
                // 28 px margin used for particles.
                if (dist < m.radius + 28f) {
                    // Each hit costs 15 HP, floored at 0, and the meteor's velocity is reversed.
                    // The meteor is placed on the contact distance so it does not hit again at once.
                    if (dist > 0) {
                        m.x = coreX + dx / dist * (m.radius + 28f);
                        m.y = coreY + dy / dist * (m.radius + 28f);
                    }
                    playerHp = Math.max(0, playerHp - 15);
                    performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                    addSpark(coreX, coreY, Color.RED);
                    m.vx = -m.vx;
                    m.vy = -m.vy;
                    if (gameStateListener != null) {
                        gameStateListener.onGameStateChanged(gameMode, playerHp, burstEnergy);
                        // Game over is reported after any hit that leaves HP at 0, not only the
                        // hit that first reaches it; 100 HP falls to 0 on the seventh hit.
                        if (playerHp <= 0) {
                            gameStateListener.onGameOver(score);
                        }
                    }
                }
            }
        }

        for (int i = particles.size() - 1; i >= 0; i--) {
            AntiGravityParticle p = particles.get(i);
            // Gravity scales with mass, tilt and gravityG. With gravityG 0.5, mass 1 and a level
            // device, ax is 0 and ay is 1 * 0.5 * 300 = 150 px/s².
            float ax = accelX * gravityG * 200f * p.mass;
            float ay = (accelY + 1f) * gravityG * 300f * p.mass;

            if (isFieldActive && touchPoint != null) {
                float dx = p.x - touchPoint.x, dy = p.y - touchPoint.y;
                // The extra 1 px keeps dist above zero for the unit-vector divisions below.
                float dist = (float) Math.sqrt(dx * dx + dy * dy) + 1f;

                switch (fieldMode) {
                    case 1:
                        // Repel falls off slowly with distance: with strength 0.5, mass 1 and dist
                        // 200 it is 300 / (1 + 1) = 150 px/s², pointing away from the finger.
                        float repel = antiGravityStrength * 600f * p.mass / (dist * 0.005f + 1f);
                        p.vx += (dx / dist) * repel * dt;
                        p.vy += (dy / dist) * repel * dt;
                        // Repel also cuts that particle's gravity to 30%, for example from 150 to
                        // 45 px/s².
                        ay *= 0.3f;
                        break;
                    case 2:
                        // Attraction pulls along the direction to the finger; at dist 0 it is mass
                        // * 800, and at dist 1000 it falls to a quarter of that.
                        float suck = p.mass * 800f / (dist * 0.003f + 1f);
                        p.vx -= (dx / dist) * suck * dt;
                        p.vy -= (dy / dist) * suck * dt;
                        break;
                    case 3:
                        // Mode 3 uses the same outward direction as repel but ignores
                        // antiGravityStrength and leaves gravity at full strength.
                        float white = p.mass * 700f / (dist * 0.004f + 1f);
                        p.vx += (dx / dist) * white * dt;
                        p.vy += (dy / dist) * white * dt;
                        break;
                    case 4:
                        // The swirl adds a push along the perpendicular (-dy, dx), which circles
                        // the finger, and a weaker pull inward, so particles spiral in.
                        float inward = p.mass * 400f / (dist * 0.005f + 1f);
                        float tangential = p.mass * 500f / (dist * 0.004f + 1f);
                        p.vx += (-(dy / dist) * tangential - (dx / dist) * inward) * dt;
                        p.vy += ((dx / dist) * tangential - (dy / dist) * inward) * dt;
                        break;
                }
            }

            // The second finger pulls toward itself in mode 2 and pushes away in modes 3 and 4,
            // using one falloff for all three modes.
            if (isFieldActive && secondTouch != null && isVip && fieldMode >= 2) {
                float dx2 = p.x - secondTouch.x, dy2 = p.y - secondTouch.y;
                float dist2 = (float) Math.sqrt(dx2 * dx2 + dy2 * dy2) + 1f;
                float pull = p.mass * 600f / (dist2 * 0.004f + 1f);
                if (fieldMode == 2) {
                    p.vx -= (dx2 / dist2) * pull * dt;
                    p.vy -= (dy2 / dist2) * pull * dt;
                } else {
                    p.vx += (dx2 / dist2) * pull * dt;
                    p.vy += (dy2 / dist2) * pull * dt;
                }
            }

            p.vx += ax * dt;
            p.vy += ay * dt;
            // Drag runs after the forces and before the speed cap, once per frame, so its effect
            // over time depends on the frame rate.
            p.vx *= (1f - airDrag);
            p.vy *= (1f - airDrag);

            // The cap keeps direction and scales speed down to 700: a velocity of (600, 800) has
            // speed 1000 and becomes (420, 560).
            float speed = (float) Math.sqrt(p.vx * p.vx + p.vy * p.vy);
            float maxSpeed = 700f;
            if (speed > maxSpeed) {
                p.vx = (p.vx / speed) * maxSpeed;
                p.vy = (p.vy / speed) * maxSpeed;
            }

            p.x += p.vx * dt;
            p.y += p.vy * dt;
            p.rotation += p.rotationSpeed * dt;

            // Each wall clamps the particle to its radius from the edge and points that velocity
            // component back inward, scaled by elasticity.
            if (p.x < p.radius) { p.x = p.radius; p.vx = Math.abs(p.vx) * elasticity; }
            if (p.x > w - p.radius) { p.x = w - p.radius; p.vx = -Math.abs(p.vx) * elasticity; }
            if (p.y < p.radius) { p.y = p.radius; p.vy = Math.abs(p.vy) * elasticity; }
            if (p.y > h - p.radius) { p.y = h - p.radius; p.vy = -Math.abs(p.vy) * elasticity; }

            p.updateTrail();

            // Removed particles skip the core and ring checks; syncParticleCount at the end of the
            // step adds new ones to restore the count.
            if (p.isDead(dt)) {
                particles.remove(i);
                continue;
            }

            float dxc = p.x - coreX, dyc = p.y - coreY;
            float coreDist = (float) Math.sqrt(dxc * dxc + dyc * dyc);
            // A particle touches the core when its centre is within its own radius plus 28 px of
            // the core centre.
            float absorbRadius = p.radius + 28f;

            if (coreDist < absorbRadius) {
                addSpark(p.x, p.y, p.color);

                // The particle is moved to the contact rim and given 200 px/s outward, so it does
                // not count as touching again in the next frame unless forces drive it back. At
                // exactly zero distance there is no direction, so it stays put.
                if (coreDist > 0) {
                    float nx = dxc / coreDist, ny = dyc / coreDist;
                    p.vx += nx * 200f;
                    p.vy += ny * 200f;
                    p.x = coreX + nx * (absorbRadius);
                    p.y = coreY + ny * (absorbRadius);
                }

                if (gameMode == GAME_MODE_BURST) {
                    // Each contact adds 2, so 50 contacts fill the bar. The listener hears each
                    // change before a full bar fires the supernova.
                    burstEnergy = Math.min(100, burstEnergy + 2);
                    if (gameStateListener != null) {
                        gameStateListener.onGameStateChanged(gameMode, playerHp, burstEnergy);
                    }
                    if (burstEnergy >= 100) {
                        triggerSupernovaBurst();
                    }
                }
            }

            // Ring hits are tested after the core bounce, so they use the particle's final
            // position for this step.
            checkRingCollision(p);
        }

        // 目标光环更新
        for (TargetRing ring : targetRings) {
            ring.angle += dt * 40f;
            // The pulse swings between 0.4 and 1.0 times the base radius, and both the ring
            // drawing and the hit test use the scaled radius.
            ring.pulse = (float) (0.7 + 0.3 * Math.sin(ring.angle * 3));
        }

        // 火花更新
        for (int i = sparkEffects.size() - 1; i >= 0; i--) {
            SparkEffect s = sparkEffects.get(i);
            // Each spark keeps drifting at its launch velocity until its life runs out, then it is
            // removed.
            s.life -= dt;
            s.x += s.vx * dt;
            s.y += s.vy * dt;
            if (s.life <= 0) sparkEffects.remove(i);
        }

        corePulse += dt * 2f;
        coreAngle += dt * 30f;

        // Refills any particles removed this step and trims the list if maxParticles was lowered.
        syncParticleCount();

        // The combo resets silently after 2 s without scoring; the score listener hears the zero
        // only on the next score or reset.
        if (combo > 0 && (System.currentTimeMillis() - lastComboTime > 2000)) {
            combo = 0;
        }
    }

    /**
     * Spends a full burst bar: fires a shockwave at the core, adds 200 points and 5 combo, and
     * bursts gold sparks.
     */
    private void triggerSupernovaBurst() {
        burstEnergy = 0;
        triggerShockwave(coreX, coreY);
        score += 200;
        combo += 5;
        lastComboTime = System.currentTimeMillis();
        if (scoreListener != null) scoreListener.onScoreChanged(score, combo);
        // addSpark makes 3 sparks per call, so this loop adds 90 gold sparks on top of the 3 from
        // triggerShockwave.
        for (int i = 0; i < 30; i++) {
            addSpark(coreX, coreY, Color.parseColor("#FFD700"));
        }
    }

    /**
     * Adds 3 sparks at one point, each with a velocity component in [-100, 100) px/s, a life of
     * 0.3 to 0.8 s and a radius of 2 to 6 px.
     */
    private void addSpark(float x, float y, int color) {
        for (int k = 0; k < 3; k++) {
            SparkEffect s = new SparkEffect();
            s.x = x;
            s.y = y;
            s.vx = (rng.nextFloat() - 0.5f) * 200f;
            s.vy = (rng.nextFloat() - 0.5f) * 200f;
            s.color = color;
            s.life = 0.3f + rng.nextFloat() * 0.5f;
            s.radius = 2f + rng.nextFloat() * 4f;
            sparkEffects.add(s);
        }
    }

    /**
     * Scores at most one uncollected ring per particle per call. A collected ring stays in the
     * list but is skipped here and in drawing until the next reset.
     */
    private void checkRingCollision(AntiGravityParticle p) {
        for (TargetRing ring : targetRings) {
            if (ring.collected) continue;
            float dx = p.x - ring.x, dy = p.y - ring.y;
            float dist = (float) Math.sqrt(dx * dx + dy * dy);
            float ringActual = ring.radius * ring.pulse;

            // A hit needs the particle near the ring line, not its centre: with a pulsed radius of
            // 40 and a particle radius of 6, dist must lie between 26 and 54.
            if (Math.abs(dist - ringActual) < p.radius + 8f) {
                ring.collected = true;
                combo++;
                lastComboTime = System.currentTimeMillis();
                // combo is raised before scoring, so the first ring in a chain gives 10 + 5 = 15
                // and the second within 2 s gives 20.
                score += 10 + combo * 5;

                if (scoreListener != null) scoreListener.onScoreChanged(score, combo);

                for (int k = 0; k < 8; k++) {
                    SparkEffect s = new SparkEffect();
                    s.x = ring.x + (rng.nextFloat() - 0.5f) * ringActual;
                    s.y = ring.y + (rng.nextFloat() - 0.5f) * ringActual;
                    s.vx = (rng.nextFloat() - 0.5f) * 220f;
                    s.vy = (rng.nextFloat() - 0.5f) * 220f;
                    s.color = Color.parseColor("#FFD700");
                    s.life = 0.5f + rng.nextFloat() * 0.6f;
                    s.radius = 3f + rng.nextFloat() * 5f;
                    sparkEffects.add(s);
                }
                // Stops after the first ring, so overlapping rings need separate frames or
                // separate particles.
                break;
            }
        }
    }

    /**
     * Adds new particles at random positions 30 px inside the current view bounds until the count
     * reaches maxParticles, and drops extras from the end of the list.
     */
    private void syncParticleCount() {
        while (particles.size() < maxParticles) {
            float px = 30f + rng.nextFloat() * (getWidth() - 60);
            float py = 30f + rng.nextFloat() * (getHeight() - 60);
            AntiGravityParticle np = new AntiGravityParticle(px, py, currentSkin);
            particles.add(np);
        }
        while (particles.size() > maxParticles) {
            particles.remove(particles.size() - 1);
        }
    }

    // =========================================================
    // 渲染
    // =========================================================
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A released view draws nothing at all, not even the background.
        if (released) return;
        float w = getWidth(), h = getHeight();
        canvas.drawColor(0xFF070B14);

        // While paused, draws one static frame of the current state, with no physics step and no
        // next-frame request, so the loop stays stopped.
        if (!running) {
            drawGrid(canvas, w, h);
            drawTargetRings(canvas);
            for (AntiGravityParticle p : particles) drawParticle(canvas, p);
            drawCore(canvas);
            return;
        }

        // dt is measured just before the physics step, so everything drawn after updatePhysics
        // shows the new positions.
        float dt = computeDeltaTime();

        // 网格
        drawGrid(canvas, w, h);

        // 物理更新
        updatePhysics(dt);

        // 星座连线
        drawConstellationLines(canvas);

        // 目标光环
        drawTargetRings(canvas);

        // 流星
        if (gameMode == GAME_MODE_SURVIVAL) drawMeteors(canvas);

        // 冲击波
        for (ShockwaveEffect sw : shockwaves) {
            shockwavePaint.setColor(0xFF00E5FF);
            // Fades the ring from full opacity to clear as life runs from 1 to 0.
            shockwavePaint.setAlpha((int)(sw.life * 255));
            canvas.drawCircle(sw.x, sw.y, sw.radius, shockwavePaint);
        }

        // 粒子拖尾（仅星形粒子）
        for (AntiGravityParticle p : particles) {
            // Trails are drawn only for type 2 particles, under the particle bodies, as segments
            // through the six-slot trail buffer.
            if (p.type == 2 && p.trailCount >= 2) {
                for (int t = 0; t < p.trailCount - 1; t++) {
                    // Walks backwards from the slot before trailHead; the added 6 keeps the
                    // remainder non-negative, so trailHead 0 and t 0 give idx1 5 and idx2 4.
                    int idx1 = (p.trailHead - 1 - t + 6) % 6;
                    int idx2 = (p.trailHead - 2 - t + 6) % 6;
                    float alpha = 1f - (float) t / p.trailCount;
                    trailPaint.setAlpha((int)(alpha * 60));
                    trailPaint.setColor(p.glowColor);
                    canvas.drawLine(
                            p.trailX[idx1], p.trailY[idx1],
                            p.trailX[idx2], p.trailY[idx2], trailPaint);
                }
            }
        }

        // 粒子
        for (AntiGravityParticle p : particles) drawParticle(canvas, p);

        // 火花
        for (SparkEffect s : sparkEffects) {
            // Life is clamped to [0, 1] before scaling the radius, so a spark shrinks to nothing
            // during its last second.
            float a = Math.max(0, Math.min(1f, s.life));
            scorePopupPaint.setAlpha((int)(a * 200));
            scorePopupPaint.setColor(s.color);
            canvas.drawCircle(s.x, s.y, s.radius * a, scorePopupPaint);
        }

        // 核心
        drawCore(canvas);

        // 交互环
        if (isFieldActive && touchPoint != null) drawFieldIndicator(canvas);

        // 文字
        drawModeLabel(canvas);

        // Combo 闪光
        if (combo >= 3 && System.currentTimeMillis() - lastComboTime < 2000) {
            // The flash stays at full strength until the last 500 ms of the 2 s window and then
            // fades: 1750 ms after the last score, fade is 250 / 500 = 0.5.
            float fade = Math.min(1f, (2000L - (System.currentTimeMillis() - lastComboTime)) / 500f);
            scorePopupPaint.setAlpha((int)(fade * 255));
            scorePopupPaint.setColor(0xFFFFD700);
            scorePopupPaint.setTextSize(40f + combo * 3f);
            canvas.drawText(combo + "x COMBO", coreX, coreY - 100f, scorePopupPaint);
            // The popup paint is shared with the sparks, so its text size goes back to 28 after
            // the flash.
            scorePopupPaint.setTextSize(28f);
        }

        // Requesting the next frame here is what keeps the loop running; pauseSimulation stops it
        // by making onDraw take the early branch.
        postInvalidateOnAnimation();
    }

    private void drawConstellationLines(Canvas canvas) {
        int count = particles.size();
        // Draws faint lines between particles less than 100 px apart. Pairs are scanned in list
        // order and the scan stops after 48 lines, so particles near the front of the list get
        // lines first.
        if (count < 2) return;
        int drawn = 0;
        int maxLines = 48;

        for (int i = 0; i < count && drawn < maxLines; i++) {
            AntiGravityParticle p1 = particles.get(i);
            for (int j = i + 1; j < count && drawn < maxLines; j++) {
                AntiGravityParticle p2 = particles.get(j);
                float dx = p1.x - p2.x, dy = p1.y - p2.y;
                // Squared distance is compared with 10000, which is 100 squared, so the square
                // root is needed only for pairs that pass.
                float dist = dx * dx + dy * dy;
                if (dist < 10000) {
                    float alpha = 1f - (float)Math.sqrt(dist) / 100f;
                    linePaint.setAlpha((int)(alpha * 70));
                    linePaint.setColor(p1.glowColor);
                    canvas.drawLine(p1.x, p1.y, p2.x, p2.y, linePaint);
                    drawn++;
                }
            }
        }
    }

    private void drawMeteors(Canvas canvas) {
        for (DarkMatterMeteor m : meteors) {
            meteorPaint.setAlpha(200);
            canvas.drawCircle(m.x, m.y, m.radius, meteorPaint);
            meteorPaint.setAlpha(80);
            canvas.drawCircle(m.x, m.y, m.radius * 1.5f, meteorPaint);
        }
    }

    private void drawCore(Canvas canvas) {
        // The outer glow radius pulses between 47 and 63 px. The shader keeps the radius it had
        // when it was built, and CLAMP fills any area beyond it with the transparent end colour.
        float radius = 55f + (float) Math.sin(corePulse) * 8f;
        // Rebuilding only after a move of more than 1 px avoids a new shader every frame while the
        // core drifts under tilt.
        if (coreGradient == null || Math.abs(coreX - lastCoreGradX) > 1f || Math.abs(coreY - lastCoreGradY) > 1f) {
            coreGradient = new RadialGradient(
                    coreX, coreY, Math.max(radius, 1f),
                    new int[]{0x3300E5FF, 0x0000E5FF}, null, Shader.TileMode.CLAMP);
            lastCoreGradX = coreX;
            lastCoreGradY = coreY;
        }
        coreGlowPaint.setShader(coreGradient);
        canvas.drawCircle(coreX, coreY, radius, coreGlowPaint);

        float midR = 35f + (float) Math.sin(corePulse + 1.5f) * 5f;
        coreGlowPaint.setShader(null);
        coreGlowPaint.setColor(0x8800E5FF);
        canvas.drawCircle(coreX, coreY, midR, coreGlowPaint);

        coreGlowPaint.setColor(0x440088CC);
        canvas.drawCircle(coreX, coreY, midR * 0.72f, coreGlowPaint);

        float coreR = 18f + (float) Math.sin(corePulse) * 3f;
        corePaint.setShader(null);
        corePaint.setColor(0xFF00E5FF);
        canvas.drawCircle(coreX, coreY, coreR, corePaint);
        corePaint.setColor(0xFFFFFFFF);
        corePaint.setAlpha(220);
        canvas.drawCircle(coreX, coreY, coreR * 0.45f, corePaint);
        corePaint.setAlpha(180);
        float orbitR = coreR - 6f;
        // The small dot circles inside the core at coreR - 6 px, about 9 to 15 px, turning with
        // coreAngle in degrees.
        float ox = coreX + (float) Math.cos(Math.toRadians(coreAngle)) * orbitR;
        float oy = coreY + (float) Math.sin(Math.toRadians(coreAngle)) * orbitR;
        canvas.drawCircle(ox, oy, 4f, corePaint);
        corePaint.setAlpha(255);
    }

    private void drawParticle(Canvas canvas, AntiGravityParticle p) {
        particlePaint.setColor(p.glowColor);
        particlePaint.setAlpha(60);
        // Every particle gets a halo 1.8 times its radius in its glow colour, behind the shape
        // chosen by type.
        canvas.drawCircle(p.x, p.y, p.radius * 1.8f, particlePaint);
        particlePaint.setColor(p.color);
        particlePaint.setAlpha(220);

        switch (p.type) {
            case 2:
                drawStarShape(canvas, p.x, p.y, p.radius, p.rotation, particlePaint);
                break;
            case 1:
                canvas.drawCircle(p.x, p.y, p.radius * 1.3f, particlePaint);
                particlePaint.setColor(Color.WHITE);
                particlePaint.setAlpha(180);
                canvas.drawCircle(p.x, p.y, p.radius * 0.5f, particlePaint);
                break;
            case 3:
                // Type 3 shrinks and fades as life runs down; a maxLife of 0 is replaced by 1 to
                // avoid dividing by zero.
                float lifeRatio = p.life / (p.maxLife > 0 ? p.maxLife : 1f);
                particlePaint.setAlpha((int)(200 * lifeRatio));
                canvas.drawCircle(p.x, p.y, p.radius * lifeRatio, particlePaint);
                break;
            default:
                canvas.drawCircle(p.x, p.y, p.radius, particlePaint);
                particlePaint.setColor(Color.WHITE);
                particlePaint.setAlpha(120);
                canvas.drawCircle(p.x - p.radius * 0.2f, p.y - p.radius * 0.2f, p.radius * 0.35f, particlePaint);
                break;
        }
    }

    /**
     * Builds a five-pointed star from 10 points 36 degrees apart, alternating the outer radius r
     * and an inner radius of 0.4 r, turned by rotDeg.
     */
    private void drawStarShape(Canvas canvas, float cx, float cy, float r, float rotDeg, Paint paint) {
        starPath.reset();
        float rad = (float) Math.toRadians(rotDeg);
        for (int i = 0; i < 10; i++) {
            float angle = (float) (i * Math.PI / 5) + rad;
            float len = (i % 2 == 0) ? r : r * 0.4f;
            float x = cx + (float) Math.cos(angle) * len;
            float y = cy + (float) Math.sin(angle) * len;
            if (i == 0) starPath.moveTo(x, y);
            else starPath.lineTo(x, y);
        }
        starPath.close();
        canvas.drawPath(starPath, paint);
    }

    private void drawTargetRings(Canvas canvas) {
        for (TargetRing ring : targetRings) {
            if (ring.collected) continue;
            // Rings are drawn at the same pulsed radius that checkRingCollision tests against.
            float r = ring.radius * ring.pulse;
            ringGlowPaint.setColor(Color.parseColor("#44FFD700"));
            canvas.drawCircle(ring.x, ring.y, r, ringGlowPaint);
            ringPaint.setColor(Color.parseColor("#AAFFD700"));
            ringPaint.setStrokeWidth(3f);
            canvas.drawCircle(ring.x, ring.y, r, ringPaint);
            ringPaint.setStrokeWidth(1.5f);
            ringPaint.setAlpha(100);
            canvas.drawCircle(ring.x, ring.y, r * 0.85f, ringPaint);
            // Puts the shared ring paint back to opaque and 3 px, so the next ring starts from the
            // same settings.
            ringPaint.setAlpha(255);
            ringPaint.setStrokeWidth(3f);
        }
    }

    private void drawFieldIndicator(Canvas canvas) {
        // The indicator radius pulses between 65 and 95 px, twice as fast as the core.
        float r = 80f + (float) Math.sin(corePulse * 2f) * 15f;
        switch (fieldMode) {
            case 1: fieldIndicatorPaint.setColor(Color.parseColor("#4400E5FF")); break;
            case 2: fieldIndicatorPaint.setColor(Color.parseColor("#44FF4444")); break;
            case 3: fieldIndicatorPaint.setColor(Color.parseColor("#44FFFFFF")); break;
            case 4: fieldIndicatorPaint.setColor(Color.parseColor("#44FF00FF")); break;
        }
        canvas.drawCircle(touchPoint.x, touchPoint.y, r, fieldIndicatorPaint);
        if (secondTouch != null) {
            canvas.drawCircle(secondTouch.x, secondTouch.y, r * 0.7f, fieldIndicatorPaint);
        }
    }

    private void drawModeLabel(Canvas canvas) {
        if (!isFieldActive) return;
        String label;
        int color;
        switch (fieldMode) {
            case 1: label = "↑ 反引力场"; color = Color.parseColor("#00E5FF"); break;
            case 2: label = "● 黑洞力场"; color = Color.parseColor("#FF4444"); break;
            case 3: label = "○ 白洞力场"; color = Color.parseColor("#FFFFFF"); break;
            case 4: label = "🌀 漩涡力场"; color = Color.parseColor("#FF00FF"); break;
            default: label = ""; color = Color.WHITE; break;
        }
        textPaint.setColor(color);
        textPaint.setShadowLayer(8f, 0, 0, Color.parseColor("#AA000000"));
        textPaint.setTextSize(32f);
        // The label sits 110 px above the finger, or above the core if touchPoint is null.
        float labelY = touchPoint != null ? touchPoint.y - 110f : coreY - 110f;
        float labelX = touchPoint != null ? touchPoint.x : coreX;
        canvas.drawText(label, labelX, labelY, textPaint);
        // Clears the shadow and restores the default size, because textPaint is shared.
        textPaint.setShadowLayer(0, 0, 0, 0);
        textPaint.setTextSize(36f);
    }

    private void drawGrid(Canvas canvas, float w, float h) {
        float gap = 60f;
        // Lines every 60 px across the whole view, starting one gap in from the top-left corner.
        for (float x = gap; x < w; x += gap) canvas.drawLine(x, 0, x, h, gridPaint);
        for (float y = gap; y < h; y += gap) canvas.drawLine(0, y, w, y, gridPaint);
    }

    private float computeDeltaTime() {
        long now = System.nanoTime();
        // Converts nanoseconds to seconds; for example 16,000,000 ns gives 0.016 s.
        float dt = (now - lastFrameNanos) / 1000000000f;
        // A gap that is zero, negative or longer than 0.1 s, such as the first frame after a
        // stall, is replaced by one 60 fps step, so objects never jump far.
        if (dt <= 0f || dt > 0.1f) dt = 0.016f;
        lastFrameNanos = now;
        return dt;
    }

    // =========================================================
    // 内部数据类
    // =========================================================
    static class DarkMatterMeteor {
        /**
         * Position and velocity in px and px/s, and radius in px. Moved only in survival mode,
         * with velocity reversed on edges and core hits.
         */
        float x, y, vx, vy, radius;
        DarkMatterMeteor(float x, float y, float vx, float vy, float r) {
            this.x = x; this.y = y; this.vx = vx; this.vy = vy; this.radius = r;
        }
    }

    static class TargetRing {
        /**
         * pulse multiplies radius for both drawing and hit tests, and angle advances 40 per second
         * to drive it.
         */
        float x, y, radius, pulse = 1f, angle;
        /**
         * Set on the first hit; the ring then stays in targetRings but is neither drawn nor scored
         * again until the next reset.
         */
        boolean collected = false;
        TargetRing(float x, float y, float r) {
            this.x = x; this.y = y; this.radius = r;
        }
    }

    static class SparkEffect {
        int color;
        /**
         * life is in seconds and counts down each step; the spark is removed at 0 and its drawn
         * radius shrinks with it.
         */
        float x, y, vx, vy, radius, life;
    }

    static class ShockwaveEffect {
        /**
         * Starts 20 px wide at full life 1 and is removed once updatePhysics brings life to 0.
         */
        float x, y, radius = 20f, life = 1f;
        ShockwaveEffect(float x, float y) { this.x = x; this.y = y; }
    }

    /**
     * Named values for fieldMode, matching the cases in updatePhysics, drawFieldIndicator and
     * drawModeLabel.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_ANTI_GRAVITY = 1;
    public static final int MODE_BLACK_HOLE = 2;
    public static final int MODE_WHITE_HOLE = 3;
    public static final int MODE_VORTEX = 4;
}
