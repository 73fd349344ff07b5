/*
 * Draws a rounded bar filled with a linear gradient over mColors, along the orientation set in XML
 * and inset by the ring's stroke width. Every touch event from down to up or cancel maps the
 * finger position to a fraction from 0 to 1. That fraction places the ring, triggers a redraw, and
 * goes to colorAt, which matches the gradient's evenly spaced stops; the colour is reported to the
 * listener. onStartTrackingTouch and onStopTrackingTouch bracket each gesture.
 */
package com.zenviria.workshop.newui.home.led.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenviria.workshop.R;

/**
 * A colour bar: a gradient over the given colours; touching or dragging along it picks the colour
 * under the finger, marked by a ring (attributes: ColorPickerView styleable).
 */
public class SettingColorPickerView extends View {

    public interface OnColorPickerChangeListener {
        void onColorChanged(SettingColorPickerView picker, int color);

        void onStartTrackingTouch(SettingColorPickerView picker);

        void onStopTrackingTouch(SettingColorPickerView picker);
    }

    private static final int HORIZONTAL = 0;

    private int[] mColors = {Color.WHITE, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
            Color.MAGENTA, Color.BLACK};
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBar = new RectF();
    private final int mOrientation;
    private final boolean mIndicatorEnable;
    /** Where the ring is, 0-1 along the bar. */
    private float mFraction = -1;
    private OnColorPickerChangeListener mListener;

    public SettingColorPickerView(Context context) {
        this(context, null);
    }

    public SettingColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorPickerView);
        mIndicatorPaint.setColor(a.getColor(R.styleable.ColorPickerView_indicatorColor, Color.WHITE));
        mIndicatorEnable = a.getBoolean(R.styleable.ColorPickerView_indicatorEnable, true);
        mOrientation = a.getInt(R.styleable.ColorPickerView_orientation, HORIZONTAL);
        a.recycle();
        mIndicatorPaint.setStyle(Paint.Style.STROKE);
        mIndicatorPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setOnColorPickerChangeListener(OnColorPickerChangeListener listener) {
        mListener = listener;
    }

    public void setColors(int... colors) {
        // A linear gradient needs at least two colours, so a single colour is doubled into a flat
        // bar, and colorAt then mixes it with itself.
        mColors = colors.length == 1 ? new int[]{colors[0], colors[0]} : colors;
        invalidate();
    }

    private boolean horizontal() {
        return mOrientation == HORIZONTAL;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by the ring's stroke width so a ring at either end is not clipped.
        float pad = mIndicatorPaint.getStrokeWidth();
        mBar.set(pad, pad, getWidth() - pad, getHeight() - pad);
        mBarPaint.setShader(horizontal()
                ? new LinearGradient(mBar.left, 0, mBar.right, 0, mColors, null, Shader.TileMode.CLAMP)
                : new LinearGradient(0, mBar.top, 0, mBar.bottom, mColors, null, Shader.TileMode.CLAMP));
        // Half the shorter side rounds the ends fully and makes the ring as thick as the bar.
        // Example: 300 x 40 at density 2 gives pad 6, bar 6..294 by 6..34, radius 14.
        float radius = Math.min(mBar.width(), mBar.height()) / 2;
        canvas.drawRoundRect(mBar, radius, radius, mBarPaint);
        if (mIndicatorEnable && mFraction >= 0) {
            float x = horizontal() ? mBar.left + mFraction * mBar.width() : mBar.centerX();
            float y = horizontal() ? mBar.centerY() : mBar.top + mFraction * mBar.height();
            canvas.drawCircle(x, y, radius, mIndicatorPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                pick(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                pick(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pick(event);
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void pick(MotionEvent event) {
        float length = horizontal() ? getWidth() : getHeight();
        float pos = horizontal() ? event.getX() : event.getY();
        // Measured against the full view length and clamped. Width 300: touch at 150 gives 0.5,
        // -20 gives 0, 400 gives 1. A zero length gives 0.
        mFraction = length <= 0 ? 0 : Math.max(0, Math.min(1, pos / length));
        invalidate();
        if (mListener != null) {
            mListener.onColorChanged(this, colorAt(mFraction));
        }
    }

    /** The gradient's colour at a fraction of the bar, each channel (alpha too) mixed linearly. */
    private int colorAt(float fraction) {
        int segments = mColors.length - 1;
        // Example: eight colours make 7 segments; fraction 0.5 gives 3.5, so i = 3 and t = 0.5,
        // halfway from GREEN to CYAN: (0, 255, 128). The min keeps fraction 1 in the last segment
        // (i = 6, t = 1), which yields the last colour.
        int i = Math.min((int) (fraction * segments), segments - 1);
        float t = fraction * segments - i;
        int from = mColors[i];
        int to = mColors[i + 1];
        return Color.argb(mix(Color.alpha(from), Color.alpha(to), t), mix(Color.red(from), Color.red(to), t),
                mix(Color.green(from), Color.green(to), t), mix(Color.blue(from), Color.blue(to), t));
    }

    private static int mix(int a, int b, float t) {
        // Rounds to the nearest channel value; 0 to 255 at t = 0.5 is 127.5, which becomes 128.
        return Math.round(a + (b - a) * t);
    }
}
