/*
 * Draws the AR measuring overlay: a faint grid, a center crosshair, and either a live line from a
 * start point to the crosshair or a fixed line between two points, each with a distance label,
 * plus a short-lived focus bracket. Callers drive it through setMeasuring, setStartPoint,
 * setCurrentDistance, showStaticResult and clearAll; each changes the shared drawing state and
 * calls invalidate so that onDraw repaints. A looping animator resizes the start point's halo and
 * forces a redraw on each frame. The animator and the focus timer are stopped when the view
 * detaches.
 */
package com.zenviria.workshop.newui.laboratory.arruler.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * AR 测量叠加视图 - 自定义绘制标记
 */
public class ArOverlayView extends View {

    /**
     * Center of the focus bracket in view pixels, set by showFocusIndicator.
     */
    private float focusX;
    private float focusY;
    private ValueAnimator pulseAnimator;

    private PointF startPt;
    private PointF endPt;
    private float currentDistance = 0f;
    private String unitLabel = "cm";
    /**
     * Live and static modes: setMeasuring and showStaticResult each turn the other mode off, so
     * onDraw normally draws only one of the two lines.
     */
    private boolean measuring = false;
    private boolean showStatic = false;
    /**
     * Halo radius written by the pulse animator, swinging between 8 and 28 pixels.
     */
    private float pulseRadius = 8f;

    private final Paint crosshairPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint focusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean focusVisible = false;
    /**
     * Kept in one field so the same instance can be removed before reposting and again on detach.
     */
    private final Runnable hideFocusRunnable = () -> {
        focusVisible = false;
        invalidate();
    };

    public ArOverlayView(Context context) {
        super(context);
        init();
    }

    public ArOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ArOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        crosshairPaint.setColor(Color.parseColor("#18FFFF"));
        crosshairPaint.setStyle(Paint.Style.STROKE);
        crosshairPaint.setStrokeWidth(1.5f);

        linePaint.setColor(Color.parseColor("#00B0FF"));
        linePaint.setStrokeWidth(3f);
        linePaint.setPathEffect(new DashPathEffect(new float[]{12, 6}, 0));

        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setColor(Color.parseColor("#18FFFF"));

        labelBgPaint.setColor(Color.parseColor("#99000000"));
        labelBgPaint.setStyle(Paint.Style.FILL);

        labelTextPaint.setColor(Color.WHITE);
        labelTextPaint.setTextSize(42f);
        labelTextPaint.setFakeBoldText(true);
        labelTextPaint.setTextAlign(Paint.Align.CENTER);

        gridPaint.setColor(Color.parseColor("#1AFFFFFF"));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(0.5f);

        focusPaint.setColor(Color.WHITE);
        focusPaint.setStyle(Paint.Style.STROKE);
        focusPaint.setStrokeWidth(3f);

