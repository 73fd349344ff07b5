/*
 * Keeps finished strokes in an offscreen bitmap and strokes still in progress as paths keyed by
 * pointer id. onDraw paints the bitmap first and then every live path. A pointer going down starts
 * a path and records its last point. Moves extend the path with quadratic curves. Lifting the
 * pointer commits its path into the bitmap and forgets it, and a cancel commits all paths. One
 * paint serves both live and committed strokes, so a stroke looks the same before and after it is
 * committed.
 */
package com.zenviria.workshop.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the path of every finger on the screen (for a touch-screen test). clearCanvas() wipes
 * it; getBitmap() returns what is drawn, on a white ground.
 */
public class TouchDrawView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Keyed by pointer id, which stays fixed while a finger is down even when its index within the
     * event changes.
     */
    private final SparseArray<Path> activePaths = new SparseArray<>();
    /**
     * Each float[] holds the pointer's last x and y and is updated in place on every move.
     */
    private final SparseArray<float[]> lastPoints = new SparseArray<>();
    private Bitmap bitmap;
    private Canvas bitmapCanvas;

    public TouchDrawView(Context context) {
        this(context, null);
    }

    public TouchDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size cannot back a bitmap, so the current bitmap and canvas are kept.
        if (w <= 0 || h <= 0) {
            return;
        }
        // A resize copies the old drawing onto a fresh white bitmap at the top-left. Parts beyond
        // a smaller size are cut off, and any new area is white.
        Bitmap old = bitmap;
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(bitmap);
        bitmapCanvas.drawColor(Color.WHITE);
        if (old != null) {
            bitmapCanvas.drawBitmap(old, 0, 0, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        for (int i = 0; i < activePaths.size(); i++) {
            canvas.drawPath(activePaths.valueAt(i), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                // For POINTER_DOWN the action index picks the finger that just went down; for DOWN
                // it is 0.
                int index = event.getActionIndex();
                int id = event.getPointerId(index);
                Path path = new Path();
                path.moveTo(event.getX(index), event.getY(index));
                // A lone dot still shows where the finger went down.
                path.lineTo(event.getX(index) + 0.1f, event.getY(index));
                activePaths.put(id, path);
                lastPoints.put(id, new float[]{event.getX(index), event.getY(index)});
                break;
            }
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getPointerCount(); i++) {
                    int id = event.getPointerId(i);
                    Path path = activePaths.get(id);
                    float[] last = lastPoints.get(id);
                    // Skips pointers that have no path, such as fingers that were already down
                    // when clearCanvas ran.
                    if (path == null || last == null) {
                        continue;
                    }
                    float x = event.getX(i);
                    float y = event.getY(i);
                    // Uses the previous point as the control point and the midpoint to the new
                    // point as the end, so consecutive segments join smoothly. For example, from
                    // last (0,0) to new (10,4) the curve ends at (5,2).
                    path.quadTo(last[0], last[1], (x + last[0]) / 2, (y + last[1]) / 2);
                    last[0] = x;
                    last[1] = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL: {
                // A cancel ends every finger at once, so all live paths are committed to the
                // bitmap, not dropped.
                if (action == MotionEvent.ACTION_CANCEL) {
                    for (int i = 0; i < activePaths.size(); i++) {
                        commit(activePaths.valueAt(i));
                    }
                    activePaths.clear();
                    lastPoints.clear();
                    break;
                }
                // UP and POINTER_UP end only the finger at the action index, and the other fingers
                // keep drawing.
                int id = event.getPointerId(event.getActionIndex());
                commit(activePaths.get(id));
                activePaths.remove(id);
                lastPoints.remove(id);
                break;
            }
            default:
                // Other actions go to View. Every handled action returns true, so the view keeps
                // receiving the gesture.
                return super.onTouchEvent(event);
        }
        invalidate();
        return true;
    }

    private void commit(Path path) {
        // Before onSizeChanged has created the bitmap, nothing can be committed and the stroke is
        // lost.
        if (path != null && bitmapCanvas != null) {
            bitmapCanvas.drawPath(path, paint);
        }
    }

    public void clearCanvas() {
        // Live paths are dropped, so a finger that is still down draws nothing more until it is
        // lifted and put down again.
        activePaths.clear();
        lastPoints.clear();
        if (bitmapCanvas != null) {
            bitmapCanvas.drawColor(Color.WHITE);
        }
        invalidate();
    }

    /** A copy of the drawing, including strokes whose fingers are still down. */
    public Bitmap getBitmap() {
        // Uses at least 1×1 because a bitmap cannot have a zero size, as happens before layout.
        int w = Math.max(getWidth(), 1);
        int h = Math.max(getHeight(), 1);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        // draw() runs onDraw, which paints the committed bitmap over this white ground and then
        // the live paths.
        draw(canvas);
        return out;
    }
}
