/*
 * Keeps the x of the text's left edge in mOffset. While mStop is false, a Runnable on the main
 * looper advances that edge, draws the frame to the surface and reposts itself every FRAME_MS.
 * setText places the text just outside the edge it enters from, and step wraps it back there once
 * it has fully left the other side. Appearance setters redraw at once, so even a stopped marquee
 * shows the change; speed and direction only act at the next step. Drawing happens only while the
 * surface is valid, so the surface callbacks repaint the current state.
 */
package com.zenviria.workshop.newui.home.led;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zenviria.workshop.newui.Constants;

/**
 * The LED marquee: one line of text scrolling across the screen on a background colour, in the
 * chosen colour (or rainbow), size, typeface, direction and speed, optionally as LED dots.
 * A frame is drawn every 16 ms on the main thread while scrolling.
 */
public class MarqueeSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * 16 ms between frames is about 62 frames a second while scrolling.
     */
    private static final long FRAME_MS = 16;
    /** Direction 0: the text moves to the left; 1: to the right. */
    private static final int DIRECTION_LEFT = 0;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final float mDensity;

    private String mText = "";
    private float mTextWidth;
    private int mTextColor = Color.RED;
    private int mTextAlpha = 255;
    private int mBackgroundColor = Color.BLACK;
    private int mDirection = DIRECTION_LEFT;
    private int mSpeed = 15;
    private boolean mIsRainbowColor;
    private boolean mIsLedEffect;
    /** x of the text's left edge. */
    private float mOffset;
    /**
     * Starts true, so nothing moves until startScroll is called.
     */
    private boolean mStop = true;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            // Ends the loop without reposting once stopScroll has set the flag.
            if (mStop) {
                return;
            }
            step();
            drawFrame();
            mHandler.postDelayed(this, FRAME_MS);
        }
    };

    public MarqueeSurfaceView(Context context) {
        this(context, null);
    }

    public MarqueeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        getHolder().addCallback(this);
    }

    public void initMarquee(int textColor, int sizeProgress, int direction, int speed, boolean rainbow,
                            int backgroundColor, boolean ledEffect) {
        mTextColor = textColor;
        mDirection = direction;
        mSpeed = speed;
        mIsRainbowColor = rainbow;
        mBackgroundColor = backgroundColor;
        mIsLedEffect = ledEffect;
        setTextSizeByProgress(sizeProgress);
    }

    /** Shows a new text, starting again from the edge it enters at. */
    public void setText(String text) {
        mText = text == null ? "" : text;
        measureText();
        // Example, view 1080 px and text 600 px: moving left starts at 1080, just past the right
        // edge; moving right starts at -600, with the text's right edge at 0.
        mOffset = mDirection == DIRECTION_LEFT ? viewWidth() : -mTextWidth;
        drawFrame();
    }

    public void startScroll() {
        // Posting mFrame a second time would run two loops and double the speed, so a running
        // marquee ignores the call.
        if (!mStop) {
            return;
        }
        mStop = false;
        mHandler.post(mFrame);
    }

    public void stopScroll() {
        mStop = true;
        // removeCallbacks drops the frame already queued, and the flag stops any run that would
        // repost.
        mHandler.removeCallbacks(mFrame);
    }

    public boolean getISStop() {
        return mStop;
    }

    /** Where the text's left edge is now, in pixels from the view's left. */
    public float getOffset() {
        return mOffset;
    }

    public void setTextColor(int color) {
        mTextColor = color;
        drawFrame();
    }

    public void setTextAlpha(int alpha) {
        mTextAlpha = alpha;
        drawFrame();
    }

    public void setTypeface(Typeface typeface) {
        mTextPaint.setTypeface(typeface);
        measureText();
        drawFrame();
    }

    /** Progress 0-1000; 500 gives text 200dp high. */
    public void setTextSizeByProgress(int progress) {
        // Example: progress 500 gives 500 * 0.4 = 200 dp, which is 600 px at density 3. Progress
        // below 25 counts as 25, so text is never under 10 dp.
        mTextPaint.setTextSize(Math.max(progress, 25) * 0.4f * mDensity);
        measureText();
        drawFrame();
    }

    /** Pixels moved a frame, in quarter dp. */
    public void setSpeed(int speed) {
        // No redraw; the next step uses the new value.
        mSpeed = speed;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public int getNewBackgroundColor() {
        return mBackgroundColor;
    }

    public void setNewBackgroundColor(int color) {
        mBackgroundColor = color;
        drawFrame();
    }

    public void setDirection(int direction) {
        // Keeps the current offset; only the direction of movement and the edges used for wrapping
        // change.
        mDirection = direction;
    }

    public void setIsLedEffect(boolean ledEffect) {
        mIsLedEffect = ledEffect;
        drawFrame();
    }

    public void setIsRainbowColor(boolean rainbow) {
        mIsRainbowColor = rainbow;
        drawFrame();
    }

    private void measureText() {
        mTextWidth = mTextPaint.measureText(mText);
    }

    private int viewWidth() {
        // getWidth is 0 before layout, so the display width stands in and setText can still place
        // the text off screen.
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    private void step() {
        // Example: speed 15 at density 2 moves 15 * 2 / 4 = 7.5 px a frame, about 470 px a second;
        // speed 0 or below moves as speed 1.
        float move = Math.max(mSpeed, 1) * mDensity / 4f;
        int width = viewWidth();
        if (mDirection == DIRECTION_LEFT) {
            mOffset -= move;
            // Wraps only once the right edge (mOffset + mTextWidth) has passed 0, so the text is
            // fully gone before it re-enters at the right edge; the other branch mirrors this.
            if (mOffset < -mTextWidth) {
                mOffset = width;
            }
        } else {
            mOffset += move;
            if (mOffset > width) {
                mOffset = -mTextWidth;
            }
        }
    }

    private void drawFrame() {
        SurfaceHolder holder = getHolder();
        Surface surface = holder.getSurface();
        // Before surfaceCreated or after the surface is gone there is nothing to draw on, so
        // setters just store their values.
        if (surface == null || !surface.isValid()) {
            return;
        }
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        // finally makes sure the locked canvas is always posted back, even if drawing throws;
        // otherwise later lockCanvas calls could not get the surface.
        try {
            drawContent(canvas);
        } finally {
            holder.unlockCanvasAndPost(canvas);
        }
    }

    private void drawContent(Canvas canvas) {
        canvas.drawColor(mBackgroundColor);
        if (mIsRainbowColor) {
            // The gradient spans the text's current extent, so it travels with the text. Math.max
            // keeps it non-zero for empty text, and MIRROR repeats it beyond the text.
            mTextPaint.setShader(new LinearGradient(mOffset, 0, mOffset + Math.max(mTextWidth, 1), 0,
                    Constants.Color.LedRainBowColorIds, null, Shader.TileMode.MIRROR));
            mTextPaint.setAlpha(mTextAlpha);
        } else {
            mTextPaint.setShader(null);
            mTextPaint.setColor(mTextColor);
            // setColor resets the alpha to the colour's own, so the two are combined after it:
            // colour alpha 255 with mTextAlpha 128 gives 128; colour alpha 128 with 128 gives 64.
            mTextPaint.setAlpha(Color.alpha(mTextColor) * mTextAlpha / 255);
        }
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Centres the glyph box vertically; ascent is negative. Example: height 400, ascent -150,
        // descent 40 gives 200 - (-110 / 2) = 255.
        float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(mText, mOffset, baseline, mTextPaint);
        if (mIsLedEffect) {
            // Drawn after the text so the grid lines cover it.
            drawLedGrid(canvas);
        }
    }

    /** Background-coloured grid lines that cut the text into square dots. */
    private void drawLedGrid(Canvas canvas) {
        float pitch = 6 * mDensity;
        mDotPaint.setColor(mBackgroundColor);
        mDotPaint.setStrokeWidth(pitch * 0.4f);
        for (float x = 0; x < getWidth(); x += pitch) {
            canvas.drawLine(x, 0, x, getHeight(), mDotPaint);
        }
        for (float y = 0; y < getHeight(); y += pitch) {
            canvas.drawLine(0, y, getWidth(), y, mDotPaint);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new surface holds no frame, so the current state is painted at once.
        drawFrame();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A resized surface is repainted so the background fills the new size.
        drawFrame();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the queued frame so the main-looper handler stops redrawing a detached view.
        stopScroll();
        super.onDetachedFromWindow();
    }
}
