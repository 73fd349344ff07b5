package com.zenviria.workshop.newui.laboratory.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The level's bubble dial. setAngle takes roll and pitch in radians; the bubble moves from the
 * centre by the sine of each angle, so a flat phone keeps it in the middle ring.
 */
public class LevelView extends View {

    private final Paint dialPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double roll;
    private double pitch;

    public LevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dialPaint.setColor(Color.parseColor("#E8F5E9"));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3f);
        linePaint.setColor(Color.parseColor("#388E3C"));
        bubblePaint.setColor(Color.parseColor("#66BB6A"));
    }

    public void setAngle(double rollAngle, double pitchAngle) {
        roll = rollAngle;
        pitch = pitchAngle;
        invalidate();
    }

    /** The bubble's offset from the centre as a share of the free radius, x then y, each -1..1. */
    private float[] bubbleOffset() {
        return new float[]{(float) Math.sin(roll), (float) -Math.sin(pitch)};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - linePaint.getStrokeWidth();
        float bubble = radius / 6f;
        canvas.drawCircle(cx, cy, radius, dialPaint);
        canvas.drawCircle(cx, cy, radius, linePaint);
        canvas.drawCircle(cx, cy, bubble * 1.3f, linePaint);
        canvas.drawLine(cx - radius, cy, cx + radius, cy, linePaint);
        canvas.drawLine(cx, cy - radius, cx, cy + radius, linePaint);
        float[] offset = bubbleOffset();
        float free = radius - bubble;
        canvas.drawCircle(cx + offset[0] * free, cy + offset[1] * free, bubble, bubblePaint);
    }
}
