/*
 * Turns a finger-drawn closed stroke, or a preset shape, into a Fourier circle animation. A
 * finished stroke is resampled into 256 points spaced evenly along its length and converted to
 * world units around the view centre. FourierSeries.fromPath then turns those points into circles
 * sorted by amplitude. In animation mode, onDraw chains the first maxCircles circles tip to tail,
 * extends the trace up to animT, and calls invalidate again while animating is true. drawingMode
 * decides whether touches build a stroke; applySampledPath turns it off and clearDrawing turns it
 * back on.
 */
package com.zenviria.workshop.newui.laboratory.fourier;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 主画布：自由涂鸦 → 滑顺重采样 → 傅里叶分解 → 旋转圆叠加动画。
 * 坐标系约定：以 view 中心为原点，x 向右为正，y 向下为正（与屏幕一致）。
 * 公式展示：文字版 z(t) = Σ c_n e^(i2πnt) + 实视觉验证。
 */
public class FourierDrawView extends View {

    /**
     * Sets both the number of DFT coefficients and the trace resolution: trace point k is
     * evaluated at t = k/256, so one full period adds 256 trace vertices.
     */
    private static final int SAMPLE_COUNT = 256;          // 重采样点数
    private static final int MAX_TRACE_POINTS = 2000;

    /** 用户路径完成后回调，参数为原始笔迹点数 */
    public interface OnPathFinishedListener { void onPathFinished(int rawPointCount); }
    /** 动画帧回调：当前可见圆数 + 当前 t，给计数徽章用 */
    public interface OnAnimationStateListener { void onFrame(int visibleCircles, float t); }

    /**
     * finishUserPath fires this before applySampledPath clears rawPoints, so the count reflects
     * the stroke after the 4-pixel filtering in addRawPoint.
     */
    private OnPathFinishedListener pathFinishedListener;
    /**
     * Fires once per animated onDraw with the number of circles actually chained (the smaller of
     * maxCircles and the circle count) and the current animT.
     */
    private OnAnimationStateListener animationStateListener;
    public void setOnPathFinishedListener(OnPathFinishedListener l) { this.pathFinishedListener = l; }
    public void setOnAnimationStateListener(OnAnimationStateListener l) { this.animationStateListener = l; }
    public boolean isAnimating() { return animating; }
    public boolean isDrawingMode() { return drawingMode; }

