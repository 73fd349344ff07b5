/*
 * Runs a square 80-cell fluid simulation on a SurfaceView and paints its density field as coloured
 * pixels. Once the surface exists, a background thread loops: under the view's monitor it clears
 * solver sources, fades density, adds tilt gravity, the active preset and held-finger ink, then
 * steps the solver. Outside the lock it maps density to HSV colours in an int array, copies them
 * into a GRID-sized bitmap and draws it stretched over the surface. Touch handlers run on the UI
 * thread and inject through methods synchronized on the same monitor, optionally mirrored or
 * rotated by the symmetry setting. Settings such as colour theme, brush size, symmetry and presets
 * are plain fields the loop reads each frame; surfaceDestroyed stops and joins the thread.
 */
package com.zenviria.workshop.newui.laboratory.fluidsim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;

/**
 * 流体模拟画布 View
 *
 * 功能：
 * - 流体模拟
 * - 手指触摸交互（拖动注入力场+密度）
 * - 颜色主题系统（彩虹/单色/预设配色方案）
 * - 密度到 Bitmap 渲染管线
 * - 重力感应支持
 * - 预设流动模式（旋涡/喷泉/螺旋/浪潮等）
 * - 粘性/扩散控制
 * - 对称模式（镜像/旋转）
 * - 墨水颜色自定义
 *
 * 渲染方式：将密度场写入 int[] 像素数组，通过 Bitmap 绘制到 Canvas
 */
