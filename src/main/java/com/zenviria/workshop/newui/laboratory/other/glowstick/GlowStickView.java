/*
 * Draws an animated glow stick: three blurred colour halos, a gradient core, a white highlight
 * strip, and a grey handle with a grip band. The opacity of every glowing layer is mBreathAlpha
 * times mGlowIntensity. The public setters change the mode, colour, speed or play state and then
 * call applyPlaybackAnimations. That method cancels the breath, strobe and sparkle drivers and
 * starts only the one the current mode needs. The rainbow animator runs separately and rewrites
 * mStickColor on each frame. Every driver writes shared fields and calls invalidate, onDraw reads
 * them, and attaching or detaching the view restarts or cancels the drivers.
 */
package com.zenviria.workshop.newui.laboratory.other.glowstick;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.Random;

public class GlowStickView extends View {

    /**
     * Mode values are contiguous from 0 to 5, and setBreathMode relies on that range to reject
     * unknown values.
     */
    public static final int MODE_BREATH = 0;
    public static final int MODE_STEADY = 1;
    public static final int MODE_STROBE = 2;
    public static final int MODE_SOFT = 3;
    public static final int MODE_DEEP = 4;
    public static final int MODE_SPARKLE = 5;

    /** 与 {@link #setRainbowPreset} / {@link #getRainbowPreset} 配套。 */
    public static final int RAINBOW_PRESET_FULL = 0;
    /**
     * Presets run from 0 to 4, and setRainbowPreset maps anything outside that range to
     * RAINBOW_PRESET_FULL.
     */
    public static final int RAINBOW_PRESET_PASTEL = 1;
    public static final int RAINBOW_PRESET_WARM = 2;
    public static final int RAINBOW_PRESET_COOL = 3;
    public static final int RAINBOW_PRESET_TWIN = 4;

    private Paint mStickPaint;
    private Paint mGlowPaint1;
    private Paint mGlowPaint2;
    private Paint mGlowPaint3;
    private Paint mCapPaint;
    private Paint mHandlePaint;
    private Paint mHighlightPaint;

    /**
     * In rainbow mode this field is overwritten on every animator frame, so a value set here only
     * lasts until rainbow mode starts.
     */
    private int mStickColor = Color.parseColor("#AA00FF");
    /**
     * Per-frame brightness multiplier written by whichever alpha driver is active; pausing resets
     * it to 1.
     */
    private float mBreathAlpha = 1.0f;
    private ValueAnimator mBreathAnimator;
    private long mAnimDuration = 1500;
    /**
     * Speed slider value clamped to 0..100. Besides mAnimDuration, it also sets the strobe
     * half-period, the sparkle delays and the rainbow sweep time.
     */
    private int mSpeedProgress = 50;
    private boolean mIsPlaying = true;

    private int mBreathMode = MODE_BREATH;
    private float mGlowIntensity = 1.0f;

    private ValueAnimator mStrobeAnimator;
    /**
     * Non-null only while a sparkle chain is scheduled, so stopSparkleAnimation can remove exactly
     * that callback.
     */
    private Runnable mSparkleRunnable;
    private final Random mSparkRandom = new Random();

    private ValueAnimator mRainbowAnimator;
    private boolean mRainbowMode = false;
    /** 当前彩虹预设，见 RAINBOW_PRESET_* */
    private int mRainbowPreset = RAINBOW_PRESET_FULL;
    private float mRainbowHue = 0f;

    public GlowStickView(Context context) {
        super(context);
        init();
    }

    public GlowStickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GlowStickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // BlurMaskFilter 在硬件加速下常无效，需软件层才能出现发光/扩散效果
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mStickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mStickPaint.setStyle(Paint.Style.FILL);

        mGlowPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGlowPaint1.setStyle(Paint.Style.FILL);

        mGlowPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGlowPaint2.setStyle(Paint.Style.FILL);

        mGlowPaint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGlowPaint3.setStyle(Paint.Style.FILL);

        mCapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCapPaint.setStyle(Paint.Style.FILL);

        mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHandlePaint.setStyle(Paint.Style.FILL);
        mHandlePaint.setColor(Color.parseColor("#444444"));

        mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHighlightPaint.setStyle(Paint.Style.FILL);