    // ---- 画笔 ----
    private final Paint rawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ghostPaint = new Paint(Paint.ANTI_ALIAS_FLAG);   // 原始路径淡化
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);  // 圆圈
    private final Paint armPaint = new Paint(Paint.ANTI_ALIAS_FLAG);     // 半径线
    private final Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);     // 笔尖红点
    private final Paint tracePaint = new Paint(Paint.ANTI_ALIAS_FLAG);   // 累积轨迹
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint formulaPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 主公式
    private final Paint formulaBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint formulaSubPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // ---- 状态 ----
    private final List<PointF> rawPoints = new ArrayList<>();
    private final Path rawPath = new Path();
    private final Path tracePath = new Path();
    private FourierSeries series;
    /**
     * Pixel positions of the resampled outline, derived from normXs and normYs with the current
     * centre and scale.
     */
    private float[] ghostXs, ghostYs;   // 原始路径（像素坐标，用于淡化显示）
    /**
     * World-unit coordinates, where one unit is scale pixels from the centre;
     * applySampledPathGhostUpdate rebuilds the pixel arrays from these.
     */
    private float[] normXs, normYs;     // 重采样后未缩放的坐标（存下来供尺寸变化后重新计算）

    private boolean animating = false;
    private boolean showCircles = true;
    private boolean showGhost = true;
    /**
     * True while strokes are accepted; false once a path has been analysed, which makes
     * onTouchEvent defer to the superclass.
     */
    private boolean drawingMode = true;     // 是否处于涂鸦模式（动画是否在播放由 animating 决定）
    /**
     * Fraction of one period in [0, 1); advanceAnimation wraps it back to the start.
     */
    private float animT = 0f;
    private float speed = 1.0f;
    /**
     * Starts at 256; applySampledPath can only lower it to the circle count, and setMaxCircles is
     * the only way to raise it again.
     */
    private int maxCircles = SAMPLE_COUNT;
    /**
     * Zero is a sentinel: the next advanceAnimation call only records the clock, so the first
     * frame does not jump by a stale gap.
     */
    private long lastFrameNanos = 0L;

    /**
     * Pixels per world unit, shared by the stroke-to-world conversion, the ghost outline, the
     * circles and the trace.
     */
    private float scale = 1f;
    private float centerX, centerY;
    private int bottomInset = 0;

    // 重用的评估缓冲
    private final float[] evalOut = new float[2];

    public FourierDrawView(Context c) { super(c); init(); }
    public FourierDrawView(Context c, AttributeSet a) { super(c, a); init(); }
    public FourierDrawView(Context c, AttributeSet a, int d) { super(c, a, d); init(); }

    private void init() {
        rawPaint.setColor(Color.parseColor("#18FFFF"));
        rawPaint.setStyle(Paint.Style.STROKE);
        rawPaint.setStrokeWidth(6f);
        rawPaint.setStrokeCap(Paint.Cap.ROUND);
        rawPaint.setStrokeJoin(Paint.Join.ROUND);

        ghostPaint.setColor(Color.parseColor("#40FFFFFF"));
        ghostPaint.setStyle(Paint.Style.STROKE);
        ghostPaint.setStrokeWidth(3f);
        ghostPaint.setPathEffect(new DashPathEffect(new float[]{10, 8}, 0f));

        circlePaint.setColor(Color.parseColor("#33FFFFFF"));
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(1.5f);

        armPaint.setColor(Color.parseColor("#80FFFFFF"));
        armPaint.setStyle(Paint.Style.STROKE);
        armPaint.setStrokeWidth(2f);

        tipPaint.setColor(Color.parseColor("#FF4081"));
        tipPaint.setStyle(Paint.Style.FILL);

        tracePaint.setColor(Color.parseColor("#00E5FF"));
        tracePaint.setStyle(Paint.Style.STROKE);
        tracePaint.setStrokeWidth(5f);
        tracePaint.setStrokeCap(Paint.Cap.ROUND);
        tracePaint.setStrokeJoin(Paint.Join.ROUND);

        textPaint.setColor(Color.parseColor("#60FFFFFF"));
        textPaint.setTextSize(30f);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // 主公式字号更大、加阴影
        formulaPaint.setColor(Color.WHITE);
        formulaPaint.setTextSize(48f);
        formulaPaint.setTextAlign(Paint.Align.CENTER);
        formulaPaint.setFakeBoldText(true);
        formulaPaint.setShadowLayer(6f, 0f, 2f, Color.parseColor("#AA000000"));

        formulaSubPaint.setColor(Color.parseColor("#B0FFFFFF"));
        formulaSubPaint.setTextSize(26f);
        formulaSubPaint.setTextAlign(Paint.Align.CENTER);
        formulaSubPaint.setShadowLayer(4f, 0f, 2f, Color.parseColor("#AA000000"));

        formulaBgPaint.setColor(Color.parseColor("#80000000"));   // 半透明黑底
        formulaBgPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        // The centre sits above the bottom inset. A world radius of 16 units maps to 42% of the
        // shorter usable side; for example, 1080x1920 with no inset gives 1080*0.42/16 ≈ 28.35 px
        // per unit.
        centerY = (h - bottomInset) / 2f;
        // 留出边距，最大半径填到视图短边的 42%
        scale = Math.min(w, h - bottomInset) * 0.42f / 16f;
    }

    /** 底部留白，画布中心与缩放随之调整 */
    public void setBottomInset(int inset) {
        // An unchanged inset returns early, which avoids a needless ghost and trace rebuild.
        if (bottomInset == inset) return;
        bottomInset = inset;
        centerY = (getHeight() - bottomInset) / 2f;
        // Uses the same scale formula as onSizeChanged, then re-projects the ghost outline from
        // normXs so it stays aligned with the circles.
        scale = Math.min(getWidth(), getHeight() - bottomInset) * 0.42f / 16f;
        // 重算预览区位置
        if (series != null) applySampledPathGhostUpdate();
        invalidate();
    }

    /**
     * Rebuilds the pixel outline from the stored world coordinates and then redraws the trace, so
     * both follow the new centre and scale.
     */
    private void applySampledPathGhostUpdate() {
        // 用采样后的归一化坐标重新计算预览区
        if (normXs == null || normYs == null) return;
        ghostXs = new float[normXs.length];
        ghostYs = new float[normYs.length];
        for (int i = 0; i < normXs.length; i++) {
            ghostXs[i] = centerX + normXs[i] * scale;
            ghostYs[i] = centerY + normYs[i] * scale;
        }
        rebuildTrace();  // 轨迹也是用 world×scale 重算的，必须一起刷新
    }

    // ---- 公开 API ----

    public void setShowCircles(boolean show) { showCircles = show; invalidate(); }
    public void setShowGhost(boolean show) { showGhost = show; invalidate(); }
    /**
     * Multiplies the time step; speed 2 halves the 6-second period to 3 seconds.
     */
    public void setSpeed(float s) { speed = s; }
    public void setMaxCircles(int n) {
        // Clamped to at least 1 but not to the circle count here; onDraw and
        // FourierSeries.evaluate both take the minimum with circles.size().
        maxCircles = Math.max(1, n);
        // Re-evaluates the trace already drawn with the new circle count; this does nothing unless
        // an animation is running.
        rebuildTrace();
    }

    public int getTotalCircles() {
        // Returns 0 before any path has been analysed.
        return series == null ? 0 : series.getCircles().size();
    }

    /** 清空画布，回到自由涂鸦模式 */
    public void clearDrawing() {
        // normXs is left in place; series becomes null, so setBottomInset will not re-project the
        // stale coordinates.
        animating = false;
        rawPoints.clear();
        rawPath.reset();
        tracePath.reset();
        series = null;
        ghostXs = null;
        ghostYs = null;
        drawingMode = true;
        invalidate();
    }

    /** 停止动画（保留最后一帧） */
    public void stopAnimation() {
        // onDraw only calls invalidate while animating, so the last frame stays on screen.
        animating = false;
        // 不改变 drawingMode，让画面保留
    }

    /** 加载预设形状 */
    public void loadPreset(int presetIndex) {
        // The two returned arrays are used directly as world-unit x and y, skipping resampling and
        // pixel conversion; passing true leaves rawPoints untouched.
        float[][] xy = PresetShapes.generate(presetIndex);
        applySampledPath(xy[0], xy[1], true);
    }

    /** 获取当前傅里叶结果的频谱幅度数组（前 N 个） */
    public float[] getSpectrum(int maxN) {
        if (series == null) return new float[0];
        java.util.List<FourierSeries.Circle> circles = series.getCircles();
        // Circles are sorted by descending amplitude, so this returns the maxN largest magnitudes.
        int n = Math.min(maxN, circles.size());
        float[] amps = new float[n];
        for (int i = 0; i < n; i++) amps[i] = circles.get(i).amp;
        return amps;
    }

    /** 获取当前 t 处笔尖的像素坐标 */
    public PointF getTipPosition() {
        // Uses maxCircles and the shared evalOut buffer, so the point matches the red tip drawn by
        // onDraw at the same animT.
        if (series == null) return null;
        series.evaluate(animT, maxCircles, evalOut);
        return new PointF(centerX + evalOut[0] * scale, centerY + evalOut[1] * scale);
    }

    /** 生成当前状态的截图 */
    public Bitmap captureFrame() {
        // Returns null before layout, when the view has no size to render.
        if (getWidth() <= 0 || getHeight() <= 0) return null;
        // draw(c) runs onDraw, which can advance animT and call invalidate; the flag makes a
        // nested capture return null instead of recursing.
        if (isCapturing) return null;  // 防止重入
        isCapturing = true;
        try {
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            // 填充背景色，避免透明
            c.drawColor(Color.parseColor("#0D0D1A"));
            // Drawing after the fill keeps the exported bitmap opaque.
            draw(c);
            return bitmap;
        } finally {
            isCapturing = false;
        }
    }

    /** 缩放截图到目标最大边长 */
    public Bitmap captureScaled(int maxDim) {
        if (getWidth() <= 0 || getHeight() <= 0) return null;
        if (isCapturing) return null;
        isCapturing = true;
        try {
            // The ratio is capped at 1 so the image is never enlarged; for example, 1080x1920 with
            // maxDim 960 gives 0.5 and a 540x960 bitmap.
            float ratio = Math.min(1f, maxDim / (float) Math.max(getWidth(), getHeight()));
            int w = Math.max(1, (int) (getWidth() * ratio));
            int h = Math.max(1, (int) (getHeight() * ratio));
            // RGB_565 has no alpha, which is why the background colour is painted before the view.
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            Canvas c = new Canvas(bitmap);
            // Scaling the canvas lets onDraw work in full-size coordinates while filling the
            // smaller bitmap.
            c.scale(ratio, ratio);
            c.drawColor(Color.parseColor("#0D0D1A"));
            draw(c);
            return bitmap;
        } finally {
            isCapturing = false;
        }
    }

    private boolean isCapturing = false;

    // ---- 触摸：自由涂鸦 ----

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // After a path is analysed, touches no longer draw until clearDrawing restores drawing
        // mode.
        if (!drawingMode) return super.onTouchEvent(e);
        float x = e.getX();
        float y = e.getY();
        switch (e.getActionMasked()) {
            // A new stroke discards the previous stroke, its trace and its series.
            case MotionEvent.ACTION_DOWN:
                // 手指落下 → 清空上一幅画、暂停动画
                animating = false;
                rawPoints.clear();
                rawPath.reset();
                tracePath.reset();   // 把之前的动画轨迹也清理掉
                series = null;       // 暂时没结果
                rawPoints.add(new PointF(x, y));
                rawPath.moveTo(x, y);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // 加历史点，避免手指快速划过时缺段
                int hs = e.getHistorySize();
                for (int i = 0; i < hs; i++) {
                    addRawPoint(e.getHistoricalX(i), e.getHistoricalY(i));
                }
                addRawPoint(x, y);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // Fewer than 8 kept points leaves the stroke visible without analysis; the next
                // ACTION_DOWN clears it.
                if (rawPoints.size() < 8) {
                    // 太短，当作无效，保持自由涂鸦状态
                    return true;
                }
                finishUserPath();
                return true;
        }
        return super.onTouchEvent(e);
    }

    /** 添加一个原始点；距离上一点太近时跳过 */
    private void addRawPoint(float x, float y) {
        // rawPoints holds at least the ACTION_DOWN point, so the last element exists during a
        // normal gesture.
        PointF last = rawPoints.get(rawPoints.size() - 1);
        float d = (x - last.x) * (x - last.x) + (y - last.y) * (y - last.y);
        // Compares squared distances to avoid a square root: a move of (3, 2) gives 13, below 16,
        // so it is dropped.
        if (d < 16f) return;     // 4 像素以下不记
        rawPoints.add(new PointF(x, y));
        rawPath.lineTo(x, y);
    }

    /** 用户松手，开始做 DFT */
    private void finishUserPath() {
        // 1. 把原始点按弧长重采样到 SAMPLE_COUNT 个点（保留形状）
        float[] xs = new float[SAMPLE_COUNT];
        float[] ys = new float[SAMPLE_COUNT];
        resampleUserPath(xs, ys);

        // 2. 转到归一化世界坐标（以中心为原点）
        for (int i = 0; i < SAMPLE_COUNT; i++) {
            // Converts pixels to world units around the centre; with centre (540, 960) and scale
            // 28.35, pixel x 823.5 becomes world x 10.
            xs[i] = (xs[i] - centerX) / scale;
            ys[i] = (ys[i] - centerY) / scale;
        }

        // 3. DFT
        if (pathFinishedListener != null) pathFinishedListener.onPathFinished(rawPoints.size());
        // Passing false makes applySampledPath discard the raw stroke.
        applySampledPath(xs, ys, /*keepRaw=*/false);
    }

    /** 把原始点序列按弧长等距重采样到 SAMPLE_COUNT 点，存到 xOut、yOut */
    private void resampleUserPath(float[] xOut, float[] yOut) {
        int n = rawPoints.size();
        // 1. 各段长度
        float[] cum = new float[n];
        float total = 0f;
        for (int i = 0; i < n; i++) {
            PointF a = rawPoints.get(i);
            // The wrap-around index adds a closing segment from the last point back to the first,
            // as the DFT needs a closed loop.
            PointF b = rawPoints.get((i + 1) % n);   // 闭合路径，首尾也连接
            float d = (float) Math.hypot(b.x - a.x, b.y - a.y);
            cum[i] = d;
            total += d;
        }
        // A degenerate stroke with total length below one pixel is treated as length 1, keeping
        // the targets finite.
        if (total < 1f) total = 1f;

        // 2. 等距取 SAMPLE_COUNT 个点
        int seg = 0;
        float segStart = 0f;
        float segLen = cum[0];
        for (int k = 0; k < SAMPLE_COUNT; k++) {
            // Targets are evenly spaced along the perimeter; a 512 px outline gives one sample
            // every 2 px, so k = 3 targets 6 px.
            float target = k * total / SAMPLE_COUNT;
            // Advances segments until the target falls inside the current one; seg < n - 1 stops
            // at the closing segment.
            while (segStart + segLen < target && seg < n - 1) {
                segStart += segLen;
                seg++;
                segLen = cum[seg];
            }
            PointF a = rawPoints.get(seg);
            PointF b = rawPoints.get((seg + 1) % n);
            // Zero-length segments use fraction 0, and the clamp keeps the sample from
            // overshooting the segment end.
            float frac = segLen == 0f ? 0 : Math.min(1f, (target - segStart) / segLen);
            xOut[k] = a.x + (b.x - a.x) * frac;
            yOut[k] = a.y + (b.y - a.y) * frac;
        }
    }

    /** 设置采样路径并启动动画 */
    private void applySampledPath(float[] xs, float[] ys, boolean fromPreset) {
        // fromPath runs a direct O(N²) DFT, about 65,536 sine/cosine pairs for 256 samples, and
        // returns circles sorted by amplitude.
        series = FourierSeries.fromPath(xs, ys);

        // 保存归一化坐标供尺寸变化后重新计算（用户涂鸦已在调用方转成归一化）
        normXs = new float[xs.length];
        normYs = new float[ys.length];
        // The copies keep the stored world coordinates independent of the caller's arrays.
        System.arraycopy(xs, 0, normXs, 0, xs.length);
        System.arraycopy(ys, 0, normYs, 0, ys.length);

        // 预览区（背景淡显形态）
        ghostXs = new float[xs.length];
        ghostYs = new float[ys.length];
        for (int i = 0; i < xs.length; i++) {
            ghostXs[i] = centerX + xs[i] * scale;
            ghostYs[i] = centerY + ys[i] * scale;
        }
        // Only user strokes clear the raw data; presets leave it, and it is not drawn once
        // drawingMode is false.
        if (!fromPreset) {
            rawPath.reset();
            rawPoints.clear();
        }

        // 切换到动画模式（此时不接收触摸，但仍显示公式和动画）
        drawingMode = false;
        // Caps the slider value at the available circle count, which is 256 for a user stroke.
        maxCircles = Math.min(maxCircles, series.getCircles().size());
        // Restarts at t = 0 with an empty trace; lastFrameNanos 0 makes the next frame start the
        // clock fresh.
        animT = 0f;
        lastFrameNanos = 0;
        tracePath.reset();
        animating = true;

        invalidate();
    }

    /** 当 maxCircles 或尺寸变化时，从头重新评估累积轨迹 */
    private void rebuildTrace() {
        // Does nothing while paused, so the trace from the last frame stays as it is.
        if (series == null || !animating) return;
        tracePath.reset();
        // Replays every trace point up to animT; animT 0.5 gives endIdx 128, which is 129 points
        // from t = 0 to t = 0.5.
        int endIdx = (int) (animT * SAMPLE_COUNT);
        for (int k = 0; k <= endIdx; k++) {
            float t = (float) k / SAMPLE_COUNT;
            series.evaluate(t, maxCircles, evalOut);
            float wx = centerX + evalOut[0] * scale;
            float wy = centerY + evalOut[1] * scale;
            if (k == 0) tracePath.moveTo(wx, wy);
            else tracePath.lineTo(wx, wy);
        }
        invalidate();
    }

    // ---- 动画 ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.parseColor("#0D0D1A"));

        // 网格（轻）
        drawGrid(canvas);

        if (drawingMode) {
            // 涂鸦模式：直接显示原始笔迹 + 提示
            canvas.drawPath(rawPath, rawPaint);
            // The hint and formula card appear only before the first point of a stroke.
            if (rawPoints.isEmpty()) {
                drawFormulaCard(canvas, "z(t) = Σ cₙ·e^(i2πnt)", "任意图形 = 旋转圆的叠加");
                canvas.drawText("☝ 在画布上画一个闭合图形", centerX, centerY - 30, textPaint);
                canvas.drawText("松手后，圆规们会帮你重画它", centerX, centerY + 16, textPaint);
            }
            return;
        }

        // ===== 以下是动画模式 =====
        // 1. 原始路径（淡化，背景虚线）
        if (showGhost && ghostXs != null) {
            // The outline path is rebuilt each frame from the pixel arrays and closed so both ends
            // join.
            Path back = new Path();
            back.moveTo(ghostXs[0], ghostYs[0]);
            for (int i = 1; i < ghostXs.length; i++) back.lineTo(ghostXs[i], ghostYs[i]);
            back.close();
            canvas.drawPath(back, ghostPaint);
        }

        // Advancing time before drawing means the circles, trace and tip all use the same animT.
        if (series == null) return;

        // 2. 推进动画时间
        advanceAnimation();

        // 3. 逐圆画中心 → 半径臂 → 末端
        float cx = centerX, cy = centerY;
        java.util.List<FourierSeries.Circle> circles = series.getCircles();
        int total = Math.min(maxCircles, circles.size());
        double twoPiT = 2.0 * Math.PI * animT;
        for (int i = 0; i < total; i++) {
            FourierSeries.Circle c = circles.get(i);
            // Uses the same angle formula as FourierSeries.evaluate, so the chain ends where the
            // trace is heading.
            double ang = c.freq * twoPiT + c.phase;
            float r = c.amp * scale;
            float x2 = cx + (float) (r * Math.cos(ang));
            float y2 = cy + (float) (r * Math.sin(ang));

            // Circles under 0.6 px radius are not drawn, but they still shift the chain position.
            if (showCircles && r > 0.6f) {
                canvas.drawCircle(cx, cy, r, circlePaint);
                canvas.drawLine(cx, cy, x2, y2, armPaint);
            }
            cx = x2; cy = y2;
        }

        // 4. 累积轨迹线
        canvas.drawPath(tracePath, tracePaint);

        // 5. 笔尖红点
        canvas.drawCircle(cx, cy, 9f, tipPaint);
        canvas.drawCircle(cx, cy, 14f, circlePaint);   // 红点外描边

        // 6. 公式卡片（顶部居中）
        drawFormulaCard(canvas, "z(t) = Σ cₙ·e^(i2πnt)",
                Math.min(maxCircles, series.getCircles().size()) + " / " + series.getCircles().size() + " 个旋转圆");

        // 7. 推动外部回调（更新圆数徽章）
        if (animationStateListener != null) {
            // Reports the capped count, matching the numerator shown on the formula card.
            animationStateListener.onFrame(total, animT);
        }

        // 8. 继续下一帧
        if (animating) invalidate();
    }

    /** 顶部浮动公式卡片：半透明圆角黑底 + 白色主公式 + 浅色副标 */
    private void drawFormulaCard(Canvas canvas, String main, String sub) {
        // The card width follows the wider of the two text lines, plus 56 px of padding.
        float mainW = formulaPaint.measureText(main);
        float subW = formulaSubPaint.measureText(sub);
        float cardW = Math.max(mainW, subW) + 56f;
        float cardH = 90f;
        float left = centerX - cardW / 2f;
        // The card is anchored at 14% of the full view height, independent of the bottom inset.
        float top = getHeight() * 0.14f;
        canvas.drawRoundRect(left, top, centerX + cardW / 2f, top + cardH, 18f, 18f, formulaBgPaint);
        canvas.drawText(main, centerX, top + 44f, formulaPaint);
        canvas.drawText(sub, centerX, top + 82f, formulaSubPaint);
    }

    /** 推进 animT（按 nano 时间，受 speed 影响）*/
    private void advanceAnimation() {
        // The first call after a restart only stores the timestamp and returns, so time starts
        // counting from there.
        if (!animating) return;
        long now = System.nanoTime();
        if (lastFrameNanos == 0) {
            lastFrameNanos = now;
            return;
        }
        // One cycle takes 6 seconds at speed 1; a 16.7 ms frame adds dt ≈ 0.00278, about 0.71 of a
        // 1/256 trace step.
        float elapsedSec = (now - lastFrameNanos) / 1_000_000_000f;
        // speed=1.0 → 整个周期约 6 秒
        float dt = elapsedSec * speed / 6f;
        lastFrameNanos = now;
        float oldT = animT;
        animT += dt;
        // Subtracting the floor keeps only the fractional part even after long gaps; the trace is
        // cleared to start a new cycle.
        if (animT >= 1f) {
            animT -= (float) Math.floor(animT);
            tracePath.reset();   // 轨迹回到起点重新画
            oldT = 0f;
        }
        // 增量补齐 oldT → animT 之间的轨迹点
        int oldIdx = (int) (oldT * SAMPLE_COUNT);
        int newIdx = (int) (animT * SAMPLE_COUNT);
        for (int k = oldIdx + 1; k <= newIdx; k++) {
            float t = (float) k / SAMPLE_COUNT;
            series.evaluate(t, maxCircles, evalOut);
            float wx = centerX + evalOut[0] * scale;
            float wy = centerY + evalOut[1] * scale;
            // The first point after a reset starts a new subpath instead of drawing a line from
            // the origin.
            if (tracePath.isEmpty()) tracePath.moveTo(wx, wy);
            else tracePath.lineTo(wx, wy);
        }
    }

    /**
     * Temporarily recolours circlePaint for the 70 px grid and restores the colour before the
     * circles use it.
     */
    private void drawGrid(Canvas canvas) {
        // 极浅的网格
        int oldColor = circlePaint.getColor();
        circlePaint.setColor(Color.parseColor("#14FFFFFF"));
        float step = 70f;
        for (float x = step; x < getWidth(); x += step) {
            canvas.drawLine(x, 0, x, getHeight(), circlePaint);
        }
        for (float y = step; y < getHeight(); y += step) {
            canvas.drawLine(0, y, getWidth(), y, circlePaint);
        }
        circlePaint.setColor(oldColor);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing animating stops the self-invalidating frame loop once the view leaves the
        // window.
        stopAnimation();
    }
}
