/*
 * Turns each message string into a glyph outline that is scaled to fit a fraction of the view,
 * centred, and then drawn progressively by one ValueAnimator running from 0 to 1 over the reveal,
 * hold and fade durations combined. On each animator frame, the update listener works out the
 * phase from the fraction, rebuilds the revealed part of the outline across its contours, and
 * records the head point, tangent and fade alpha. onDraw passes all of that to the EffectRenderer.
 * buildPathForText is the only place a new animator is created, so it runs again on every resize,
 * message change, start or replay, and at the end of a cycle when there are several messages.
 * Nothing is built until the view has a non-zero size.
 */
package com.zenviria.workshop.newui.laboratory.patheffect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * PathEffectTextView - draws text as an outline that is revealed, held and faded,
 * with the drawing delegated to an EffectRenderer.
 */
public class PathEffectTextView extends View {

    // --- Animation Phases ---
    public static final int PHASE_REVEAL = 0;
    public static final int PHASE_HOLD = 1;
    public static final int PHASE_FADE = 2;

    // --- Core Components ---
    private TextPaint mTextPaint;
    /**
     * Whole text outline in view coordinates, already centred; it is replaced on every rebuild.
     */
    private Path mFullPath;
    /**
     * The part of mFullPath revealed so far, rebuilt from scratch on each animator frame.
     */
    private Path mRevealedPath;
    /**
     * Shared by measurePath and updateRevealedPath; setPath rewinds it to the first contour, so
     * each of those methods calls setPath before walking.
     */
    private PathMeasure mPathMeasure;
    private ValueAnimator mAnimator;
    private EffectRenderer mRenderer;

    // --- Content & State ---
    private List<String> mMessages = new ArrayList<>();
    private int mCurrentMessageIndex = 0;
    private float mProgress = 0f;
    private int mCurrentPhase = PHASE_REVEAL;
    /**
     * Ranges from 0 to 255 and is 255 outside the fade phase.
     */
    private int mFadeAlpha = 255;

    // --- Real-time Data for Renderer ---
    private float[] mHeadPos = new float[2];
    /**
     * Point and tangent at the leading edge of the reveal; both are zeroed when nothing or
     * everything is revealed, and renderers treat an x of 0 as having no head.
     */
    private float[] mHeadTan = new float[2];
    private RectF mTextBounds;

    // --- Configuration ---
    private long mRevealDuration = 3000;
    private long mHoldDuration = 1500;
    private long mFadeDuration = 1000;
    private boolean mLoop = true;
    /**
     * Set only when detaching paused a running animator, so reattaching resumes that animator but
     * leaves a pause() made by the caller in place.
     */
    private boolean mPausedOnDetach = false;

    /**
     * setPathFillRatio keeps both ratios within 0.5 to 1.0.
     */
    private float mPathWidthRatio = 0.9f;
    private float mPathHeightRatio = 0.8f;

    private float mTotalPathLength = 0f;
    /**
     * Length of each contour in PathMeasure order; their sum is mTotalPathLength.
     */
    private List<Float> mContourLengths;

    public PathEffectTextView(Context context) {
        super(context);
        init();
    }

    public PathEffectTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextSize(100f);
        mTextPaint.setFakeBoldText(true);

