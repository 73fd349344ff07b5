/*
 * Draws the image through two matrices. baseMatrix fits the drawable into the view on each size or
 * image change, and suppMatrix carries the user's zoom and pan on top of it. A platform
 * GestureDetector handles double taps; ScaleDragDetector handles pinch, drag and fling and calls
 * onScale, onDrag and onFling. Each of these edits suppMatrix and then calls applyMatrix, which
 * clamps the picture against the view edges and draws base times supp.
 */
package com.zenviria.workshop.ui.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import androidx.appcompat.widget.AppCompatImageView;

import com.zenviria.workshop.ui.view.photoview.gestures.GestureDetector;
import com.zenviria.workshop.ui.view.photoview.gestures.OnGestureListener;
import com.zenviria.workshop.ui.view.photoview.log.LogManager;

/**
 * An ImageView that fits its picture to the view and lets the user zoom it (pinch, double tap),
 * move it (drag) and fling it, without leaving empty space where the picture could fill the view.
 */
public class PhotoView extends AppCompatImageView implements OnGestureListener {

    private static final String LOG_TAG = "PhotoView";
    /**
     * Scales are relative to the fitted picture, since getScale reads only suppMatrix: 1 is the
     * fitted size and the floor for pinching.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];
    private final GestureDetector scaleDragDetector;
    private final android.view.GestureDetector tapDetector;
    private final OverScroller scroller;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // ImageView honours setImageMatrix only in MATRIX scale type; the other types compute
        // their own matrix.
        super.setScaleType(ScaleType.MATRIX);
        scroller = new OverScroller(context);
        scaleDragDetector = new ScaleDragDetector(context);
        scaleDragDetector.setOnGestureListener(this);
        tapDetector = new android.view.GestureDetector(context, new android.view.GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // A double tap cycles 1, 1.75, 3 and back to 1, judged by the current scale. At
                // 1.2 the target is 1.75, so onScale gets 1.75 / 1.2 ≈ 1.46 around the tapped
                // point.
                float target = scale < MID_SCALE ? MID_SCALE : (scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE);
                onScale(target / scale, e.getX(), e.getY());
                return true;
            }
        });
    }

    public float getScale() {
        suppMatrix.getValues(matrixValues);
        // The scale is the length of the x basis vector (scale X and skew Y), which equals
        // MSCALE_X when the matrix only scales and translates.
        return (float) Math.sqrt(matrixValues[Matrix.MSCALE_X] * matrixValues[Matrix.MSCALE_X]
                + matrixValues[Matrix.MSKEW_Y] * matrixValues[Matrix.MSKEW_Y]);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Both setImageDrawable and onSizeChanged reset the matrices, because the fit needs both a
        // drawable and a non-zero size. Whichever comes last does the fit, and it discards any
        // zoom.
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // A new touch stops a running fling: the fling runnable quits once the scroller is
        // finished. It also asks the parent not to intercept, so this view sees the drag.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            scroller.forceFinished(true);
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Both detectors see every event, and returning true keeps the rest of the gesture coming
        // to this view.
        tapDetector.onTouchEvent(event);
        scaleDragDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // While a pinch is in progress, drags are dropped so the picture is only scaled.
        if (scaleDragDetector.isScaling()) {
            return;
        }
        suppMatrix.postTranslate(dx, dy);
        applyMatrix();
        // At an edge the parent (a pager, say) may take the gesture over.
        RectF rect = getDisplayRect();
        // The test is on scale: at fitted size or smaller the parent may intercept again, while
        // zoomed in the view keeps the gesture for panning.
        if (rect != null && getScale() <= MIN_SCALE && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        // The scroller works in scroll coordinates: the position is how far the picture's left or
        // top edge lies beyond the view's, and the range is the overhang. A 1500 px wide picture
        // in a 1000 px view at left -200 starts at 200 with a range of 0 to 500.
        int viewW = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewH = getHeight() - getPaddingTop() - getPaddingBottom();
        int startLeft = Math.round(-rect.left);
        int startTop = Math.round(-rect.top);
        int maxX = Math.max(0, Math.round(rect.width() - viewW));
        int maxY = Math.max(0, Math.round(rect.height() - viewH));
        LogManager.getLogger().d(LOG_TAG, "fling from " + startLeft + "," + startTop + " v " + velocityX + "," + velocityY);
        scroller.fling(startLeft, startTop, Math.round(velocityX), Math.round(velocityY), 0, maxX, 0, maxY);
        // Each frame moves the picture by the change in scroll position, negated, then clamps it.
        // The loop reposts itself until the scroller finishes or a new touch force-finishes it.
        postOnAnimation(new Runnable() {
            int lastX = startLeft;
            int lastY = startTop;

            @Override
            public void run() {
                if (scroller.isFinished() || !scroller.computeScrollOffset()) {
                    return;
                }
                int x = scroller.getCurrX();
                int y = scroller.getCurrY();
                suppMatrix.postTranslate(lastX - x, lastY - y);
                applyMatrix();
                lastX = x;
                lastY = y;
                postOnAnimation(this);
            }
        });
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        // The factor is cut so the result lands exactly on a bound: at scale 2.5 a factor of 1.5
        // would give 3.75, so 3 / 2.5 = 1.2 is used instead.
        float target = getScale() * scaleFactor;
        if (target > MAX_SCALE) {
            scaleFactor = MAX_SCALE / getScale();
        } else if (target < MIN_SCALE) {
            scaleFactor = MIN_SCALE / getScale();
        }
        suppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
        applyMatrix();
    }

    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        // Maps the drawable's own bounds through base and then supp to get where the picture lands
        // on screen. The shared displayRect is overwritten on each call, so callers must read it
        // before the next one.
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    /** Keeps the picture centred when smaller than the view and edge-to-edge when larger. */
    private void applyMatrix() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        int viewW = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewH = getHeight() - getPaddingTop() - getPaddingBottom();
        float dx = 0;
        float dy = 0;
        // For a view 1000 px wide: a 600 px picture at left 100 moves by 200 - 100 = 100 to sit
        // centred, and a 1500 px picture at left 50 moves by -50 to close the gap on the left.
        if (rect.width() <= viewW) {
            dx = (viewW - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewW) {
            dx = viewW - rect.right;
        }
        if (rect.height() <= viewH) {
            dy = (viewH - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewH) {
            dy = viewH - rect.bottom;
        }
        // The correction goes into suppMatrix itself, so later gestures start from the clamped
        // position.
        suppMatrix.postTranslate(dx, dy);
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
    }

    private void resetMatrix() {
        Drawable d = getDrawable();
        // Until the view has a drawable and has been measured there is nothing to fit; a later
        // call does the fit.
        if (d == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float viewW = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewH = getHeight() - getPaddingTop() - getPaddingBottom();
        // CENTER keeps the aspect ratio and centres the image: a 2000 x 1000 image in a 1000 x
        // 1000 view becomes 1000 x 500, with 250 px above and below.
        baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, viewW, viewH), Matrix.ScaleToFit.CENTER);
        suppMatrix.reset();
        applyMatrix();
    }

