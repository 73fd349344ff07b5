/*
 * Draws a top-down sky dial that turns with the compass heading. setHeading and setPositions store
 * their values and invalidate, and onDraw then redraws the two rings, the north mark and each body
 * from the latest values. Positions are {azimuth, altitude} pairs in degrees. Either may be null
 * until it is set, and that body is then skipped.
 */
package com.zenviria.workshop.newui.laboratory.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The sky seen from above, turned with the phone: the top of the circle is where the phone
 * points. The sun and moon stand at their azimuth, nearer the middle the higher they are; below
 * the horizon they sit on the rim, hollow.
 */
public class SkyCompassView extends View {
    /**
     * Paints are reused across frames, so sunPaint and moonPaint get their fill or stroke style
     * set anew on every drawBody call.
     */
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint northPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sunPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint moonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float heading;
    private double[] sun;
    private double[] moon;

    public SkyCompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);
        ringPaint.setColor(Color.GRAY);
        northPaint.setColor(Color.RED);
        northPaint.setTextSize(18 * density);
        northPaint.setTextAlign(Paint.Align.CENTER);
        sunPaint.setColor(Color.parseColor("#FFB300"));
        sunPaint.setStrokeWidth(3 * density);
        moonPaint.setColor(Color.parseColor("#90A4AE"));
        moonPaint.setStrokeWidth(3 * density);
    }

    public void setHeading(float heading) {
        this.heading = heading;
        invalidate();
    }

    /**
     * Either array may be null, which hides that body on the next draw.
     */
    public void setPositions(double[] sun, double[] moon) {
        this.sun = sun;
        this.moon = moon;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The outer ring is 85% of the smaller half-dimension, which leaves room for the N label
        // drawn at 1.1 r.
        float r = Math.min(cx, cy) * 0.85f;
        canvas.drawCircle(cx, cy, r, ringPaint);
        // The inner ring at half the radius marks 45 degrees of altitude, by the mapping in
        // drawBody.
        canvas.drawCircle(cx, cy, r / 2, ringPaint);
        // North sits at minus the heading, so with heading 90 (phone pointing east) the N is drawn
        // on the left. Adding a third of the text size to y roughly centres the letter on that
        // point.
        double north = Math.toRadians(-heading);
        canvas.drawText("N", cx + (float) Math.sin(north) * r * 1.1f, cy - (float) Math.cos(north) * r * 1.1f + northPaint.getTextSize() / 3, northPaint);
        drawBody(canvas, sun, sunPaint, cx, cy, r);
        drawBody(canvas, moon, moonPaint, cx, cy, r);
    }

    private void drawBody(Canvas canvas, double[] position, Paint paint, float cx, float cy, float r) {
        if (position == null) {
            return;
        }
        // Angles run clockwise from the top: x uses sin and y subtracts cos, so a = 0 lands
        // straight up and a = 90 lands to the right.
        double a = Math.toRadians(position[0] - heading);
        // Altitude 90 maps to the centre, 45 to r/2, and just above 0 to r. At or below the
        // horizon the body is pinned to the rim.
        float distance = position[1] > 0 ? (float) (r * (90 - position[1]) / 90) : r;
        // The body is filled when above the horizon and drawn as an outline only when at or below
        // it.
        paint.setStyle(position[1] > 0 ? Paint.Style.FILL : Paint.Style.STROKE);
        canvas.drawCircle(cx + (float) Math.sin(a) * distance, cy - (float) Math.cos(a) * distance, r / 10, paint);
    }
}