        // Playback defaults to on and the mode to MODE_BREATH, so a new view starts breathing
        // immediately.
        applyPlaybackAnimations();
    }

    /** 荧光强度 0.08~1.0，控制发光叠色 alpha */
    public void setGlowIntensity(float intensity) {
        // For example, 1.5 becomes 1.0 and 0 becomes 0.08, so the stick never fades to fully
        // invisible through this setting.
        mGlowIntensity = Math.max(0.08f, Math.min(1f, intensity));
        invalidate();
    }

    public float getGlowIntensity() {
        return mGlowIntensity;
    }

    public void setBreathMode(int mode) {
        // Out-of-range modes fall back to breathing rather than leaving all drivers stopped.
        if (mode < MODE_BREATH || mode > MODE_SPARKLE) mode = MODE_BREATH;
        mBreathMode = mode;
        applyPlaybackAnimations();
    }

    public int getBreathMode() {
        return mBreathMode;
    }

    public void setStickColor(int color) {
        // Rainbow mode must be switched off first, or its next frame would overwrite the colour
        // set here.
        mRainbowMode = false;
        stopRainbowAnimation();
        mStickColor = color;
        invalidate();
    }

    /** 开启彩虹预设模式；使用 {@link #setRainbowPreset(int)} 选子类型。 */
    public void enableRainbowMode() {
        mRainbowMode = true;
        // Restarting sweeps the hue from 0 again; applyPlaybackAnimations then restarts the
        // current alpha driver as well.
        if (mIsPlaying) startRainbowAnimation();
        applyPlaybackAnimations();
    }

    public void setRainbowPreset(int preset) {
        if (preset < RAINBOW_PRESET_FULL || preset > RAINBOW_PRESET_TWIN) preset = RAINBOW_PRESET_FULL;
        mRainbowPreset = preset;
        // The listener reads mRainbowPreset on every frame, so the restart mainly resets the hue
        // sweep to 0 degrees.
        if (mRainbowMode && mIsPlaying) startRainbowAnimation();
    }

    public int getRainbowPreset() {
        return mRainbowPreset;
    }

    public void setAnimSpeed(int progress) {
        mSpeedProgress = Math.max(0, Math.min(100, progress));
        // Maps progress to the breath ramp length: 0 gives 3000 ms, 50 gives 1600 ms and 100 gives
        // 200 ms.
        mAnimDuration = (long) (3000 - (mSpeedProgress / 100f) * 2800);
        if (mAnimDuration < 200) {
            mAnimDuration = 200;
        }
        // The rainbow sweep duration also depends on speed, so the animator is rebuilt to pick up
        // the new value.
        if (mRainbowMode && mIsPlaying) {
            startRainbowAnimation();
        }
        applyPlaybackAnimations();
    }

    public void setPlaying(boolean playing) {
        mIsPlaying = playing;
        if (playing) {
            if (mRainbowMode) {
                startRainbowAnimation();
            }
            applyPlaybackAnimations();
        } else {
            stopBreathAnimation();
            stopStrobeAnimation();
            stopSparkleAnimation();
            stopRainbowAnimation();
            // While paused, the stick is drawn at full breath alpha (still scaled by intensity),
            // and the rainbow colour stays at its last frame.
            mBreathAlpha = 1.0f;
            invalidate();
        }
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    private void applyPlaybackAnimations() {
        // All three alpha drivers are cancelled first so at most one of them ever writes
        // mBreathAlpha.
        stopBreathAnimation();
        stopStrobeAnimation();
        stopSparkleAnimation();
        if (!mIsPlaying) {
            return;
        }
        if (mBreathMode == MODE_STROBE) {
            mBreathAlpha = 1f;
            startStrobeAnimation();
            return;
        }
        // Steady mode has no animator, so a single redraw at alpha 1 is enough.
        if (mBreathMode == MODE_STEADY) {
            mBreathAlpha = 1f;
            invalidate();
            return;
        }
        if (mBreathMode == MODE_SPARKLE) {
            mBreathAlpha = 1f;
            startSparkleAnimation();
            return;
        }
        // MODE_BREATH, MODE_SOFT and MODE_DEEP all reach here and differ only in the lowest alpha
        // chosen in startBreathAnimation.
        startBreathAnimation();
    }

    private void startBreathAnimation() {
        stopBreathAnimation();
        // Soft dims to 0.52, deep to 0.12 and plain breath to 0.3. With REVERSE repeat, one
        // dim-and-back cycle lasts twice mAnimDuration.
        float alphaMin = mBreathMode == MODE_SOFT ? 0.52f : (mBreathMode == MODE_DEEP ? 0.12f : 0.3f);
        mBreathAnimator = ValueAnimator.ofFloat(alphaMin, 1f);
        mBreathAnimator.setDuration(mAnimDuration);
        mBreathAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mBreathAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mBreathAnimator.setInterpolator(new LinearInterpolator());
        mBreathAnimator.addUpdateListener(animation -> {
            mBreathAlpha = (float) animation.getAnimatedValue();
            invalidate();
        });
        mBreathAnimator.start();
    }

    private void stopBreathAnimation() {
        if (mBreathAnimator != null) {
            mBreathAnimator.cancel();
            mBreathAnimator = null;
        }
    }

    private long getStrobeHalfPeriodMs() {
        // Progress 0 gives 520 ms, 50 gives 280 ms and 100 gives 40 ms; the 40 ms floor keeps the
        // duration positive.
        return (long) Math.max(40f, 520f - (mSpeedProgress / 100f) * 480f);
    }

    private void startStrobeAnimation() {
        stopStrobeAnimation();
        // The strobe is a fast linear ramp between 0.2 and 1 rather than an on/off flash, so the
        // stick never goes fully dark.
        mStrobeAnimator = ValueAnimator.ofFloat(0.2f, 1f);
        mStrobeAnimator.setDuration(getStrobeHalfPeriodMs());
        mStrobeAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mStrobeAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mStrobeAnimator.setInterpolator(new LinearInterpolator());
        mStrobeAnimator.addUpdateListener(animation -> {
            mBreathAlpha = (float) animation.getAnimatedValue();
            invalidate();
        });
        mStrobeAnimator.start();
    }

    private void stopStrobeAnimation() {
        if (mStrobeAnimator != null) {
            mStrobeAnimator.cancel();
            mStrobeAnimator = null;
        }
    }

    private void startSparkleAnimation() {
        stopSparkleAnimation();
        mSparkleRunnable = new Runnable() {
            @Override
            public void run() {
                // The runnable stops re-posting itself once the mode changes, playback pauses or
                // the view detaches, even if it was never removed.
                if (mBreathMode != MODE_SPARKLE || !mIsPlaying || !isAttachedToWindow()) {
                    return;
                }
                // Each tick picks a random brightness in [0.32, 1).
                mBreathAlpha = 0.32f + mSparkRandom.nextFloat() * 0.68f;
                invalidate();
                // Base delay is 240 at progress 0 and 40 at progress 100. The next tick then comes
                // after 28 ms plus a random amount below that delay: 28–267 ms at the slowest
                // setting and 28–67 ms at the fastest.
                int delay = 40 + (int) ((100 - mSpeedProgress) * 2);
                postDelayed(this, 28 + mSparkRandom.nextInt(Math.max(24, delay)));
            }
        };
        // The first flicker happens on the next message-loop pass, not synchronously.
        post(mSparkleRunnable);
    }

    private void stopSparkleAnimation() {
        if (mSparkleRunnable != null) {
            removeCallbacks(mSparkleRunnable);
            mSparkleRunnable = null;
        }
    }

    private void startRainbowAnimation() {
        stopRainbowAnimation();
        mRainbowAnimator = ValueAnimator.ofFloat(0f, 360f);
        // Full sweep time is 8000 ms at progress 0, 5500 ms at 50 and 3000 ms at 100.
        long dur = (long) (8000 - (mSpeedProgress / 100f) * 5000);
        dur = Math.max(2000, dur);
        mRainbowAnimator.setDuration(dur);
        // With the default restart mode, the hue jumps from 360 back to 0, which is the same
        // colour, so the sweep looks continuous.
        mRainbowAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mRainbowAnimator.setInterpolator(new LinearInterpolator());
        mRainbowAnimator.addUpdateListener(animation -> {
            float hue = (float) animation.getAnimatedValue();
            mRainbowHue = hue;
            // Presets remap the raw 0..360 hue: warm spans 0..58, cool spans 158..310, twin cycles
            // twice per sweep, and pastel keeps the full hue at saturation 0.42.
            switch (mRainbowPreset) {
                case RAINBOW_PRESET_PASTEL:
                    mStickColor = Color.HSVToColor(new float[]{hue, 0.42f, 1f});
                    break;
                case RAINBOW_PRESET_WARM:
                    mRainbowHue = (hue / 360f) * 58f;
                    mStickColor = Color.HSVToColor(new float[]{mRainbowHue, 1f, 1f});
                    break;
                case RAINBOW_PRESET_COOL:
                    mRainbowHue = 158f + (hue / 360f) * 152f;
                    mStickColor = Color.HSVToColor(new float[]{mRainbowHue, 1f, 1f});
                    break;
                case RAINBOW_PRESET_TWIN:
                    mRainbowHue = (hue * 2f) % 360f;
                    mStickColor = Color.HSVToColor(new float[]{mRainbowHue, 1f, 1f});
                    break;
                case RAINBOW_PRESET_FULL:
                default:
                    mStickColor = Color.HSVToColor(new float[]{hue, 1f, 1f});
                    break;
            }
            invalidate();
        });
        mRainbowAnimator.start();
    }

    private void stopRainbowAnimation() {
        if (mRainbowAnimator != null) {
            mRainbowAnimator.cancel();
            mRainbowAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();
        // A zero-size view has not been laid out yet, and the geometry below would collapse.
        if (w == 0 || h == 0) return;

        float cx = w / 2f;
        // All sizes derive from width and height. For w=200 and h=400: radius=30, stickHeight=340,
        // stickTop=30, stickBottom=251 and handleBottom=370, so the glowing body is the top 65%
        // and the handle the rest.
        float radius = w * 0.15f;

        float handleWidth = radius * 0.7f;
        float stickHeight = h * 0.85f;
        float stickTop = (h - stickHeight) / 2f;
        float stickBottom = stickTop + stickHeight * 0.65f;
        float handleBottom = stickTop + stickHeight;

        float alphaFactor = mBreathAlpha * mGlowIntensity;
        // 各层透明度均按取整后的基础 alpha 计算
        int alpha = (int) (255 * alphaFactor);
        int glowColor = withAlpha(mStickColor, alpha);

        mGlowPaint3.setColor(withAlpha(mStickColor, (int) (alpha * 0.1f)));
        // A blur filter is built each frame from the current radius; the blur only shows because
        // init forces a software layer.
        mGlowPaint3.setMaskFilter(new BlurMaskFilter(radius * 3f, BlurMaskFilter.Blur.NORMAL));
        RectF glow3Rect = new RectF(
                cx - radius * 2.5f, stickTop - radius,
                cx + radius * 2.5f, stickBottom + radius * 0.5f
        );
        // Halos are drawn from the largest to the smallest so each tighter, brighter layer paints
        // over the wider one.
        canvas.drawRoundRect(glow3Rect, radius * 2.5f, radius * 2.5f, mGlowPaint3);

        mGlowPaint2.setColor(withAlpha(mStickColor, (int) (alpha * 0.2f)));
        mGlowPaint2.setMaskFilter(new BlurMaskFilter(radius * 2f, BlurMaskFilter.Blur.NORMAL));
        RectF glow2Rect = new RectF(
                cx - radius * 1.6f, stickTop - radius * 0.5f,
                cx + radius * 1.6f, stickBottom + radius * 0.3f
        );
        canvas.drawRoundRect(glow2Rect, radius * 1.6f, radius * 1.6f, mGlowPaint2);

        mGlowPaint1.setColor(withAlpha(mStickColor, (int) (alpha * 0.4f)));
        mGlowPaint1.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        RectF glow1Rect = new RectF(
                cx - radius, stickTop,
                cx + radius, stickBottom
        );
        canvas.drawRoundRect(glow1Rect, radius, radius, mGlowPaint1);

        mStickPaint.setColor(glowColor);
        mStickPaint.setMaskFilter(null);
        // The shader overrides the paint colour: the core's edges sit at 70% of alpha and its
        // centre uses the lightened colour at full alpha.
        LinearGradient stickGradient = new LinearGradient(cx - radius / 2f, stickTop,
                cx + radius / 2f, stickTop,
                new int[]{
                        withAlpha(mStickColor, (int) (alpha * 0.7f)),
                        withAlpha(lightenColor(mStickColor), alpha),
                        withAlpha(mStickColor, (int) (alpha * 0.7f))
                },
                new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
        mStickPaint.setShader(stickGradient);
        RectF stickRect = new RectF(cx - radius / 2f, stickTop, cx + radius / 2f, stickBottom);
        canvas.drawRoundRect(stickRect, radius / 2f, radius / 2f, mStickPaint);
        mStickPaint.setShader(null);

        mHighlightPaint.setColor(withAlpha(Color.WHITE, (int) (alpha * 0.45f)));
        mHighlightPaint.setMaskFilter(new BlurMaskFilter(radius * 0.3f, BlurMaskFilter.Blur.NORMAL));
        // A narrow white strip runs from half a radius below the top down to 60% of the glowing
        // body's height.
        RectF highlightRect = new RectF(
                cx - radius * 0.15f, stickTop + radius * 0.5f,
                cx + radius * 0.15f, stickTop + stickHeight * 0.65f * 0.6f
        );
        canvas.drawRoundRect(highlightRect, radius * 0.15f, radius * 0.15f, mHighlightPaint);

        // Handle colours are fixed and not scaled by alpha, so the handle stays opaque in every
        // mode.
        mHandlePaint.setColor(Color.parseColor("#3A3A3A"));
        mHandlePaint.setMaskFilter(null);

        LinearGradient handleGradient = new LinearGradient(
                cx - handleWidth / 2f, stickBottom,
                cx + handleWidth / 2f, stickBottom,
                new int[]{Color.parseColor("#2A2A2A"), Color.parseColor("#505050"), Color.parseColor("#2A2A2A")},
                new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP
        );
        mHandlePaint.setShader(handleGradient);

        RectF handleRect = new RectF(
                cx - handleWidth / 2f, stickBottom - 5,
                cx + handleWidth / 2f, handleBottom
        );
        canvas.drawRoundRect(handleRect, handleWidth * 0.3f, handleWidth * 0.3f, mHandlePaint);
        mHandlePaint.setShader(null);

        Paint gripPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gripPaint.setColor(Color.parseColor("#888888"));
        gripPaint.setStyle(Paint.Style.FILL);

        // The grip band is centred on the body/handle junction and spans 85% of the body width.
        float gripHalfWidth = radius / 2f * 0.85f;
        float gripHalfHeight = radius * 0.25f / 2f;
        RectF gripRect = new RectF(cx - gripHalfWidth, stickBottom - gripHalfHeight,
                cx + gripHalfWidth, stickBottom + gripHalfHeight);
        canvas.drawRoundRect(gripRect, gripHalfHeight, gripHalfHeight, gripPaint);
    }

    private int withAlpha(int color, int alpha) {
        // Alpha is clamped because callers pass scaled values that are not range-checked.
        int a = Math.max(0, Math.min(255, alpha));
        return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color));
    }

    private int lightenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Halving saturation and raising value by 1.5 (capped at 1) turns pure red (0, 1, 1) into
        // pink (0, 0.5, 1).
        hsv[1] *= 0.5f;
        hsv[2] = Math.min(1f, hsv[2] * 1.5f);
        return Color.HSVToColor(hsv);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching cancels every animator, so they are rebuilt here from the saved mode, speed
        // and play state.
        restoreAnimationsAfterReattach();
    }

    /**
     * 重新附加到窗口时，按当前播放状态重新启动动画（onDetachedFromWindow 中已全部取消）。
     */
    private void restoreAnimationsAfterReattach() {
        if (!mIsPlaying) {
            return;
        }
        if (mRainbowMode) {
            startRainbowAnimation();
        }
        applyPlaybackAnimations();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // All four drivers are cancelled so no animator keeps invalidating a view that is no
        // longer on screen.
        stopBreathAnimation();
        stopStrobeAnimation();
        stopSparkleAnimation();
        stopRainbowAnimation();
    }
}
