/*
 * Lets the user pinch-zoom, pan and double-tap-zoom the first child of this FrameLayout by setting
 * that child's scale and translation, with the pivot at its top-left corner. The scale detector,
 * the double-tap detector, the pan code in onTouchEvent and the public zoomIn, zoomOut and
 * resetZoom all edit one shared scaleFactor, translateX and translateY. Each edit except a reset
 * is followed by clampTranslation and then applyTransform, which pushes the values to the child
 * and notifies the listener. onInterceptTouchEvent decides when touches are taken away from the
 * child: for multi-finger touches always, and when zoomed only after a drag passes the touch slop.
 */
package com.zenviria.workshop.newui.laboratory.photoditer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PhotoZoomLayout extends FrameLayout {

    /**
     * At 1.0 the child shows at its laid-out size, and translation is forced to zero near that
     * scale.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 5.0f;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    /**
     * Translation is in this view's pixels; with a top-left pivot, a child point at c appears at
     * translate + c * scale.
     */
    private float scaleFactor = 1.0f;
    private float translateX = 0f;
    private float translateY = 0f;

    /**
     * The reference point for pan deltas; it stays at the down position until a drag starts, so
     * the slop is measured from there.
     */
    private float lastTouchX;
    private float lastTouchY;

    private boolean zoomEnabled = true;

    private OnZoomChangedListener zoomChangedListener;

    private final int touchSlop;

    /**
     * isScaling blocks single-finger panning while a pinch is in progress.
     */
    private boolean isScaling = false;
    private boolean isDragging = false;

    public interface OnZoomChangedListener {
        void onZoomChanged(float scale);
    }

    public PhotoZoomLayout(@NonNull Context context) {
        this(context, null);
    }

    public PhotoZoomLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoZoomLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // دا الأهم لمنع تسرب الصورة للـ Toolbar والأدوات
        setClipChildren(true);
        setClipToPadding(true);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                isScaling = true;
                // Returning false makes the detector ignore the gesture while zoom is disabled.
                return zoomEnabled;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!zoomEnabled) return false;

                float focusX = detector.getFocusX();
                float focusY = detector.getFocusY();

                float oldScale = scaleFactor;
                scaleFactor *= detector.getScaleFactor();
                // Example: scale 4.5 and a step of 1.5 give 6.75, clamped to 5, so ratio becomes 5
                // / 4.5 rather than 1.5.
                scaleFactor = Math.max(MIN_SCALE, Math.min(scaleFactor, MAX_SCALE));

                float ratio = scaleFactor / oldScale;

                // Keeps the content under the fingers fixed: from translate 0 at 1x to 2x with
                // focus 400 gives 400 - 400 * 2 = -400, and content point 400 still appears at
                // -400 + 2 * 400 = 400.
                translateX = focusX - (focusX - translateX) * ratio;
                translateY = focusY - (focusY - translateY) * ratio;

                clampTranslation();
                applyTransform();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                isScaling = false;
                // Anything up to 1.01 snaps back to exactly 1x with no offset, so a pinch that
                // ends almost unzoomed leaves no stray shift.
                if (scaleFactor <= 1.01f) {
                    resetZoom();
                }
            }
        });

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!zoomEnabled) return false;

                // Above 1.05 a double tap zooms out fully; otherwise it zooms to 2.2 around the
                // tapped point.
                if (scaleFactor > 1.05f) {
                    resetZoom();
                } else {
                    float oldScale = scaleFactor;
                    scaleFactor = 2.2f;

                    // Centres the tapped point. Example: width 1000, tap at x 300 from 1x, scale
                    // 2.2 gives 500 - 300 * 2.2 = -160 before clamping.
                    translateX = getWidth() / 2f - (e.getX() - translateX) / oldScale * scaleFactor;
                    translateY = getHeight() / 2f - (e.getY() - translateY) / oldScale * scaleFactor;

                    clampTranslation();
                    applyTransform();
                }
                return true;
            }
        });
    }

    public void setOnZoomChangedListener(@Nullable OnZoomChangedListener listener) {
        this.zoomChangedListener = listener;
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
        // Clearing both flags stops a drag or pinch in progress from carrying on once zoom is
        // re-enabled.
        if (!zoomEnabled) {
            isDragging = false;
            isScaling = false;
        }
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    public void zoomIn() {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float oldScale = scaleFactor;
        // Zooms around the view centre by 25%; from 4.5 the product 5.625 is capped at 5.
        scaleFactor = Math.min(MAX_SCALE, scaleFactor * 1.25f);
        float ratio = scaleFactor / oldScale;
        translateX = centerX - (centerX - translateX) * ratio;
        translateY = centerY - (centerY - translateY) * ratio;
        clampTranslation();
        applyTransform();
    }

    public void zoomOut() {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float oldScale = scaleFactor;
        scaleFactor = Math.max(MIN_SCALE, scaleFactor / 1.25f);
        // For example 1.2 / 1.25 = 0.96 is raised to 1 and then reset, which also zeroes the
        // translation.
        if (scaleFactor <= 1.01f) {
            resetZoom();
            return;
        }
        float ratio = scaleFactor / oldScale;
        translateX = centerX - (centerX - translateX) * ratio;
        translateY = centerY - (centerY - translateY) * ratio;
        clampTranslation();
        applyTransform();
    }

    public void resetZoom() {
        scaleFactor = 1.0f;
        translateX = 0f;
        translateY = 0f;
        applyTransform();
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    private void clampTranslation() {
        // With no child there is nothing to size the limits from, so the translation is left
        // unchanged.
        if (getChildCount() == 0) return;

        View child = getChildAt(0);

        float scaledWidth = child.getWidth() * scaleFactor;
        float scaledHeight = child.getHeight() * scaleFactor;

        float overflowX = Math.max(0f, (scaledWidth - getWidth()) / 2f);
        float overflowY = Math.max(0f, (scaledHeight - getHeight()) / 2f);

        // The limit is the larger of half the overflow and half the view size, measured from the
        // translation that centres the scaled child. Example: view 1000, child 1000, scale 2 gives
        // overflow 500 and centre -500, so translate stays within -1000..0.
        float maxX = Math.max(overflowX, getWidth() * 0.5f);
        float maxY = Math.max(overflowY, getHeight() * 0.5f);

        // The translation that centres the scaled child, since the top-left pivot makes it grow
        // right and down: width 1000 at scale 2 gives (1000 - 2000) / 2 = -500.
        float offsetX = (child.getWidth() - scaledWidth) / 2f;
        float offsetY = (child.getHeight() - scaledHeight) / 2f;

        translateX = Math.max(offsetX - maxX, Math.min(offsetX + maxX, translateX));
        translateY = Math.max(offsetY - maxY, Math.min(offsetY + maxY, translateY));

        // Near 1x any offset is dropped, matching the snap thresholds used elsewhere.
        if (scaleFactor <= 1.01f) {
            translateX = 0f;
            translateY = 0f;
        }
    }

    private void applyTransform() {
        if (getChildCount() == 0) return;

        View child = getChildAt(0);

        // A zero pivot is what the translation formulas above assume; another pivot would shift
        // the child away from the computed position.
        child.setPivotX(0f);
        child.setPivotY(0f);

        child.setScaleX(scaleFactor);
        child.setScaleY(scaleFactor);

        child.setTranslationX(translateX);
        child.setTranslationY(translateY);

        // Fires on every apply, including resets and small pan steps, not only when the scale
        // changes.
        if (zoomChangedListener != null) {
            zoomChangedListener.onZoomChanged(scaleFactor);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!zoomEnabled) return false;
        // Any multi-finger event is taken from the child so the pinch reaches onTouchEvent and the
        // scale detector.
        if (event.getPointerCount() > 1) return true;

        // Near 1x single touches pass through to the child, since panning is disabled there.
        if (scaleFactor <= 1.05f) {
            return false;
        }

        int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                isDragging = false;
                return false;

            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - lastTouchX);
                float dy = Math.abs(event.getY() - lastTouchY);
                // Taps stay with the child; only a move past the slop from the down point is taken
                // over as a pan.
                return dx > touchSlop || dy > touchSlop;

            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled) return false;

        // Both detectors get every event, DOWN included, before the switch, because they track
        // whole gestures.
        boolean scaleHandled = scaleDetector.onTouchEvent(event);
        boolean gestureHandled = gestureDetector.onTouchEvent(event);

        int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                isDragging = false;
                // Returning true on DOWN is what makes the rest of the gesture come to this view.
                return true;

            case MotionEvent.ACTION_MOVE:
                // Panning needs one finger, no pinch in progress and a scale above 1.05.
                if (!isScaling && event.getPointerCount() == 1 && scaleFactor > 1.05f) {
                    float dx = event.getX() - lastTouchX;
                    float dy = event.getY() - lastTouchY;

                    if (!isDragging) {
                        if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                            isDragging = true;
                        }
                    }

                    if (isDragging) {
                        translateX += dx;
                        translateY += dy;

                        clampTranslation();
                        applyTransform();

                        // The reference point moves only while dragging, so before the slop is
                        // passed the distance still counts from the down point.
                        lastTouchX = event.getX();
                        lastTouchY = event.getY();
                        return true;
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Assumes two pointers: if pointer 0 lifts, pointer 1 remains, otherwise pointer
                // 0; restarting the deltas there keeps the pan from jumping.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastTouchX = event.getX(remaining);
                lastTouchY = event.getY(remaining);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                isScaling = false;
                break;
        }

        // Events are consumed when a detector handled them or while the child is zoomed at all.
        return scaleHandled || gestureHandled || scaleFactor > 1.0f;
    }
}
