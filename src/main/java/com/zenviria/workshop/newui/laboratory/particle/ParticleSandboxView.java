/*
 * Runs a self-driven particle animation on a View. While a finger is down, each frame spawns
 * particles at the touch point in the selected effect style, then advances, culls and draws them;
 * firework and lightning instead emit one burst per touch-down. onDraw measures elapsed time,
 * spawns, applies optional gravity, updates and paints every particle, then calls invalidate so
 * the next frame follows. The particle list, touch state and settings are shared by onTouchEvent,
 * the spawn methods and onDraw. Each particle keeps the mode it was born in as its type, which
 * drawParticle switches on, and recorded frames are re-rendered into fresh bitmaps for the
 * listener.
 */
package com.zenviria.workshop.newui.laboratory.particle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * 华丽粒子编辑器 — 粒子沙盘画布
 * <p>
 * 支持多种效果预设：
 * 火焰、烟花、星尘、雪花、雨、气泡、闪电、彩虹、极光
 */
public class ParticleSandboxView extends View {

    // ===== 效果模式 =====

    public static final int MODE_FIRE = 0;
    /**
     * Each mode value is both the current spawn style and the type stamped on a particle;
     * firework, rainbow and aurora particles fall to the plain-circle default in drawParticle.
     */
    public static final int MODE_FIREWORK = 1;
    public static final int MODE_STARDUST = 2;
    public static final int MODE_SNOW = 3;
    public static final int MODE_RAIN = 4;
    public static final int MODE_BUBBLE = 5;
    public static final int MODE_LIGHTNING = 6;
    public static final int MODE_RAINBOW = 7;
    public static final int MODE_AURORA = 8;

    // ===== 绘制 =====
    private final Paint paint;
    /**
     * These paints are reused for every particle: glowPaint carries a blur mask for halos, and
     * strokePaint draws bubble outlines.
     */
    private final Paint glowPaint;
    private final Paint strokePaint;
    private final Random random;
    private final Path snowPath;
    private final RectF arcRect;

    // ===== 粒子 =====
    private final List<Particle> particles = new ArrayList<>();
    /**
     * System.nanoTime value taken at the previous onDraw, used to compute the frame delta.
     */
    private long lastFrameTime;

    // ===== 状态 =====
    private int currentMode = MODE_FIRE;
    /**
     * Set on any touch-down and cleared on up or cancel; onDraw spawns continuously only while it
     * is true, at the last touchX and touchY.
     */
    private boolean isTouching = false;
    private boolean isRecording = false;
    private float touchX, touchY;

    // ===== 设置 =====
    private int bgColor = 0xFF0D0D1A;
    /**
     * Checked once per frame before a spawn batch, so the count can rise up to spawnRate - 1 above
     * it, and firework or lightning bursts are added without checking it.
     */
    private int maxParticles = 800;
    /**
     * Particles added per frame while touching, so emission per second follows the frame rate.
     */
    private int spawnRate = 8;
    /**
     * Both multipliers are applied only when a particle is spawned, so changing them leaves
     * existing particles as they are.
     */
    private float sizeMultiplier = 1.0f;
    private float speedMultiplier = 1.0f;
    /**
     * When on, onDraw adds 100 units per second squared to every particle's vy, pulling them down
     * the screen because y grows downward.
     */
    private boolean gravityEnabled = false;

    // ===== 回调 =====
    private OnFrameListener frameListener;

    /**
     * Receives each recorded frame as a newly created bitmap from onDraw.
     */
    public interface OnFrameListener {
        void onFrame(Bitmap frame);
    }

    // ===== 构造 =====
    public ParticleSandboxView(Context context) {
        this(context, null);
    }