    /**
     * The gesture detector of this view: pinch through ScaleGestureDetector, one-finger drag and
     * fling from the pointer's own movement.
     */
    private static class ScaleDragDetector implements GestureDetector {

        private final ScaleGestureDetector scaleDetector;
        private final float touchSlop;
        private final float minimumVelocity;
        private OnGestureListener listener;
        private VelocityTracker velocityTracker;
        private float lastX;
        private float lastY;
        private boolean dragging;
        /**
         * The id of the finger the drag follows. Its index is looked up on every move because
         * indices shift when other fingers go down or up.
         */
        private int activePointerId = MotionEvent.INVALID_POINTER_ID;

        ScaleDragDetector(Context context) {
            ViewConfiguration configuration = ViewConfiguration.get(context);
            touchSlop = configuration.getScaledTouchSlop();
            minimumVelocity = configuration.getScaledMinimumFlingVelocity();
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float factor = detector.getScaleFactor();
                    // A NaN or infinite factor is skipped. Returning false makes
                    // ScaleGestureDetector keep measuring from the previous span instead of this
                    // event.
                    if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                        return false;
                    }
                    listener.onScale(factor, detector.getFocusX(), detector.getFocusY());
                    return true;
                }
            });
        }

        @Override
        public void setOnGestureListener(OnGestureListener onDragGestureListener) {
            listener = onDragGestureListener;
        }

        @Override
        public boolean isScaling() {
            return scaleDetector.isInProgress();
        }

        @Override
        public boolean isDragging() {
            return dragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The scale detector sees every event first, so isScaling is up to date when onDrag
            // checks it.
            scaleDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    activePointerId = event.getPointerId(0);
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                    lastX = event.getX();
                    lastY = event.getY();
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE: {
                    int index = event.findPointerIndex(activePointerId);
                    if (index < 0) {
                        break;
                    }
                    float x = event.getX(index);
                    float y = event.getY(index);
                    float dx = x - lastX;
                    float dy = y - lastY;
                    if (!dragging) {
                        // lastX and lastY stay at the down point until the slop is passed, so the
                        // first onDrag carries the whole distance. With a slop of 16, moves of 10
                        // and then 20 px produce a single onDrag of 20.
                        dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                    }
                    if (dragging) {
                        listener.onDrag(dx, dy);
                        lastX = x;
                        lastY = y;
                        if (velocityTracker != null) {
                            velocityTracker.addMovement(event);
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    int index = event.getActionIndex();
                    if (event.getPointerId(index) == activePointerId) {
                        // When the tracked finger lifts, another one takes over, and lastX/lastY
                        // move to it so the next delta is not a jump between fingers.
                        int newIndex = index == 0 ? 1 : 0;
                        activePointerId = event.getPointerId(newIndex);
                        lastX = event.getX(newIndex);
                        lastY = event.getY(newIndex);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                    if (dragging && velocityTracker != null) {
                        velocityTracker.addMovement(event);
                        // Units of 1000 give pixels per second, the same unit as minimumVelocity.
                        velocityTracker.computeCurrentVelocity(1000);
                        float vx = velocityTracker.getXVelocity();
                        float vy = velocityTracker.getYVelocity();
                        if (Math.max(Math.abs(vx), Math.abs(vy)) >= minimumVelocity) {
                            // The velocities are negated into scroll direction: a finger moving
                            // right gives a positive vx and a negative scroller velocity, which
                            // onFling turns back into a move to the right.
                            listener.onFling(lastX, lastY, -vx, -vy);
                        }
                    }
                    // fall through
                case MotionEvent.ACTION_CANCEL:
                    // UP reaches this case by fall-through, so both ways a gesture can end reset
                    // the state and recycle the tracker.
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    dragging = false;
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
            }
            return true;
        }
    }
}