        // The animation starts as soon as the view is built, not when measuring begins, so the
        // view redraws on every frame even while idle.
        startPulseAnimation();
    }

    public void showFocusIndicator(float x, float y) {
        focusX = x;
        focusY = y;
        focusVisible = true;
        // Removing the pending hide first restarts the 1200 ms timer, so repeated taps keep the
        // bracket visible until 1.2 s after the last one.
        removeCallbacks(hideFocusRunnable);
        postDelayed(hideFocusRunnable, 1200);
        invalidate();
    }

    private void startPulseAnimation() {
        pulseAnimator = ValueAnimator.ofFloat(8f, 28f);
        pulseAnimator.setDuration(1200);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // REVERSE makes the radius grow from 8 to 28 over 1200 ms and then shrink back, repeating
        // until cancelled.
        pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        pulseAnimator.addUpdateListener(anim -> {
            pulseRadius = (float) anim.getAnimatedValue();
            invalidate();
        });
        pulseAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops the per-frame invalidate calls once the view is off screen.
        if (pulseAnimator != null) pulseAnimator.cancel();
        removeCallbacks(hideFocusRunnable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        // The crosshair sits at the view center, which is also the moving end of the live
        // measuring line.
        float cx = w / 2f, cy = h / 2f;

        drawGrid(canvas, w, h);
        drawCrosshair(canvas, cx, cy);

        if (measuring && startPt != null) {
            // 起点脉冲圈
            pointPaint.setAlpha(60);
            canvas.drawCircle(startPt.x, startPt.y, pulseRadius, pointPaint);
            pointPaint.setAlpha(255);
            canvas.drawCircle(startPt.x, startPt.y, 10, pointPaint);
            // 到准心连线
            canvas.drawLine(startPt.x, startPt.y, cx, cy, linePaint);
            // 距离标签
            drawDistanceLabel(canvas, (startPt.x + cx) / 2, (startPt.y + cy) / 2,
                    String.format("%.1f %s", currentDistance, unitLabel));
        }

        // Static mode ignores the crosshair and uses both stored points; it is skipped if either
        // point is null.
        if (showStatic && startPt != null && endPt != null) {
            canvas.drawLine(startPt.x, startPt.y, endPt.x, endPt.y, linePaint);
            pointPaint.setAlpha(255);
            canvas.drawCircle(startPt.x, startPt.y, 10, pointPaint);
            canvas.drawCircle(endPt.x, endPt.y, 10, pointPaint);
            // The label sits at the segment midpoint: for start (100, 200) and end (500, 600) it
            // is drawn at (300, 400). %.1f keeps one decimal, so 12.345 shows as "12.3 cm".
            drawDistanceLabel(canvas, (startPt.x + endPt.x) / 2, (startPt.y + endPt.y) / 2,
                    String.format("%.1f %s", currentDistance, unitLabel));
        }

        if (focusVisible) {
            // Eight 16-pixel strokes draw only the corners of an 88-pixel square centered on the
            // tap.
            float half = 44f;
            float left = focusX - half;
            float top = focusY - half;
            float right = focusX + half;
            float bottom = focusY + half;
            float corner = 16f;
            canvas.drawLine(left, top + corner, left, top, focusPaint);
            canvas.drawLine(left, top, left + corner, top, focusPaint);
            canvas.drawLine(right - corner, top, right, top, focusPaint);
            canvas.drawLine(right, top, right, top + corner, focusPaint);
            canvas.drawLine(left, bottom - corner, left, bottom, focusPaint);
            canvas.drawLine(left, bottom, left + corner, bottom, focusPaint);
            canvas.drawLine(right - corner, bottom, right, bottom, focusPaint);
            canvas.drawLine(right, bottom, right, bottom - corner, focusPaint);
        }
    }

    private void drawGrid(Canvas canvas, int w, int h) {
        int step = 80;
        // Lines start at 80 and stop before the edge, so none fall on the border; a 400-pixel-wide
        // view gets vertical lines at 80, 160, 240 and 320.
        for (int x = step; x < w; x += step) canvas.drawLine(x, 0, x, h, gridPaint);
        for (int y = step; y < h; y += step) canvas.drawLine(0, y, w, y, gridPaint);
    }

    private void drawCrosshair(Canvas canvas, float cx, float cy) {
        // Each arm is 30 px long and starts 8 px from the center, which leaves a gap around the 3
        // px circle; the left arm spans cx-38 to cx-8.
        int size = 30, gap = 8;
        canvas.drawLine(cx - size - gap, cy, cx - gap, cy, crosshairPaint);
        canvas.drawLine(cx + gap, cy, cx + size + gap, cy, crosshairPaint);
        canvas.drawLine(cx, cy - size - gap, cx, cy - gap, crosshairPaint);
        canvas.drawLine(cx, cy + gap, cx, cy + size + gap, crosshairPaint);
        canvas.drawCircle(cx, cy, 3, crosshairPaint);
    }

    private void drawDistanceLabel(Canvas canvas, float x, float y, String text) {
        float tw = labelTextPaint.measureText(text);
        float pad = 16f;
        // Text is centered on x and y is its baseline, so the box reaches 30 px above and 18 px
        // below it, with 16 px beyond the measured text width on each side.
        RectF rect = new RectF(x - tw / 2 - pad, y - 30, x + tw / 2 + pad, y + 18);
        canvas.drawRoundRect(rect, 8, 8, labelBgPaint);
        canvas.drawText(text, x, y, labelTextPaint);
    }

    /**
     * Changes only the label text; both points stay as they are.
     */
    public void setCurrentDistance(float distance, String unit) {
        this.currentDistance = distance;
        this.unitLabel = unit;
        invalidate();
    }

    public void setMeasuring(boolean measuring) {
        this.measuring = measuring;
        this.showStatic = false;
        if (measuring) {
            // Live mode pins the start to the current view center. Before layout, width and height
            // are 0, which puts it at (0, 0). A later setStartPoint call replaces it.
            startPt = new PointF(getWidth() / 2f, getHeight() / 2f);
        }
        invalidate();
    }

    public void setStartPoint(float x, float y) {
        startPt = new PointF(x, y);
        invalidate();
    }

    public void showStaticResult(float distance, String unit, float sx, float sy, float ex, float ey) {
        this.currentDistance = distance;
        this.unitLabel = unit;
        this.startPt = new PointF(sx, sy);
        this.endPt = new PointF(ex, ey);
        // Switching to static clears measuring, so the live line and halo are no longer drawn.
        this.showStatic = true;
        this.measuring = false;
        invalidate();
    }

    /**
     * Leaves only the grid and crosshair; the focus bracket and pulse animation are not affected.
     */
    public void clearAll() {
        measuring = false;
        showStatic = false;
        startPt = null;
        endPt = null;
        currentDistance = 0f;
        invalidate();
    }
}
