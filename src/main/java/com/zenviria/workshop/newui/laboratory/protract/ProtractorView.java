/*
 * Draws a semicircular scale with two arms and a shaded wedge between them, and lets a finger drag
 * one arm at a time. arms holds degrees measured counter-clockwise from the right end of the base
 * line. onTouchEvent picks and moves an arm, then calls the listener with getAngle. onDraw turns
 * the same angles into screen points around vertexX and vertexY.
 */
package com.zenviria.workshop.newui.laboratory.protract;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A half-circle protractor whose vertex sits at the middle of the bottom edge (inside the
 * padding). Its two arms point at angles from 0° (right along the base line) to 180° (left); a
 * touch moves the arm nearer to it, and the listener hears the angle between the arms.
 */
public class ProtractorView extends View {

    public interface OnAngleChangeListener {
        void onAngleChanged(float degrees);
    }

    private final Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint armPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Each arm stays in 0..180, and which one is larger can change while dragging.
     */
    private final float[] arms = {30f, 120f};
    /**
     * Index of the arm being dragged, or -1 when no drag is active.
     */
    private int movingArm = -1;
    private OnAngleChangeListener listener;

    public ProtractorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        scalePaint.setColor(Color.DKGRAY);
        scalePaint.setStyle(Paint.Style.STROKE);
        scalePaint.setStrokeWidth(density);
        scalePaint.setTextSize(12 * density);
        armPaint.setColor(Color.parseColor("#3F7BF5"));
        armPaint.setStrokeWidth(3 * density);
        armPaint.setStrokeCap(Paint.Cap.ROUND);
        sweepPaint.setColor(Color.parseColor("#553F7BF5"));
    }

    public void setOnAngleChangeListener(OnAngleChangeListener listener) {
        this.listener = listener;
        listener.onAngleChanged(getAngle());
    }

    /** The angle between the two arms, 0° to 180°. */
    public float getAngle() {
        return Math.abs(arms[0] - arms[1]);
    }

    private float vertexX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float vertexY() {
        return getHeight() - getPaddingBottom();
    }

    private float radius() {
        // Half the content width or the full content height, whichever is smaller, so the half
        // circle fits inside the padding.
        return Math.min((getWidth() - getPaddingLeft() - getPaddingRight()) / 2f, vertexY() - getPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 0° points right and angles grow counterclockwise; a touch below the base line holds the
        // arm on the nearer end of the scale.
        double degrees = Math.toDegrees(Math.atan2(vertexY() - event.getY(), event.getX() - vertexX()));
        // A touch right of the vertex but below the base line gives about -10° and becomes 0. One
        // below-left gives about -170° and becomes 180.
        float angle = (float) (degrees >= 0 ? degrees : (degrees < -90 ? 180 : 0));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The arm nearer the touch is chosen, arm 0 on a tie, and it jumps to the touch at
                // once.
                movingArm = Math.abs(arms[0] - angle) <= Math.abs(arms[1] - angle) ? 0 : 1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (movingArm < 0) {
                    return true;
                }
                break;
            default:
                // Any other action, including up, cancel or a second finger, ends the drag. Later
                // moves are ignored until a new down.
                movingArm = -1;
                return true;
        }
        arms[movingArm] = angle;
        invalidate();
        if (listener != null) {
            listener.onAngleChanged(getAngle());
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = vertexX();
        float cy = vertexY();
        float r = radius();
        oval.set(cx - r, cy - r, cx + r, cy + r);
        // Canvas angles run clockwise from the right, so 180 through 360 is the upper half.
        canvas.drawArc(oval, 180, 180, true, scalePaint);
        for (int deg = 0; deg <= 180; deg += 5) {
            double a = Math.toRadians(deg);
            // Ticks are every 5°: longest every 30° (reaching in to 0.88 r), medium every 10°,
            // short otherwise. Labels sit at 0.8 r, centred horizontally.
            float tick = deg % 30 == 0 ? 0.88f : (deg % 10 == 0 ? 0.92f : 0.95f);
            canvas.drawLine(cx + (float) Math.cos(a) * r * tick, cy - (float) Math.sin(a) * r * tick,
                    cx + (float) Math.cos(a) * r, cy - (float) Math.sin(a) * r, scalePaint);
            if (deg % 30 == 0) {
                String label = String.valueOf(deg);
                canvas.drawText(label, cx + (float) Math.cos(a) * r * 0.8f - scalePaint.measureText(label) / 2,
                        cy - (float) Math.sin(a) * r * 0.8f, scalePaint);
            }
        }
        float from = Math.min(arms[0], arms[1]);
        // Angles are negated because canvas angles go clockwise. Arms at 30° and 120° give a wedge
        // that starts at -150 and sweeps 90 to -30.
        canvas.drawArc(cx - r / 4, cy - r / 4, cx + r / 4, cy + r / 4, -from - getAngle(), getAngle(), true, sweepPaint);
        for (float arm : arms) {
            double a = Math.toRadians(arm);
            canvas.drawLine(cx, cy, cx + (float) Math.cos(a) * r, cy - (float) Math.sin(a) * r, armPaint);
        }
    }
}
