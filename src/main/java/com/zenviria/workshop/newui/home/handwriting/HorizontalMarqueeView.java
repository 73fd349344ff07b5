package com.zenviria.workshop.newui.home.handwriting;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.zenviria.workshop.R;

/**
 * One line of text (handwritten characters are image spans) scrolling through the view. Left and
 * right move it along the view; up and down turn the line a quarter round so that it reads along
 * the screen's long side held sideways, and move it along that side. A pass of the view's length
 * takes the animation duration times the space factor. It scrolls from the start until stopped.
 */
public class HorizontalMarqueeView extends View {

    private static final long FRAME_MS = 16;
    private static final int LEFT = 0;
    private static final int RIGHT = 1;
    private static final int UP = 2;
    private static final int DOWN = 3;

    private final TextPaint mPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final int mBackgroundColor;
    private int mDirection = LEFT;
    private int mDurationSecond;
    private float mSpace = 1f;
    private CharSequence mText = "";
    private StaticLayout mLayout;
    /** Lowest coordinate of the line along the axis it moves on. */
    private float mPos = Float.NaN;
    private boolean mStart = true;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            if (!mStart) {
                return;
            }
            step();
            invalidate();
            postDelayed(this, FRAME_MS);
        }
    };

    public HorizontalMarqueeView(Context context) {
        this(context, null);
    }

    public HorizontalMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AndTextViewLayout);
        mDurationSecond = a.getInt(R.styleable.AndTextViewLayout_and_text_anim_duration_second, 5);
        if (a.getBoolean(R.styleable.AndTextViewLayout_and_text_anim_right, false)) {
            mDirection = RIGHT;
        } else if (a.getBoolean(R.styleable.AndTextViewLayout_and_text_anim_up, false)) {
            mDirection = UP;
        } else if (a.getBoolean(R.styleable.AndTextViewLayout_and_text_anim_down, false)) {
            mDirection = DOWN;
        }
        mBackgroundColor = a.getColor(R.styleable.AndTextViewLayout_and_text_background_color, Color.TRANSPARENT);
        mPaint.setColor(a.getColor(R.styleable.AndTextViewLayout_and_text_color, Color.BLACK));
        mPaint.setTextSize(a.getDimension(R.styleable.AndTextViewLayout_and_text_size,
                48 * getResources().getDisplayMetrics().scaledDensity));
        String desc = a.getString(R.styleable.AndTextViewLayout_and_text_desc);
        a.recycle();
        setText(desc);
    }

    public void setAnimDuration(int second) {
        mDurationSecond = second;
    }

    public void setTextAnimDown() {
        mDirection = DOWN;
        mPos = Float.NaN;
    }

    /** Factor of the time a pass takes: 1 as set, 2 half as fast, near 0 very fast. */
    public void setSpace(float space) {
        mSpace = space;
    }

    public void setText(CharSequence text) {
        mText = text == null ? "" : text;
        int width = (int) Math.ceil(Layout.getDesiredWidth(mText, mPaint));
        mLayout = StaticLayout.Builder.obtain(mText, 0, mText.length(), mPaint, Math.max(width, 1))
                .setIncludePad(false).build();
        mPos = Float.NaN;
        invalidate();
    }

    public CharSequence getText() {
        return mText;
    }

    public boolean isStart() {
        return mStart;
    }

    public void startScroll() {
        if (!mStart) {
            mStart = true;
            removeCallbacks(mFrame);
            post(mFrame);
        }
    }

    public void stopScroll() {
        mStart = false;
        removeCallbacks(mFrame);
    }

    private boolean vertical() {
        return mDirection == UP || mDirection == DOWN;
    }

    private float axisLength() {
        return vertical() ? getHeight() : getWidth();
    }

    private float lineLength() {
        return mLayout == null ? 0 : mLayout.getWidth();
    }

    /** Forward directions (left, up) enter at the far end and move toward 0. */
    private boolean forward() {
        return mDirection == LEFT || mDirection == UP;
    }

    private void step() {
        float axis = axisLength();
        float line = lineLength();
        if (Float.isNaN(mPos)) {
            mPos = forward() ? axis : -line;
        }
        float seconds = Math.max(mDurationSecond * mSpace, 0.1f);
        float move = Math.max(axis, 1) / seconds * FRAME_MS / 1000f;
        if (forward()) {
            mPos -= move;
            if (mPos < -line) {
                mPos = axis;
            }
        } else {
            mPos += move;
            if (mPos > axis) {
                mPos = -line;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mBackgroundColor);
        if (mLayout == null || Float.isNaN(mPos)) {
            return;
        }
        float height = mLayout.getHeight();
        canvas.save();
        if (mDirection == UP) {
            canvas.translate(getWidth() / 2f + height / 2f, mPos);
            canvas.rotate(90);
        } else if (mDirection == DOWN) {
            canvas.translate(getWidth() / 2f - height / 2f, mPos + lineLength());
            canvas.rotate(-90);
        } else {
            canvas.translate(mPos, (getHeight() - height) / 2f);
        }
        mLayout.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mStart) {
            post(mFrame);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mFrame);
        super.onDetachedFromWindow();
    }
}