public class FluidSimView extends SurfaceView
        implements SurfaceHolder.Callback, Runnable, SensorEventListener {

    // ==================== 常量 ====================

    private static final int GRID = 80;

    // 预设模式
    private static final int PRESET_NONE = 0;
    /**
     * Preset ids are stored in activePreset and dispatched by applyPreset; the values only need to
     * be distinct from each other and from PRESET_NONE.
     */
    private static final int PRESET_VORTEX = 1;
    private static final int PRESET_FOUNTAIN = 2;
    private static final int PRESET_RAIN = 3;
    private static final int PRESET_FIREWORK = 4;
    private static final int PRESET_SPIRAL = 5;
    private static final int PRESET_TIDE = 6;
    private static final int PRESET_CHAOS = 7;

    // 颜色主题：hueStart, hueRange, saturation
    private static final float[][] COLOR_THEMES = {
            {   0,  360, 1.0f },  // 0: 彩虹
            {   0,   55, 1.0f },  // 1: 暖色（红橙黄）
            { 175,   55, 0.9f },  // 2: 冷色（青蓝）
            { 105,   80, 0.85f }, // 3: 自然（绿蓝紫）
            { 305,   45, 0.7f },  // 4: 梦幻（紫粉）
    };

    // ==================== 核心数据 ====================

    private FluidSolver solver;
    /** Viscosity and diffusion last set; negative until set, leaving the solver's own values. */
    private float viscosity = -1f, diffusion = -1f;
    /**
     * Rebuilt from pixels every frame by render. It stays null until the first surfaceCreated,
     * which is how captureBitmap knows nothing is ready.
     */
    private Bitmap renderBitmap;
    /**
     * Row-major colour buffer with index row*GRID+col, copied into renderBitmap by one setPixels
     * call per frame.
     */
    private int[] pixels;

    private Thread renderThread;
    /**
     * Volatile so the render thread's while loop sees the false written by surfaceDestroyed on the
     * UI thread and exits before join returns.
     */
    private volatile boolean running = false;

    // ==================== 触摸状态 ====================

    private static final int MAX_FINGERS = 10;
    /**
     * Indexed by pointer id, not pointer index, so a finger keeps its slot while others lift;
     * positions are in view pixels.
     */
    private float[] lastTouchX = new float[MAX_FINGERS];
    private float[] lastTouchY = new float[MAX_FINGERS];
    private boolean[] fingerDown = new boolean[MAX_FINGERS];

    // 双击检测
    private long lastClickTime = 0;
    /**
     * Position of the previous ACTION_DOWN. lastClickTime starts at 0, so the first tap can never
     * count as a double tap.
     */
    private float lastClickX = 0f, lastClickY = 0f;

    // ==================== 颜色状态 ====================

    private float colorHue = 200f;
    private float colorSaturation = 1.0f;
    private boolean rainbowMode = true;
    private int colorTheme = 0;   // 颜色主题索引（0-4，-1=手动色相）

    // ==================== 重力感应 ====================

    private SensorManager sensorManager;
    /**
     * Per-frame push per unit of density, set from the accelerometer; both are zeroed when gravity
     * is turned off so an old tilt does not linger.
     */
    private float gravityX = 0f;
    private float gravityY = 0f;
    private boolean gravityEnabled = false;

    // ==================== 预设模式 ====================

    private int activePreset = PRESET_NONE;
    /**
     * Frames left for the active preset; applyPreset decrements it once per loop pass, so
     * durations are counted in frames, not milliseconds.
     */
    private float presetTimer = 0f;
    private final Random random = new Random();
    /**
     * Count of completed loop passes, used as the animation clock for the presets and the theme
     * hue drift.
     */
    private long frameIndex = 0;

    // ==================== FPS ====================

    private long lastFpsTime = 0;
    private int frameCount = 0;
    /**
     * Frames counted in the last full window of at least one second, passed to frameCallback.
     */
    private int currentFps = 0;

    // ==================== 对称模式 ====================

    // 0=无, 2=左右镜像, 4=十字, 6/8=多重旋转
    private int symmetry = 0;

    // ==================== 笔刷大小 ====================

    // 触摸注入的笔刷半径（1-5）
    private int brushSize = 2;

    // ==================== 渲染辅助 ====================

    /** 缩放 Paint（drawBitmap 双线性过滤） */
    private final Paint smoothPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    // ==================== 回调接口 ====================

    public interface OnFrameCallback {
        void onFrame(int fps);
    }

    /**
     * Invoked on the UI thread through post, once per FPS window; may be null.
     */
    private OnFrameCallback frameCallback;

    // ==================== 构造 ====================

    public FluidSimView(Context context) {
        super(context);
        init();
    }

    public FluidSimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FluidSimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Registering for surface callbacks is what drives creation and teardown of the solver,
        // bitmap and render thread.
        getHolder().addCallback(this);
        setClickable(true);
        setFocusable(true);
        // Kept for the life of the view; setGravityEnabled and surfaceDestroyed use it to register
        // and unregister this listener.
        sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
    }

    // ==================== 公开 API ====================

    public void setColorHue(float hue) { this.colorHue = hue; }
    public float getColorHue() { return colorHue; }

    public void setRainbowMode(boolean rainbow) { this.rainbowMode = rainbow; }
    public boolean isRainbowMode() { return rainbowMode; }

    /**
     * 设置颜色主题
     * @param theme 0=彩虹, 1=暖色, 2=冷色, 3=自然, 4=梦幻, -1=关闭（使用手动色相）
     */
    public void setColorTheme(int theme) {
        // Any out-of-range value, e.g. 7 or -3, becomes -1, which render treats as manual hue with
        // colorSaturation.
        if (theme < 0 || theme >= COLOR_THEMES.length) theme = -1;
        this.colorTheme = theme;
        // 主题激活时开启 rainbowMode，关闭时同时关闭
        rainbowMode = (theme >= 0);
    }

    public int getColorTheme() { return colorTheme; }

    /**
     * 循环切换颜色主题，依次经过所有主题并返回 -1（手动模式）再循环
     * @return 切换后的主题编号（-1 表示手动模式）
     */
    public int cycleColorTheme() {
        // Steps -1→0→1→…→4→-1, so from manual mode the first call selects the rainbow theme.
        colorTheme++;
        if (colorTheme >= COLOR_THEMES.length) colorTheme = -1;
        rainbowMode = (colorTheme >= 0);
        return colorTheme;
    }

    /**
     * A value set before the surface exists is kept and handed to the solver surfaceCreated makes.
     * The getters return 0 until then.
     */
    public void setViscosity(float v) {
        // Stored even when a solver exists, so a later surfaceCreated can apply it to the new
        // solver.
        viscosity = v;
        if (solver != null) solver.viscosity = v;
    }
    public float getViscosity() {
        return solver != null ? solver.viscosity : 0;
    }

    public void setDiffusion(float d) {
        diffusion = d;
        if (solver != null) solver.diffusion = d;
    }
    public float getDiffusion() {
        return solver != null ? solver.diffusion : 0;
    }

    /**
     * Registers at once if the device has an accelerometer; without one the flag stays true but
     * gravity stays zero. surfaceCreated calls this again with true to restore the listener that
     * surfaceDestroyed removed.
     */
    public void setGravityEnabled(boolean enabled) {
        this.gravityEnabled = enabled;
        if (enabled) {
            Sensor accel = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (accel != null) {
                sensorManager.registerListener(this, accel, SensorManager.SENSOR_DELAY_GAME);
            }
        } else {
            sensorManager.unregisterListener(this);
            gravityX = 0;
            gravityY = 0;
        }
    }
    public boolean isGravityEnabled() { return gravityEnabled; }

    /**
     * 设置对称模式
     * @param mode 0=无, 2=左右镜像, 4=十字, 6/8=多重旋转
     */
    public void setSymmetry(int mode) {
        // 只允许 0, 2, 4, 6, 8
        if (mode != 2 && mode != 4 && mode != 6 && mode != 8) mode = 0;
        this.symmetry = mode;
    }

    public int getSymmetry() { return symmetry; }

    /** 循环切换对称模式：0 → 2 → 4 → 6 → 8 → 0 */
    public int cycleSymmetry() {
        // Any value other than 0, 2, 4 or 6, including 8 and invalid values, wraps to 0.
        switch (symmetry) {
            case 0: symmetry = 2; break;
            case 2: symmetry = 4; break;
            case 4: symmetry = 6; break;
            case 6: symmetry = 8; break;
            default: symmetry = 0; break;
        }
        return symmetry;
    }

    /**
     * 设置触摸笔刷大小
     * @param size 1=最小, 5=最大
     */
    public void setBrushSize(int size) {
        // Clamped to 1..5, e.g. 9 becomes 5 and 0 becomes 1; handlePointerDown uses it as a square
        // radius in cells, injectHeldInk as 1.5 units of ink per frame per step.
        this.brushSize = Math.max(1, Math.min(5, size));
    }

    public int getBrushSize() { return brushSize; }

    /** 循环切换笔刷大小：1→2→3→4→5→1 */
    public int cycleBrushSize() {
        // Example: 5 % 5 + 1 = 1 wraps around, 3 % 5 + 1 = 4 advances.
        brushSize = (brushSize % 5) + 1;
        return brushSize;
    }

    /**
     * 设置颜色饱和度
     * @param saturation 0.0=灰白, 1.0=鲜艳
     */
    public void setColorSaturation(float saturation) {
        this.colorSaturation = Math.max(0f, Math.min(1f, saturation));
    }

    public float getColorSaturation() { return colorSaturation; }

    /**
     * Each trigger replaces whatever preset is running and restarts its frame countdown.
     */
    public void triggerVortex() {
        activePreset = PRESET_VORTEX; presetTimer = 200;
    }

    public void triggerFountain() {
        activePreset = PRESET_FOUNTAIN; presetTimer = 300;
    }

    public void triggerRain() {
        activePreset = PRESET_RAIN; presetTimer = 200;
    }

    public void triggerFirework() {
        // A timer of 1 lets applyPreset run the burst on one frame; applyPreset also clears this
        // preset right after it runs.
        activePreset = PRESET_FIREWORK; presetTimer = 1;
    }

    public void triggerSpiral() {
        activePreset = PRESET_SPIRAL; presetTimer = 240;
    }

    public void triggerTide() {
        activePreset = PRESET_TIDE; presetTimer = 300;
    }

    public void triggerChaos() {
        activePreset = PRESET_CHAOS; presetTimer = 360;
    }

    public void resetFluid() {
        // Does nothing before the first surfaceCreated.
        if (solver != null) solver.reset();
    }

    public void setFrameCallback(OnFrameCallback callback) {
        this.frameCallback = callback;
    }

    /**
     * 截取当前流体模拟画面为 Bitmap
     *
     * 将内部 GRID×GRID 的渲染 Bitmap 缩放到指定输出大小并返回。
     * 缩放使用 Paint smoothPaint 开启双线性过滤，确保质量。
     *
     * @param outputSize 输出 Bitmap 的宽高（像素，正方形）
     * @return 缩放后的 Bitmap，调用方负责 recycle；渲染未就绪时返回 null
     */
    public Bitmap captureBitmap(int outputSize) {
        // outputSize must be positive, or Bitmap.createBitmap throws.
        if (renderBitmap == null) return null;

        Bitmap result = Bitmap.createBitmap(outputSize, outputSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        // 背景色与渲染背景一致（深灰）
        canvas.drawColor(0xFF0A0E14);

        // 将内部渲染 Bitmap 缩放到目标尺寸
        Rect src = new Rect(0, 0, GRID, GRID);
        // Scaling the 80-pixel source to e.g. 480 gives each cell a smoothed 6×6 block.
        Rect dst = new Rect(0, 0, outputSize, outputSize);
        canvas.drawBitmap(renderBitmap, src, dst, smoothPaint);

        return result;
    }

    // ==================== SurfaceHolder.Callback ====================

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new solver is created on every surfaceCreated, so the fluid starts again; the
        // viscosity and diffusion last set carry over.
        solver = new FluidSolver(GRID);
        // A negative value means never set, so the solver keeps its own defaults.
        if (viscosity >= 0) solver.viscosity = viscosity;
        if (diffusion >= 0) solver.diffusion = diffusion;
        renderBitmap = Bitmap.createBitmap(GRID, GRID, Bitmap.Config.ARGB_8888);
        pixels = new int[GRID * GRID];
        // Re-registers the sensor listener that surfaceDestroyed removed, if gravity was on.
        if (gravityEnabled) setGravityEnabled(true);
        running = true;
        // A fresh thread each time; the previous one was already joined in surfaceDestroyed.
        renderThread = new Thread(this);
        renderThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing running and then joining ensures the loop has finished its last lock and post
        // before the surface goes away.
        running = false;
        sensorManager.unregisterListener(this);
        if (renderThread != null) {
            try { renderThread.join(); } catch (InterruptedException ignored) {}
        }
    }

    // ==================== SensorEventListener ====================

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Example: a reading of 9.8 on X gives gravityX ≈ -0.0294, far above the 0.0001
            // threshold that run uses to skip gravity.
            gravityX = -event.values[0] * 0.003f;
            gravityY = event.values[1] * 0.003f;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    // ==================== 渲染循环 ====================

    @Override
    public void run() {
        // The FPS window starts when the thread starts, not at construction.
        lastFpsTime = System.currentTimeMillis();

        while (running) {
            // Locks the same monitor as the synchronized injection methods, so UI-thread ink and
            // forces land between solver steps, never during one; render runs outside the lock so
            // touches are not held up while drawing.
            synchronized (this) {
                // 每帧重置源
                solver.clearSources();
                // 密度自然衰减
                solver.fadeDensity(0.002f);
                // 重力应用
                if (gravityEnabled && (Math.abs(gravityX) > 0.0001f || Math.abs(gravityY) > 0.0001f)) {
                    // Skipped for negligible tilt, avoiding a full grid scan each frame.
                    applyGravity();
                }
                // 预设流动模式
                applyPreset();
                // 注入手指当前持续接触的点（长按产生持续流体）
                injectHeldInk();
                // 流体求解步骤
                solver.step();
            }
            // 渲染到 Bitmap
            render();

            frameIndex++;
            frameCount++;
            long now = System.currentTimeMillis();
            // Example: 58 passes in 1003 ms report 58; the value is whole frames per window, not
            // an average.
            if (now - lastFpsTime >= 1000) {
                currentFps = frameCount;
                frameCount = 0;
                lastFpsTime = now;
                if (frameCallback != null) {
                    // post moves the callback onto the UI thread instead of running it on the
                    // render thread.
                    post(() -> frameCallback.onFrame(currentFps));
                }
            }

            // A fixed 16 ms pause after each frame, so the real rate falls below about 60 per
            // second by the time spent simulating and drawing.
            try { Thread.sleep(16); } catch (InterruptedException ignored) {}
        }
    }

    // ==================== 重力应用 ====================

    /**
     * 对所有密度格子施加重力力场
     *
     * 在速度场上叠加重力加速度，使流体受重力驱动流动。
     */
    private void applyGravity() {
        // Only cells denser than 0.01 get a push, scaled by their density, so empty regions do not
        // drift and thick ink moves faster.
        float[] dens = solver.density;
        for (int row = 1; row <= GRID; row++) {
            for (int col = 1; col <= GRID; col++) {
                int idx = (row + 1) + (col + 1) * (GRID + 2);
                float d = dens[idx];
                if (d > 0.01f) {
                    // 在速度源（uPrev/vPrev）上按密度加重力
                    solver.uPrev[idx] += gravityX * d;
                    solver.vPrev[idx] += gravityY * d;
                }
            }
        }
    }

    // ==================== 手指注入（渲染循环内调用） ====================

    /**
     * 每帧向密度场注入手指当前持续接触点的墨水
     *
     * 在 run() 中 solver.step() 之前调用，对每个按下的手指持续注入墨水，
     * 保证长按时流体持续产生；抬起后靠 fadeDensity(0.002f) 每帧消散。
     */
    private void injectHeldInk() {
        // Before layout the size is zero and the division would give infinite cell coordinates, so
        // the method waits.
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) return;

        for (int f = 0; f < MAX_FINGERS; f++) {
            if (!fingerDown[f]) continue;

            float fx = lastTouchX[f];
            float fy = lastTouchY[f];

            // lastTouchX/Y 在 ACTION_DOWN 时已设置，MOVE 时实时更新
            if (fx == 0f && fy == 0f) continue;

            // Example: w = 800, fx = 400 gives (int)(0.5 × 80) + 1 = 41; the +1 skips the solver
            // border, and the clamp stops fx = w from reaching 81.
            int cellX = (int)(fx / w * GRID) + 1;
            int cellY = (int)(fy / h * GRID) + 1;

            cellX = Math.max(1, Math.min(GRID, cellX));
            cellY = Math.max(1, Math.min(GRID, cellY));

            // 每帧注入量随笔刷大小增加，不施加力
            float amt = brushSize * 1.5f;
            // Goes through symmetry, so held ink is mirrored like strokes.
            addSymmetricForce(cellX, cellY, 0f, 0f, amt);
        }
    }

    // ==================== 对称力注入 ====================

    /**
     * 根据 symmetry 设置，向注入点及其镜像点同时施加力和密度
     *
     * symmetry=0: 单点注入
     * symmetry=2: 左右镜像（纵轴对称）
     * symmetry=4: 十字对称（水平+垂直轴镜像）
     * symmetry=6/8: 旋转多重对称（绕中心旋转 N 次）
     *
     * @param cx 原始注入点网格坐标
     * @param cy 原始注入点网格坐标
     * @param forceX 力向量 X
     * @param forceY 力向量 Y
     * @param density 密度注入量
     */
    private synchronized void addSymmetricForce(int cx, int cy, float forceX, float forceY, float density) {
        // 始终对原始点注入
        solver.addForceAndDensity(cx, cy, forceX, forceY, density);
        // With symmetry 0 only the original cell receives input.
        if (symmetry <= 0) return;

        // 中心格坐标（GRID=80 时中心约在 40.5）
        float midF = (GRID + 1) / 2f;
        // Offsets from the centre 40.5; mirrored cells satisfy x + x' = GRID + 1. Example: cx =
        // 10, cy = 20 gives dx = -30.5, so the left-right mirror lands at x = round(71) = 71 with
        // y still 20.
        float dx = cx - midF;
        float dy = cy - midF;

        if (symmetry == 2) {
            // 左右镜像
            solver.addForceAndDensity(
                Math.round(midF - dx), Math.round(midF + dy),
                -forceX, forceY, density);
        } else if (symmetry == 4) {
            // 四向对称（水平+垂直轴 + 中心点镜像）
            solver.addForceAndDensity(Math.round(midF - dx), Math.round(midF + dy), -forceX,  forceY, density);
            // For cx = 10, cy = 20 the four points are (10,20), (71,20), (10,61) and (71,61), each
            // force component flipped across the axis it is mirrored over.
            solver.addForceAndDensity(Math.round(midF + dx), Math.round(midF - dy),  forceX, -forceY, density);
            solver.addForceAndDensity(Math.round(midF - dx), Math.round(midF - dy), -forceX, -forceY, density);
        } else {
            // symmetry=6/8: 绕中心旋转 N 次（symmetry 次总注入点，含原始点）
            for (int i = 1; i < symmetry; i++) {
                // Each copy rotates both position and force by i·360/symmetry degrees about the
                // centre. Example: symmetry 8, i = 2 is 90°, taking offset (-30.5, -20.5) to
                // (20.5, -30.5), i.e. cell (61, 10).
                double angle = 2.0 * Math.PI * i / symmetry;
                float cosA = (float) Math.cos(angle);
                float sinA = (float) Math.sin(angle);
                int rx = Math.round(dx * cosA - dy * sinA + midF);
                int ry = Math.round(dx * sinA + dy * cosA + midF);
                float rfx = forceX * cosA - forceY * sinA;
                float rfy = forceX * sinA + forceY * cosA;
                solver.addForceAndDensity(rx, ry, rfx, rfy, density);
            }
        }
    }

    // ==================== 预设流动模式 ====================

    private void applyPreset() {
        // Clears the preset once its frame budget is spent, so no preset runs until a trigger sets
        // one again.
        if (activePreset == PRESET_NONE || presetTimer <= 0) {
            activePreset = PRESET_NONE;
            return;
        }
        // Decremented before the effect runs, so a timer of N gives exactly N frames of effect.
        presetTimer--;

        switch (activePreset) {
            case PRESET_VORTEX:  applyVortex();  break;
            case PRESET_FOUNTAIN: applyFountain(); break;
            case PRESET_RAIN:    applyRain();    break;
            // Firework is one-shot: clearing here means it runs on a single frame whatever
            // presetTimer holds.
            case PRESET_FIREWORK: applyFirework(); activePreset = PRESET_NONE; break;
            case PRESET_SPIRAL:  applySpiral();  break;
            case PRESET_TIDE:    applyTide();    break;
            case PRESET_CHAOS:   applyChaos();   break;
        }
    }

    /**
     * 旋涡预设：画面中心放置旋转的密度场，力场绕中心旋转
     *
     * 实现：绕中心 (40, 40) 旋转注入密度和切向力，
     * 半径随时间周期变化。
     */
    private void applyVortex() {
        // rotation is passed to toRadians as degrees, so the ring turns 0.05° per frame. Example:
        // frameIndex 100 gives rotation 5 and r = 20·(sin(1.5)·0.5 + 0.5) ≈ 19.97.
        float rotation = frameIndex * 0.05f;
        int cx = GRID / 2, cy = GRID / 2;
        // 24 个旋转注入点，半径在 0-20 之间呼吸
        for (int i = 0; i < 360; i += 15) {
            float angle = (float)Math.toRadians(i + rotation);
            float r = 20 * ((float)Math.sin(0.3f * rotation) * 0.5f + 0.5f); // 0-20格
            int x = (int)(cx + Math.cos(angle) * r);
            int y = (int)(cy + Math.sin(angle) * r);
            x = Math.max(1, Math.min(GRID, x));
            y = Math.max(1, Math.min(GRID, y));
            // Force (-sin, cos) × 3 is perpendicular to the radius, so the ring swirls rather than
            // spreading outward.
            float fvx = -3f * (float)Math.sin(angle); // 切向力
            float fvy = 3f * (float)Math.cos(angle);
            solver.addForceAndDensity(x, y, fvx, fvy, 2f);
        }
    }

    /**
     * 喷泉预设：底部中央向上喷射密度和向上的力
     */
    private void applyFountain() {
        // t oscillates the jet: vy ranges from -11 to -5, negative meaning toward smaller rows.
        float t = frameIndex * 0.08f;
        int cx = GRID / 2;
        int by = GRID - 5; // 底部区域
        // 向上注射
        for (int dx = -2; dx <= 2; dx++) {
            float vy = -8f - (float)Math.sin(t) * 3;
            // Five columns, 38 to 42, at row 75; the sideways force dx·0.3, from -0.6 to 0.6, fans
            // the jet outward.
            solver.addForceAndDensity(cx + dx, by, dx * 0.3f, vy, 4f);
        }
    }

    /**
     * 下雨预设：顶部向下飘落的密度
     */
    private void applyRain() {
        // 每帧随机在顶部注入密度和下落的力
        for (int i = 0; i < 4; i++) {
            // x covers 1..80 and y 1..26, the top third; vx lies in [-0.25, 0.25) and vy in [0,
            // 2), a gentle drift toward larger rows.
            int x = 1 + random.nextInt(GRID);
            int y = 1 + random.nextInt(GRID / 3);
            float vx = (random.nextFloat() - 0.5f) * 0.5f;
            float vy = random.nextFloat() * 2f;
            solver.addForceAndDensity(x, y, vx, vy, 3f);
        }
    }

    private void applyFirework() {
        // 烟花爆发：中心一次性注入向四面八方的密度
        int cx = 27 + random.nextInt(GRID / 3);
        int cy = 27 + random.nextInt(GRID / 3);
        float speed = 6f;
        // 18 directions at 20° steps, all aimed at the same cell with density 6 each, then 15
        // more, so that cell receives 123 density in one frame.
        for (int i = 0; i < 360; i += 20) {
            float rad = (float)Math.toRadians(i);
            float vx = (float)Math.cos(rad) * speed;
            float vy = (float)Math.sin(rad) * speed;
            solver.addForceAndDensity(cx, cy, vx, vy, 6f);
        }
        // 中心密度
        solver.addForceAndDensity(cx, cy, 0f, 0f, 15f);
    }

    /**
     * 螺旋预设：密度沿螺旋线注入并绕中心流动
     */
    private void applySpiral() {
        int cx = GRID / 2, cy = GRID / 2;
        float t = frameIndex * 0.06f;
        int arms = 4; // 螺旋臂数
        // 4 arms at 90° offsets, each with 18 points at radii 4, 6, …, 38, so 72 injections per
        // frame; the angle grows 0.12 rad per cell of radius, bending each arm, and t turns the
        // whole pattern.
        for (int arm = 0; arm < arms; arm++) {
            float armOffset = (float)(arm * 2 * Math.PI / arms);
            // 从内向外沿螺旋臂注入
            for (int r = 4; r < 40; r += 2) {
                float angle = r * 0.12f + armOffset + t;
                int x = (int)(cx + Math.cos(angle) * r);
                int y = (int)(cy + Math.sin(angle) * r);
                x = Math.max(1, Math.min(GRID, x));
                y = Math.max(1, Math.min(GRID, y));
                // Tangential force of magnitude 1.5, perpendicular to the radius at each point.
                float fvx = (float)(-Math.sin(angle) * 1.5);
                float fvy = (float)(Math.cos(angle) * 1.5);
                solver.addForceAndDensity(x, y, fvx, fvy, 3f);
            }
        }
    }

    /**
     * 海浪预设：底部波浪形的密度流
     */
    private void applyTide() {
        float t = frameIndex * 0.05f;
        // Samples x = 2, 4, …, 78, 39 points; y = (int)(74 + 4·wave) lies in 70..78. At wave = 1
        // the force is -5 and density 4, at wave = -1 they drop to -1 and 2.
        for (int x = 2; x < GRID; x += 2) {
            float wave = (float)Math.sin(x * 0.18f + t);
            int y = (int)(GRID - 6 + 4f * wave);
            y = Math.max(1, Math.min(GRID, y));
            solver.addForceAndDensity(x, y, 0.8f, -3f - 2f * wave, wave + 3f);
        }
    }

    /**
     * 混乱预设：随机方向的剧烈流动
     */
    private void applyChaos() {
        for (int i = 0; i < 6; i++) {
            // nextInt(76) keeps x and y in 2..77; speed is 2..7 in a uniformly random direction.
            int x = 2 + random.nextInt(GRID - 4);
            int y = 2 + random.nextInt(GRID - 4);
            float angle = random.nextFloat() * 2 * (float)Math.PI;
            float speed = 2f + random.nextFloat() * 5f;
            float vx = (float)Math.cos(angle) * speed;
            float vy = (float)Math.sin(angle) * speed;
            solver.addForceAndDensity(x, y, vx, vy, 4f);
        }
    }

    // ==================== 渲染 ====================

    /**
     * 将密度场渲染到 Bitmap，再 Canvas.drawBitmap
     *
     * 颜色映射设计要点：
     * - 密度低时渐变暗淡
     * - value = min(density, 1.0) * 0.7 + 0.3：密度 0.05→0.33（接近底色），密度 1.0→1.0（全亮）
     * - 无密度像素用底色 0xFF0A0E14，与卡片背景融合
     */
    private void render() {
        float[] dens = solver.density;

        for (int row = 0; row < GRID; row++) {
            for (int col = 0; col < GRID; col++) {
                // Solver arrays carry a one-cell border with stride GRID + 2, so interior cell
                // (row+1, col+1) is read; e.g. row 0, col 0 reads index 83.
                float d = dens[(row + 1) * (GRID + 2) + col + 1];
                // 限制最大密度（避免溢出）
                d = Math.max(Math.min(d, 1.0f), 0f);

                int pi = row * GRID + col;

                // Tiny densities are drawn as background so faint residue left by fading does not
                // tint the whole surface.
                if (d > 0.001f) {
                    float hue;
                    float sat;
                    if (colorTheme >= 0) {
                        // 主题配色：色相在配色范围内随坐标微变化，产生渐变效果
                        float[] theme = COLOR_THEMES[colorTheme];
                        // 基于坐标和时间的色相偏移（0 ~ theme[1] 范围）
                        float hueVar = ((col * 3.5f + row * 2.5f + frameIndex * 0.3f) % theme[1]);
                        // Hue drifts diagonally and over time within the theme's band. Example:
                        // theme 1 (start 0, range 55), col 10, row 4, frameIndex 0 gives 35 + 10 =
                        // 45, so hue 45.
                        hue = (theme[0] + hueVar) % 360f;
                        sat = theme[2];
                    } else {
                        hue = colorHue;
                        sat = colorSaturation;
                    }

                    // Example: d = 0.5 gives value 0.65; the 0.3 floor keeps any drawn ink from
                    // being black.
                    float val = d * 0.7f + 0.3f;
                    pixels[pi] = Color.HSVToColor(new float[]{hue, sat, val});
                } else {
                    // 无密度：深灰底色（与卡片背景融合）
                    pixels[pi] = 0xFF0A0E14;
                }
            }
        }

        // 写入 Bitmap 再绘制
        renderBitmap.setPixels(pixels, 0, GRID, 0, 0, GRID, GRID);

        // lockCanvas can return null while the surface is unavailable; the frame is then skipped
        // and nothing is posted.
        SurfaceHolder holder = getHolder();
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas();
            if (canvas != null) {
                // 清空背景
                canvas.drawColor(0xFF0A0E14);
                // 缩放绘制到 SurfaceView 尺寸
                Rect src = new Rect(0, 0, GRID, GRID);
                // Stretches the 80×80 bitmap to the canvas; in a non-square view cells become
                // rectangles, matching the separate x and y cell mapping used for touches.
                Rect dst = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
                canvas.drawBitmap(renderBitmap, src, dst, smoothPaint);
            }
        } finally {
            if (canvas != null) {
                // Each successful lock must be paired with unlockCanvasAndPost, hence the finally.
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    // ==================== 触摸事件 ====================

    /**
     * 多点触摸支持
     *
     * 支持拖拽与双击，触摸时注入密度+力场：
     * - ACTION_DOWN / ACTION_POINTER_DOWN：中心格注入密度，并按笔刷半径向四周注入
     * - ACTION_MOVE：沿移动轨迹注入密度 + 力向量，密度注入量随手指移动距离缩放
     * - ACTION_POINTER_UP / ACTION_CANCEL / ACTION_UP：清除对应手指状态
     * - 双击（300ms内+50px）：触发半径 5 格的爆炸
     *
     * @return true 已消费事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before surfaceCreated there is no solver, so touches fall back to default View handling.
        if (solver == null) return super.onTouchEvent(event);

        int action = event.getActionMasked();
        int idx    = event.getActionIndex();
        // For ACTION_MOVE these refer to pointer 0 and are not used; moves loop over every pointer
        // instead.
        int pid    = event.getPointerId(idx);

        switch (action) {

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                handlePointerDown(event, idx, pid);
                // 双击检测（仅首点触发）
                if (action == MotionEvent.ACTION_DOWN) {
                    checkDoubleClick(event.getX(), event.getY());
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // 遍历所有正在追踪的手指
                for (int i = 0; i < event.getPointerCount(); i++) {
                    int p = event.getPointerId(i);
                    // Skips pointers whose DOWN was ignored (id of MAX_FINGERS or more) or that
                    // have already lifted.
                    if (p >= MAX_FINGERS || !fingerDown[p]) continue;

                    float x = event.getX(i), y = event.getY(i);
                    int cx = (int)(x / getWidth()  * GRID) + 1;
                    int cy = (int)(y / getHeight() * GRID) + 1;
                    cx = Math.max(1, Math.min(GRID, cx));
                    cy = Math.max(1, Math.min(GRID, cy));

                    // 步长插值（8px 一个采样点），防止快速移动时跳格
                    float dx = x - lastTouchX[p], dy = y - lastTouchY[p];
                    // Example: a 40 px move gives steps = 5 and six samples s = 0..5, the first at
                    // the old position; each gets force dx·0.6/5 and density (4 + 4)/5 = 1.6, so
                    // faster strokes deposit more ink in total.
                    float dist = (float) Math.sqrt(dx * dx + dy * dy);
                    int steps = Math.max(1, (int)(dist / 8f));
                    for (int s = 0; s <= steps; s++) {
                        float t = (float)s / steps;
                        int ix = (int)((lastTouchX[p] + dx * t) / getWidth()  * GRID) + 1;
                        int iy = (int)((lastTouchY[p] + dy * t) / getHeight() * GRID) + 1;
                        ix = Math.max(1, Math.min(GRID, ix));
                        iy = Math.max(1, Math.min(GRID, iy));
                        // 密度与移动距离正相关
                        float speed = 4f + dist * 0.1f;
                        addSymmetricForce(ix, iy, dx * 0.6f / steps, dy * 0.6f / steps, speed / steps);
                    }

                    // Updated only after sampling, since the interpolation starts from the
                    // previous position.
                    lastTouchX[p] = x;
                    lastTouchY[p] = y;
                }
                break;
            }

            // Only the lifting pointer's slot is cleared; its stored position stays but is ignored
            // while fingerDown is false.
            case MotionEvent.ACTION_POINTER_UP: {
                // 多点触摸中某个手指抬起：清除，其他手指继续追踪
                if (pid < MAX_FINGERS) fingerDown[pid] = false;
                break;
            }

            // UP ends the gesture and CANCEL aborts it, so every slot is cleared and held-ink
            // injection stops on the next frame.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // 主手指或取消：清除所有手指状态
                for (int i = 0; i < MAX_FINGERS; i++) fingerDown[i] = false;
                break;
            }
        }
        // Consuming every event once the solver exists keeps later MOVE and UP events of the
        // gesture coming to this view.
        return true;
    }

    /**
     * 处理手指按下（ACTION_DOWN 主手指 / ACTION_POINTER_DOWN 后续手指）
     *
     * 注入方案：
     * - 中心格 (cx,cy)：经 addSymmetricForce 注入密度 10，保证对称传播
     * - 笔刷半径内其余格：直接注入密度 3 和由中心向外的力
     */
    private synchronized void handlePointerDown(MotionEvent event, int idx, int pid) {
        // Pointer ids of MAX_FINGERS or more are ignored entirely, so they inject nothing on DOWN
        // or MOVE.
        if (pid >= MAX_FINGERS) return;
        fingerDown[pid] = true;

        float x = event.getX(idx), y = event.getY(idx);
        lastTouchX[pid] = x;
        lastTouchY[pid] = y;

        // px → 网格格坐标
        int cx = (int)(x / getWidth()  * GRID) + 1;
        int cy = (int)(y / getHeight() * GRID) + 1;

        cx = Math.max(1, Math.min(GRID, cx));
        cy = Math.max(1, Math.min(GRID, cy));

        // 中心格：addSymmetricForce 确保对称传播（大量墨水初始注入）
        addSymmetricForce(cx, cy, 0f, 0f, 10f);

        // 笔刷范围：以中心格向四周扩散，brushSize 决定扩散半径
        int r = brushSize; // 半径（格）
        // Example: brushSize 2 covers a 5×5 square, 24 cells around the centre, each pushed
        // outward by (dx, dy)·0.8, up to 1.6 per axis at the corners; cells past the grid edge are
        // skipped.
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                if (dx == 0 && dy == 0) continue; // 跳过中心（已由 addSymmetricForce 注入）
                int x2 = cx + dx, y2 = cy + dy;
                if (x2 < 1 || x2 > GRID || y2 < 1 || y2 > GRID) continue;
                // 直接注入（非对称）
                solver.addForceAndDensity(x2, y2, dx * 0.8f, dy * 0.8f, 3f);
            }
        }
    }

    /**
     * 双击检测（300ms 内 + 50px 范围）
     *
     * 从 ACTION_DOWN 主事件捕获，不追踪 pid。
     */
    private void checkDoubleClick(float x, float y) {
        long now = System.currentTimeMillis();
        float dx = x - lastClickX, dy = y - lastClickY;
        // Both a gap under 300 ms and a distance under 50 px are needed. Every DOWN is recorded
        // regardless, so three quick taps in place trigger two explosions.
        boolean doubleTap = (now - lastClickTime < 300)
                && (Math.sqrt(dx * dx + dy * dy) < 50);
        if (doubleTap) {
            triggerExplosion(x, y);
        }
        lastClickTime = now;
        lastClickX = x;
        lastClickY = y;
    }

    /**
     * 触发爆炸效果：双击时从指定位置向四周发射密度和力场
     */
    private synchronized void triggerExplosion(float x, float y) {
        int cx = (int)(x / getWidth() * GRID) + 1;
        int cy = (int)(y / getHeight() * GRID) + 1;
        // The centre is clamped to 3..78; cells of the radius-5 disc that still fall outside
        // 1..GRID are skipped below.
        cx = Math.max(3, Math.min(GRID - 2, cx));
        cy = Math.max(3, Math.min(GRID - 2, cy));

        int radius = 5;
        // 从中心辐射注入密度 + 径向力
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                int px = cx + dx, py = cy + dy;
                if (px < 1 || px > GRID || py < 1 || py > GRID) continue;
                float dist = (float) Math.sqrt(dx * dx + dy * dy);
                // Drops the corners of the 11×11 square so the blast is a disc.
                if (dist > radius) continue;
                // Linear falloff: the centre gets density 8 and no force; distance 1 gives density
                // 6.4 and an outward push of 6.4; dx = 3, dy = 4 is at distance 5, so strength 0
                // adds nothing.
                float strength = 1f - dist / radius;
                // 径向力：从中心向外推（中心格无方向，不施力）
                float fvx = dist > 0 ? (dx / dist) * strength * 8f : 0f;
                float fvy = dist > 0 ? (dy / dist) * strength * 8f : 0f;
                solver.addForceAndDensity(px, py, fvx, fvy, strength * 8f);
            }
        }
    }
}
