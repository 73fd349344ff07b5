/*
 * Stand-in for the QuadFlask colour picker's wheel (com.flask.colorpicker), which Maven Central
 * does not serve. Written from the callers: WHEEL_TYPE, and what ColorPickerDialogBuilder needs.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A wheel of colour dots in rings: hue goes round, saturation grows outward, all at the set
 * lightness. A touch selects the nearest dot.
 */
public class ColorPickerView extends View {

    /** CIRCLE: dots of one size; FLOWER: dots grow toward the rim. */
    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WHEEL_TYPE wheelType = WHEEL_TYPE.FLOWER;
    private int rings = 10;
    private float hue;
    private float saturation;
    private float lightness = 1f;

    /**
     * Only this constructor exists, so the view cannot be inflated from a layout file; QuadFlask's
     * view also has the AttributeSet constructors that XML inflation needs.
     */
    public ColorPickerView(Context context) {
        super(context);
    }

    public void setWheelType(WHEEL_TYPE type) {
        wheelType = type;
        invalidate();
    }

    /** The number of rings, the centre dot included. */
    public void setDensity(int density) {
        rings = Math.max(2, density);
        invalidate();
    }

    /**
     * The alpha of the colour is dropped, because Color.colorToHSV keeps only hue, saturation and
     * value, and getSelectedColor always returns an opaque colour; QuadFlask's picker keeps the
     * alpha it was given.
     */
    public void setColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hue = hsv[0];
        saturation = hsv[1];
        lightness = hsv[2];
        invalidate();
    }

    public float getLightness() {
        return lightness;
    }

    public void setLightness(float value) {
        lightness = value;
        invalidate();
    }

    public int getSelectedColor() {
        return Color.HSVToColor(new float[]{hue, saturation, lightness});
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (width == 0) {
            width = Math.round(280 * getResources().getDisplayMetrics().density);
        }
        setMeasuredDimension(width, width);
    }

    private float spacing() {
        return Math.min(getWidth(), getHeight()) / 2f / (rings - 0.5f);
    }

    private float dotRadius(int ring) {
        float r = spacing() * 0.45f;
        return wheelType == WHEEL_TYPE.FLOWER ? r * (0.5f + 0.5f * ring / (rings - 1f)) : r;
    }

    private static int dotsIn(int ring) {
        return ring == 0 ? 1 : ring * 6;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float spacing = spacing();
        int[] selected = nearestDot(hue, saturation);
        paint.setStyle(Paint.Style.FILL);
        for (int ring = 0; ring < rings; ring++) {
            int count = dotsIn(ring);
            for (int j = 0; j < count; j++) {
                float angle = 360f * j / count;
                double rad = Math.toRadians(angle);
                float x = cx + (float) Math.cos(rad) * ring * spacing;
                float y = cy + (float) Math.sin(rad) * ring * spacing;
                paint.setColor(Color.HSVToColor(new float[]{angle, ring / (rings - 1f), lightness}));
                canvas.drawCircle(x, y, dotRadius(ring), paint);
                if (ring == selected[0] && j == selected[1]) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(spacing * 0.12f);
                    paint.setColor(lightness > 0.5f ? Color.BLACK : Color.WHITE);
                    canvas.drawCircle(x, y, dotRadius(ring) + spacing * 0.1f, paint);
                    paint.setStyle(Paint.Style.FILL);
                }
            }
        }
    }

    /** {ring, index in ring} of the dot closest to a hue and saturation. */
    private int[] nearestDot(float h, float s) {
        int ring = Math.round(s * (rings - 1));
        int count = dotsIn(ring);
        return new int[]{ring, Math.round(h / 360f * count) % count};
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float dx = event.getX() - getWidth() / 2f;
            float dy = event.getY() - getHeight() / 2f;
            int ring = Math.min(rings - 1, Math.round((float) Math.hypot(dx, dy) / spacing()));
            float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
            int count = dotsIn(ring);
            int index = Math.round((angle < 0 ? angle + 360f : angle) / 360f * count) % count;
            hue = 360f * index / count;
            saturation = ring / (rings - 1f);
            invalidate();
            if (action == MotionEvent.ACTION_UP) {
                performClick();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
