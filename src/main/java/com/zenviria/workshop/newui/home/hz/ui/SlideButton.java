/*
 * Toggle drawn entirely in onDraw from the current size, with no animation: the knob jumps from
 * one end to the other. A click, possible because the constructor calls setClickable, flips
 * checked through setChecked and then tells the listener; a direct call to setChecked changes the
 * state silently. The selected state mirrors checked, so selector drawables can follow it.
 */
package com.zenviria.workshop.newui.home.hz.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A switch: a rounded track with a round knob, left when off and right when on. A tap flips it
 * and tells the listener.
 */
public class SlideButton extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int offColor = 0xFFCCCCCC;
    private int onColor = 0xFFFF4040;
    /**
     * Alpha is zero by default, so the knob outline can't be seen until setBigCircleModel gives it
     * a colour.
     */
    private int strokeColor = 0x00FFFFFF;
    private int circleOffColor = 0xFFFFFFFF;
    private int circleOnColor = 0xFFFFFFFF;
    private boolean checked;
    private SlideButtonOnCheckedListener listener;

    public SlideButton(Context context) {
        this(context, null);
    }

    public SlideButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state changes before the listener runs, so the listener receives the new
                // value.
                setChecked(!checked);
                if (listener != null) {
                    listener.onCheckedChangeListener(checked);
                }
            }
        });
    }

    /** Track colour off and on, knob outline, knob colour off and on. */
    public void setBigCircleModel(int offColor, int onColor, int strokeColor, int circleOffColor, int circleOnColor) {
        this.offColor = offColor;
        this.onColor = onColor;
        this.strokeColor = strokeColor;
        this.circleOffColor = circleOffColor;
        this.circleOnColor = circleOnColor;
        invalidate();
    }

    /** Sets the state without telling the listener. */
    public void setChecked(boolean checked) {
        this.checked = checked;
        setSelected(checked);
        invalidate();
    }

    public void setOnCheckedListener(SlideButtonOnCheckedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 50 by 28 dp, which is 150 by 84 px at density 3; resolveSize keeps that unless
        // the parent's exact or at-most size says otherwise.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // Half the height rounds the track's ends fully, and it is also the knob centre's y and
        // its inset from either end.
        float radius = h / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(checked ? onColor : offColor);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // An 84 px tall view gives a track radius of 42 and a knob radius of 42 - 8.4 = 33.6.
        float knob = radius - h / 10;
        float cx = checked ? w - radius : radius;
        paint.setColor(checked ? circleOnColor : circleOffColor);
        canvas.drawCircle(cx, radius, knob, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        canvas.drawCircle(cx, radius, knob, paint);
    }

    public interface SlideButtonOnCheckedListener {
        void onCheckedChangeListener(boolean isChecked);
    }
}