    public ParticleSandboxView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates the shared paints and helpers before init configures them, so init can rely on them
     * being set.
     */
    public ParticleSandboxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        random = new Random();
        snowPath = new Path();
        arcRect = new RectF();
        init();
    }

    private void init() {
        // Forces software rendering for this view so the blur set on glowPaint is drawn by the
        // software canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // 发光辉光画笔
        glowPaint.setMaskFilter(new BlurMaskFilter(12f, BlurMaskFilter.Blur.NORMAL));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        // Seeds the frame clock so the first onDraw measures from construction; the 0.05 s cap in
        // onDraw keeps that first step small.
        lastFrameTime = System.nanoTime();
    }

    // ===== 公共 API =====

    public void setMode(int mode) { this.currentMode = mode; }
    public int getMode() { return currentMode; }
    public void setRecording(boolean recording) { this.isRecording = recording; }
    public void setOnFrameListener(OnFrameListener l) { this.frameListener = l; }
    public int getParticleCount() { return particles.size(); }
    public void setBgColor(int color) { this.bgColor = color; }
    public int getBgColor() { return bgColor; }
    public void setMaxParticles(int max) { this.maxParticles = max; }
    public void setSpawnRate(int rate) { this.spawnRate = rate; }
    public void setSizeMultiplier(float m) { this.sizeMultiplier = m; }
    public void setSpeedMultiplier(float m) { this.speedMultiplier = m; }
    public void setGravityEnabled(boolean enabled) { this.gravityEnabled = enabled; }

    /**
     * Empties the list and requests a redraw so the next frame shows only the background.
     */
    public void clearParticles() {
        particles.clear();
        invalidate();
    }

    /**
     * Renders the current particles onto a new ARGB_8888 bitmap the size of the view without
     * updating them, so the animation is not advanced; the caller receives the bitmap.
     */
    public Bitmap captureFrame() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        c.drawColor(bgColor);
        for (Particle p : particles) drawParticle(c, p);
        return bitmap;
    }

    // ===== 触摸 =====

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed, so the view keeps receiving the rest of each gesture.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            // A second finger re-arms touching, but getX and getY without an index read pointer
            // index 0, so the emitter stays with that pointer.
            case MotionEvent.ACTION_POINTER_DOWN:
                isTouching = true;
                touchX = event.getX();
                touchY = event.getY();
                // 点击发射粒子
                if (currentMode == MODE_FIREWORK)
                    spawnFireworkBurst(touchX, touchY);
                // Firework and lightning emit their burst once here at touch-down, while onDraw
                // skips continuous spawning for both.
                if (currentMode == MODE_LIGHTNING)
                    spawnLightning(touchX, touchY);
                return true;
            // Only moves the emitter; new particles come from onDraw on the next frame.
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                touchY = event.getY();
                return true;
            // ACTION_POINTER_UP is not handled, so lifting one of several fingers keeps emitting.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouching = false;
                return true;
        }
        return true;
    }

    // ===== 绘制循环 =====

    @Override
    protected void onDraw(Canvas canvas) {
        long now = System.nanoTime();
        // Converts the nanosecond delta to seconds and caps it at 0.05 s; after a 200 ms stall the
        // step is 0.05 s instead of 0.2 s, so particles don't jump far in one frame.
        float dt = (now - lastFrameTime) / 1_000_000_000f;
        dt = Math.min(dt, 0.05f);
        lastFrameTime = now;

        // Clears the previous frame by painting the full background.
        canvas.drawColor(bgColor);

        // 持续发射
        if (isTouching && particles.size() < maxParticles) {
            if (currentMode != MODE_FIREWORK && currentMode != MODE_LIGHTNING) {
                for (int i = 0; i < spawnRate; i++)
                    spawnParticle(touchX, touchY);
            }
        }

        // 重力
        if (gravityEnabled) {
            // At 60 fps dt is about 0.0167, so each frame adds about 1.67 to vy.
            for (Particle p : particles) p.vy += 100f * dt;
        }

        // 更新 & 绘制
        Iterator<Particle> it = particles.iterator();
        while (it.hasNext()) {
            Particle p = it.next();
            // Particle.update decides expiry; removal goes through the iterator because removing
            // from the list directly inside this loop would throw ConcurrentModificationException.
            if (!p.update(dt)) { it.remove(); continue; }
            drawParticle(canvas, p);
        }

        // 录制
        if (isRecording && frameListener != null) {
            // Redraws the already updated particles onto a separate bitmap, since the view canvas
            // is not read back; a new bitmap is made for every recorded frame and passed to the
            // listener.
            Bitmap bmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            c.drawColor(bgColor);
            for (Particle p : particles) drawParticle(c, p);
            frameListener.onFrame(bmp);
        }

        // Schedules the next frame, so onDraw keeps running even when no particles remain.
        invalidate();
    }

    // ===== 粒子渲染 =====

    private void drawParticle(Canvas canvas, Particle p) {
        // Alpha is read from the particle's color, and particles with alpha under 5 are skipped as
        // invisible.
        int alpha = Color.alpha(p.color);
        if (alpha < 5) return;

        // Setting paint to the particle color first matters because the lightning and stardust
        // cases leave it white with a changed alpha.
        paint.setColor(p.color);

        switch (p.type) {
            case MODE_SNOW:
                canvas.save();
                // Rotates the canvas by the particle's rotation in degrees about its center;
                // restore right after keeps later particles unrotated.
                canvas.rotate(p.rotation, p.x, p.y);
                drawSnowflake(canvas, p.x, p.y, p.size, paint);
                canvas.restore();
                break;

            case MODE_BUBBLE:
                // 气泡：描边 + 左上高光
                strokePaint.setColor(p.color);
                // Outline width is 15% of the radius with a 1 px minimum; a radius of 12 gives 1.8
                // px.
                strokePaint.setStrokeWidth(Math.max(1f, p.size * 0.15f));
                canvas.drawCircle(p.x, p.y, p.size, strokePaint);
                // 高光
                paint.setAlpha(alpha / 4);
                // The highlight is a small filled circle at a quarter of the particle's alpha,
                // offset toward the upper-left by 0.3 of the radius.
                canvas.drawCircle(p.x - p.size * 0.3f, p.y - p.size * 0.3f, p.size * 0.2f, paint);
                break;

            case MODE_RAIN:
                // 雨滴：细长线条
                paint.setStrokeWidth(Math.max(1f, p.size * 0.4f));
                // Draws a streak from the drop back along its velocity over 0.02 s; with vx -20
                // and vy 500 the tail ends 0.4 right of and 10 above the head.
                canvas.drawLine(p.x, p.y, p.x - p.vx * 0.02f, p.y - p.vy * 0.02f, paint);
                break;

            case MODE_LIGHTNING:
                // 闪电：明亮核心 + 辉光
                glowPaint.setColor(p.color);
                // A half-alpha blurred halo at twice the radius sits under a white core at 0.6 of
                // the radius with the particle's full alpha.
                glowPaint.setAlpha(alpha / 2);
                canvas.drawCircle(p.x, p.y, p.size * 2f, glowPaint);
                // 白芯
                paint.setColor(0xFFFFFFFF);
                paint.setAlpha(alpha);
                canvas.drawCircle(p.x, p.y, p.size * 0.6f, paint);
                break;

            case MODE_STARDUST:
                // 星光：十字闪光
                canvas.drawCircle(p.x, p.y, p.size, paint);
                // Only bright particles get the cross flare: two 1 px thick bars reaching half the
                // radius each side, white at half alpha.
                if (alpha > 100) {
                    paint.setColor(0xFFFFFFFF);
                    paint.setAlpha(alpha / 2);
                    float armLen = p.size * 0.5f;
                    canvas.drawRect(p.x - armLen, p.y - 0.5f, p.x + armLen, p.y + 0.5f, paint);
                    canvas.drawRect(p.x - 0.5f, p.y - armLen, p.x + 0.5f, p.y + armLen, paint);
                }
                break;

            case MODE_FIRE:
                // 火焰：发光核心
                if (p.size > 3) {
                    // Only particles larger than 3 get the halo, 1.8 times the radius at a third
                    // of the alpha.
                    glowPaint.setColor(p.color);
                    glowPaint.setAlpha(alpha / 3);
                    canvas.drawCircle(p.x, p.y, p.size * 1.8f, glowPaint);
                }
                canvas.drawCircle(p.x, p.y, p.size, paint);
                break;

            default:
                canvas.drawCircle(p.x, p.y, p.size, paint);
                break;
        }
    }

    /**
     * Draws six spokes 60 degrees apart from the center out to r, each with two twigs from its
     * midpoint angled 0.6 rad either way and 0.3 r long.
     */
    private void drawSnowflake(Canvas canvas, float x, float y, float r, Paint p) {
        for (int a = 0; a < 6; a++) {
            float angle = (float) (a * Math.PI / 3);
            float ex = x + (float) (Math.cos(angle) * r);
            float ey = y + (float) (Math.sin(angle) * r);
            canvas.drawLine(x, y, ex, ey, p);
            // 小分支
            float mx = x + (float) (Math.cos(angle) * r * 0.5f);
            float my = y + (float) (Math.sin(angle) * r * 0.5f);
            canvas.drawLine(mx, my, mx + (float) (Math.cos(angle + 0.6f) * (0.3f * r)),
                    my + (float) (Math.sin(angle + 0.6f) * (0.3f * r)), p);
            canvas.drawLine(mx, my, mx + (float) (Math.cos(angle - 0.6f) * (0.3f * r)),
                    my + (float) (Math.sin(angle - 0.6f) * (0.3f * r)), p);
        }
    }

    // ===== 粒子发射 =====

    private void spawnParticle(float x, float y) {
        // Each case picks direction, speed, spread, fifth constructor value, size and color for
        // the current mode, scaling speed and size by the multipliers; in screen coordinates -PI/2
        // points up and PI/2 down.
        switch (currentMode) {
            case MODE_FIRE:
                // Upward cone of plus or minus 0.6 rad, with the start point jittered up to 10 px
                // each way.
                float fAngle = (float) (-Math.PI / 2 + (random.nextFloat() - 0.5f) * 1.2f);
                float fSpeed = (100f + random.nextFloat() * 200f) * speedMultiplier;
                particles.add(new Particle(
                        x + (random.nextFloat() - 0.5f) * 20f, y + (random.nextFloat() - 0.5f) * 20f,
                        (float) (Math.cos(fAngle) * fSpeed),
                        (float) (Math.sin(fAngle) * fSpeed),
                        0.6f + random.nextFloat() * 0.8f,
                        (4f + random.nextFloat() * 8f) * sizeMultiplier,
                        Color.rgb(255, 120 + random.nextInt(100), random.nextInt(50)),
                        currentMode));
                break;

            case MODE_STARDUST:
                float sAngle = (float) (random.nextFloat() * Math.PI * 2);
                float sSpeed = (20f + random.nextFloat() * 80f) * speedMultiplier;
                particles.add(new Particle(
                        x + (random.nextFloat() - 0.5f) * 20f, y + (random.nextFloat() - 0.5f) * 20f,
                        (float) (Math.cos(sAngle) * sSpeed),
                        (float) (Math.sin(sAngle) * sSpeed),
                        1.5f + random.nextFloat() * 2f,
                        (2f + random.nextFloat() * 5f) * sizeMultiplier,
                        Color.rgb(150 + random.nextInt(60), 180 + random.nextInt(60), 180 + random.nextInt(75)),
                        currentMode));
                break;

            case MODE_SNOW:
                // Drifts downward within plus or minus 0.4 rad and starts at the touch height,
                // spread up to 30 px left and right.
                float nAngle = (float) (Math.PI / 2 + (random.nextFloat() - 0.5f) * 0.8f);
                float nSpeed = (30f + random.nextFloat() * 50f) * speedMultiplier;
                Particle snowP = new Particle(
                        x + (random.nextFloat() - 0.5f) * 60, y,
                        (float) (Math.cos(nAngle) * nSpeed),
                        (float) (Math.sin(nAngle) * nSpeed),
                        3f + random.nextFloat() * 4f,
                        (4f + random.nextFloat() * 8f) * sizeMultiplier,
                        Color.argb(200, 240, 245, 255),
                        currentMode);
                // Rotation is in degrees to match canvas.rotate in drawParticle; rotation and
                // rotSpeed are set only for snow.
                snowP.rotation = random.nextFloat() * 360f;
                snowP.rotSpeed = 30f + random.nextFloat() * 90f;
                particles.add(snowP);
                break;

            case MODE_RAIN:
                // Falls straight down at 300 to 700 times speedMultiplier, with a fixed -20
                // sideways drift that the multiplier does not scale.
                float rainSpeed = (300f + random.nextFloat() * 400f) * speedMultiplier;
                particles.add(new Particle(
                        x + (random.nextFloat() - 0.5f) * 80, y,
                        -20f,
                        rainSpeed,
                        1f + random.nextFloat() * 1.5f,
                        (1.5f + random.nextFloat() * 2f) * sizeMultiplier,
                        Color.argb(150, 150, 200, 255),
                        currentMode));
                break;

            case MODE_BUBBLE:
                // Rises in a cone of plus or minus 0.75 rad; the color alpha of 100 keeps bubbles
                // translucent.
                float bAngle = (float) (-Math.PI / 2 + (random.nextFloat() - 0.5f) * 1.5f);
                float bSpeed = (40f + random.nextFloat() * 60f) * speedMultiplier;
                particles.add(new Particle(
                        x + (random.nextFloat() - 0.5f) * 20f, y + (random.nextFloat() - 0.5f) * 20f,
                        (float) (Math.cos(bAngle) * bSpeed),
                        (float) (Math.sin(bAngle) * bSpeed),
                        2f + random.nextFloat() * 3f,
                        (6f + random.nextFloat() * 18f) * sizeMultiplier,
                        Color.argb(100, 180 + random.nextInt(50), 220, 255),
                        currentMode));
                break;

            case MODE_LIGHTNING:
                // Firework has no case either, so neither mode adds anything here; their particles
                // come from the touch-down bursts.
                break; // 闪电通过触摸触发

            case MODE_RAINBOW:
                // Each particle gets its own hue drawn over 0 to 360, with saturation 0.9 and full
                // value.
                float rAngle = (float) (-Math.PI / 2 + (random.nextFloat() - 0.5f) * 1.8f);
                float rSpeed = (80f + random.nextFloat() * 150f) * speedMultiplier;
                particles.add(new Particle(
                        x + (random.nextFloat() - 0.5f) * 20f, y + (random.nextFloat() - 0.5f) * 20f,
                        (float) (Math.cos(rAngle) * rSpeed),
                        (float) (Math.sin(rAngle) * rSpeed),
                        1.2f + random.nextFloat() * 1.5f,
                        (3f + random.nextFloat() * 6f) * sizeMultiplier,
                        Color.HSVToColor(new float[]{random.nextFloat() * 360, 0.9f, 1f}),
                        currentMode));
                break;

            case MODE_AURORA:
                float aAngle = (float) (-Math.PI / 2 + (random.nextFloat() - 0.5f) * 2.5f);
                float aSpeed = (15f + random.nextFloat() * 40f) * speedMultiplier;
                float aLife = 2.5f + random.nextFloat() * 3f;
                float aSize = (5f + random.nextFloat() * 12f) * sizeMultiplier;
                // Hue runs from 100 to 180, and the HSVToColor overload taking alpha sets it to
                // 160; the cone spans plus or minus 1.25 rad.
                float hue = 100f + random.nextFloat() * 80f;
                particles.add(new Particle(
                        x + (random.nextFloat() - 0.5f) * 20f, y + (random.nextFloat() - 0.5f) * 20f,
                        (float) (Math.cos(aAngle) * aSpeed),
                        (float) (Math.sin(aAngle) * aSpeed),
                        aLife,
                        aSize,
                        Color.HSVToColor(160, new float[]{hue, 0.7f, 1f}),
                        currentMode));
                break;
        }
    }

    private void spawnFireworkBurst(float x, float y) {
        // Emits 60 to 99 particles from one point in every direction, all sharing one base hue.
        int count = 60 + random.nextInt(40);
        int hue = random.nextInt(360);
        // Each hue is base + 0..59 + 330 mod 360, that is base - 30 to base + 29; for base 10 it
        // spans 340 to 359 and 0 to 39.
        for (int i = 0; i < count; i++) {
            float angle = (float) (random.nextFloat() * Math.PI * 2);
            float speed = (150f + random.nextFloat() * 350f) * speedMultiplier;
            particles.add(new Particle(
                    x, y,
                    (float) (Math.cos(angle) * speed),
                    (float) (Math.sin(angle) * speed),
                    0.8f + random.nextFloat() * 1.2f,
                    (3f + random.nextFloat() * 5f) * sizeMultiplier,
                    Color.HSVToColor(new float[]{(hue + random.nextInt(60) + 330) % 360, 0.8f + random.nextFloat() * 0.2f, 1f}),
                    MODE_FIREWORK));
        }
    }

    /**
     * Spawns 25 to 44 pale blue particles outward from the touch point, tagged MODE_LIGHTNING so
     * drawParticle adds the halo and white core.
     */
    private void spawnLightning(float x, float y) {
        // 闪电爆炸效果
        int count = 25 + random.nextInt(20);
        for (int i = 0; i < count; i++) {
            float angle = (float) (random.nextFloat() * Math.PI * 2);
            float speed = (100f + random.nextFloat() * 300f) * speedMultiplier;
            particles.add(new Particle(
                    x, y,
                    (float) (Math.cos(angle) * speed),
                    (float) (Math.sin(angle) * speed),
                    0.3f + random.nextFloat() * 0.5f,
                    (2f + random.nextFloat() * 5f) * sizeMultiplier,
                    Color.rgb(200, 220, 255),
                    MODE_LIGHTNING));
        }
    }
}