        mFullPath = new Path();
        mRevealedPath = new Path();
        mPathMeasure = new PathMeasure();
        mTextBounds = new RectF();
        mContourLengths = new ArrayList<>();
        setBackgroundColor(Color.TRANSPARENT);
    }

    // --- Public API ---
    public void setRenderer(EffectRenderer renderer) {
        this.mRenderer = renderer;
        invalidate();
    }

    public void setMessages(List<String> messages) {
        this.mMessages.clear();
        if (messages != null) this.mMessages.addAll(messages);
        this.mCurrentMessageIndex = 0;
        // With no messages the length is zero, so onDraw draws nothing and startAnimationSequence
        // does not start.
        if (mMessages.isEmpty()) {
            stop();
            mFullPath.reset();
            mTotalPathLength = 0f;
        }
        
        // Before layout the width is 0; onSizeChanged builds the path once a size is known.
        if (!mMessages.isEmpty() && getWidth() > 0) {
            buildPathForText(mMessages.get(mCurrentMessageIndex));
        }
    }

    public void setText(String text) {
        List<String> list = new ArrayList<>();
        list.add(text);
        setMessages(list);
    }

    /**
     * These are read only when the next animator is created, so a cycle that is running keeps its
     * old timing.
     */
    public void setDurations(long reveal, long hold, long fade) {
        this.mRevealDuration = reveal;
        this.mHoldDuration = hold;
        this.mFadeDuration = fade;
    }

    public void setLoop(boolean loop) {
        this.mLoop = loop;
    }

    public void setPathFillRatio(float width, float height) {
        // Clamped to the range 0.5 to 1.0, for example 1.3 becomes 1.0 and 0.2 becomes 0.5.
        this.mPathWidthRatio = Math.max(0.5f, Math.min(1.0f, width));
        this.mPathHeightRatio = Math.max(0.5f, Math.min(1.0f, height));
        if (!mMessages.isEmpty() && getWidth() > 0 && getHeight() > 0) {
            buildPathForText(mMessages.get(mCurrentMessageIndex));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes only what onDetachedFromWindow paused.
        if (mPausedOnDetach) {
            mPausedOnDetach = false;
            resume();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // An animator the caller already paused reports isPaused, so it is not flagged and stays
        // paused after reattaching.
        if (mAnimator != null && mAnimator.isRunning() && !mAnimator.isPaused()) {
            mAnimator.pause();
            mPausedOnDetach = true;
        }
        super.onDetachedFromWindow();
    }

    // --- Path Construction Logic ---
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!mMessages.isEmpty() && w > 0 && h > 0) {
            buildPathForText(mMessages.get(mCurrentMessageIndex));
        }
    }

    private void buildPathForText(String text) {
        // Sizing needs the view size, so this returns without effect before layout.
        if (getWidth() == 0 || getHeight() == 0) return;

        mFullPath.reset();

        float targetWidth = getWidth() * mPathWidthRatio;
        float targetHeight = getHeight() * mPathHeightRatio;

        // Fifteen halvings of the range from 10 to 1000 narrow it to about 990 / 32768, or roughly
        // 0.03 px. If no tested size fits, optimalSize stays at 100.
        float minSize = 10f;
        float maxSize = 1000f;
        float optimalSize = 100f;

        // Binary search for optimal font size
        for (int i = 0; i < 15; i++) {
            // Each pass lays the text out at the trial size and measures the exact bounds of the
            // outline.
            float testSize = (minSize + maxSize) / 2;
            mTextPaint.setTextSize(testSize);
            
            RectF rect = new RectF();
            Path tempPath = new Path();
            mTextPaint.getTextPath(text, 0, text.length(), 0, 0, tempPath);
            tempPath.computeBounds(rect, true);

            // For a 1000x400 view at the default ratios the target is 900x320: a size that fits
            // raises the lower bound, and one that does not lowers the upper bound.
            if (rect.width() <= targetWidth && rect.height() <= targetHeight) {
                minSize = testSize;
                optimalSize = minSize;
            } else {
                maxSize = testSize;
            }
        }

        // Builds the final outline at the largest size that fitted.
        mTextPaint.setTextSize(optimalSize);
        mTextPaint.getTextPath(text, 0, text.length(), 0, 0, mFullPath);
        
        // Center the path
        mFullPath.computeBounds(mTextBounds, true);
        // Moves the centre of the outline bounds onto the view centre. For example, bounds centred
        // at (300, -40) in a 1000x400 view shift by (200, 240).
        float dx = (getWidth() / 2f) - mTextBounds.centerX();
        float dy = (getHeight() / 2f) - mTextBounds.centerY();
        mFullPath.offset(dx, dy);
        // Bounds are measured again after the offset, because renderers receive mTextBounds in
        // view coordinates.
        mFullPath.computeBounds(mTextBounds, true);

        // Measure for animation
        measurePath();

        // Cancelling sets the listener's canceled flag, so the old cycle's end callback does not
        // advance the message.
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
        startAnimationSequence();
    }

    private void measurePath() {
        // A do-while records the first contour even when the path is empty, in which case the
        // total stays 0.
        mPathMeasure.setPath(mFullPath, false);
        mTotalPathLength = 0;
        mContourLengths.clear();
        
        do {
            float length = mPathMeasure.getLength();
            mContourLengths.add(length);
            mTotalPathLength += length;
        } while (mPathMeasure.nextContour());
    }

    // --- Animation Sequence ---
    private void startAnimationSequence() {
        // An empty outline has nothing to reveal, so no animator is created.
        if (mTotalPathLength <= 0) return;

        // With the defaults 3000 + 1500 + 1000 = 5500 ms, revealEnd is about 0.545 and holdEnd is
        // about 0.818 of the single timeline.
        long total = mRevealDuration + mHoldDuration + mFadeDuration;
        float revealEnd = (float) mRevealDuration / total;
        float holdEnd = revealEnd + ((float) mHoldDuration / total);

        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(total);
        mAnimator.setInterpolator(new LinearInterpolator());
        
        mAnimator.addUpdateListener(animation -> {
            float fraction = (float) animation.getAnimatedValue();

            if (fraction <= revealEnd) {
                mCurrentPhase = PHASE_REVEAL;
                mFadeAlpha = 255;
                // Rescales the reveal span to 0..1; for example, a fraction of 0.2727 becomes 0.5.
                float revealFraction = fraction / revealEnd;
                updateRevealedPath(revealFraction);
            } else if (fraction <= holdEnd) {
                mCurrentPhase = PHASE_HOLD;
                mFadeAlpha = 255;
                updateRevealedPath(1f);
            } else {
                mCurrentPhase = PHASE_FADE;
                // For example, a fraction of 0.909 gives (0.909 - 0.818) / 0.182 = 0.5, so the
                // alpha is (int)(127.5), which is 127.
                float fadeProgress = (fraction - holdEnd) / (1f - holdEnd);
                mFadeAlpha = (int) (255 * (1f - fadeProgress));
                updateRevealedPath(1f);
            }
            invalidate();
        });

        // The same listener stays attached across restarts of this animator.
        mAnimator.addListener(new AnimatorListenerAdapter() {
            /** A cancelled cycle (stop, replay, a new text) ends without playing on. */
            private boolean canceled;

            @Override
            public void onAnimationStart(Animator animation) {
                // Cleared on each start, because a loop reuses this animator and listener.
                canceled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // ValueAnimator calls onAnimationEnd after onAnimationCancel too; this flag tells
                // a finished cycle apart from a cancelled one.
                if (canceled) return;
                // With several messages, the next one is built, which creates a new animator; the
                // view stays on the last message only after the index wraps with looping off.
                if (mMessages.size() > 1) {
                    mCurrentMessageIndex++;
                    if (mCurrentMessageIndex >= mMessages.size()) {
                        mCurrentMessageIndex = 0;
                        // The index has already been set back to 0, so a later start() begins at
                        // the first message.
                        if (!mLoop) return;
                    }
                    buildPathForText(mMessages.get(mCurrentMessageIndex));
                } else if (mLoop) {
                    // A single message replays the same animator and outline without rebuilding.
                    mAnimator.start();
                }
            }
        });

        mAnimator.start();
    }

    /**
     * Walks the contours in order, copying whole contours until the target length falls inside
     * one, then copies the prefix of that contour.
     */
    private void updateRevealedPath(float targetProgress) {
        mRevealedPath.reset();
        // At 0 nothing is revealed and there is no head point.
        if (targetProgress <= 0 || mTotalPathLength <= 0) {
            mHeadPos[0] = 0; mHeadPos[1] = 0;
            mHeadTan[0] = 0; mHeadTan[1] = 0;
            return;
        }
        
        // When fully revealed, the whole outline is copied and the head is cleared, so renderers
        // draw no head effect.
        if (targetProgress >= 1f) {
            mRevealedPath.set(mFullPath);
            mHeadPos[0] = 0; mHeadPos[1] = 0;
            mHeadTan[0] = 0; mHeadTan[1] = 0;
            return;
        }

        // For example, a total of 1200 with contours of 400 and 800 at progress 0.5 gives a target
        // of 600: the first contour is copied whole, then 200 of the second, and the head sits 200
        // along the second contour.
        float targetLength = mTotalPathLength * targetProgress;
        float currentLengthAccumulator = 0;
        // Rewinds to the first contour so that contourIndex lines up with mContourLengths.
        mPathMeasure.setPath(mFullPath, false);
        int contourIndex = 0;

        while (true) {
            float contourLen = mContourLengths.get(contourIndex);
            // The comparison is strict, so a target exactly at a contour's end takes the else
            // branch and places the head at that end.
            if (targetLength > currentLengthAccumulator + contourLen) {
                // startWithMoveTo keeps each copied contour as a separate subpath.
                mPathMeasure.getSegment(0, contourLen, mRevealedPath, true);
                currentLengthAccumulator += contourLen;
                contourIndex++;
                if (!mPathMeasure.nextContour()) break;
            } else {
                float remainingLength = targetLength - currentLengthAccumulator;
                mPathMeasure.getSegment(0, remainingLength, mRevealedPath, true);
                
                // Get head position
                mPathMeasure.getPosTan(remainingLength, mHeadPos, mHeadTan);
                break;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRenderer == null || mTotalPathLength <= 0) return;

        // During the reveal this is the fraction of the reveal completed, capped at 1; hold and
        // fade pass 1.
        float progress = 1f;
        if (mCurrentPhase == PHASE_REVEAL) {
            long total = mRevealDuration + mHoldDuration + mFadeDuration;
            float revealWeight = (float) mRevealDuration / total;
            progress = mAnimator.getAnimatedFraction() / revealWeight;
            if (progress > 1f) progress = 1f;
        }

        mRenderer.draw(canvas, mRevealedPath, mFullPath, mHeadPos, mHeadTan, progress, mCurrentPhase, mFadeAlpha, mTextBounds);
    }

    // --- Animation Control ---
    public void start() {
        // A paused animator is resumed; a finished or missing one is rebuilt from the current
        // message; a running one is left alone.
        if (mMessages.isEmpty() || getWidth() == 0 || getHeight() == 0) return;
        
        if (mAnimator != null && mAnimator.isPaused()) {
            mAnimator.resume();
        } else if (mAnimator == null || !mAnimator.isRunning()) {
            buildPathForText(mMessages.get(mCurrentMessageIndex));
        }
    }

    /**
     * Cancels and then rebuilds the current message, so the cycle starts again at fraction 0.
     */
    public void replay() {
        if (mMessages.isEmpty()) return;
        stop();
        if (getWidth() > 0 && getHeight() > 0) {
            buildPathForText(mMessages.get(mCurrentMessageIndex));
        }
    }

    public boolean isAnimationRunning() {
        return mAnimator != null && mAnimator.isRunning();
    }

    public boolean isAnimationPaused() {
        return mAnimator != null && mAnimator.isPaused();
    }

    public void pause() {
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.pause();
        }
    }

    public void resume() {
        if (mAnimator != null && mAnimator.isPaused()) {
            mAnimator.resume();
        }
    }

    /**
     * Cancelling keeps the message index where it is; the revealed path is cleared, so the
     * renderer gets an empty outline on the next draw.
     */
    public void stop() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mRevealedPath.reset();
            invalidate();
        }
    }
}
