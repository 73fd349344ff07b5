/*
 * Records finger strokes as paths and redraws all of them on every frame. onTouchEvent builds one
 * Stroke per gesture, with a paint snapshot from newPaint, so later changes to colour, width, type
 * or mode affect only new strokes. drawContent draws the scaled background picture and then all
 * strokes in a separate layer; both onDraw and newWholeBitmap use it. Starting a new stroke
 * empties the redo list.
 */
package com.zenviria.pendemo.views.doodleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenviria.pendemo.wigets.DrawToolAttribute;

import java.util.ArrayList;
import java.util.List;

/**
 * Finger drawing surface. Each touch from down to up is one stroke; strokes sit on their own
 * layer above the background colour and the optional background picture, so the eraser clears
 * strokes only. undo/redo move whole strokes between the two lists.
 */
public class DoodleView extends View {

    /**
     * A path together with the paint it was begun with. The paint is never changed afterwards, so
     * undo and redo redraw each stroke as it first looked.
     */
    private static class Stroke {
        final Path path = new Path();
        final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }

    /**
     * Strokes in drawing order, oldest first. The stroke being drawn is already in the list, so it
     * shows while the finger moves.
     */
    private final List<Stroke> mStrokes = new ArrayList<>();
    /**
     * Strokes taken off by undo, with the most recently undone last; emptied by clear and by every
     * new stroke.
     */
    private final List<Stroke> mRedo = new ArrayList<>();
    private Stroke mCurrent;
    /**
     * The previous touch point, used as the control point of the next curve segment.
     */
    private float mLastX, mLastY;

    /**
     * The defaults match the picker's first pen: a grey, opaque pen of width 20.
     */
    private int mType = DrawToolAttribute.TYPE_PEN;
    private int mColor = 0xFF888888;
    private float mWidth = 20;
    private int mAlpha = 255;
    private DoodleEnum.InputMode mInputMode = DoodleEnum.InputMode.DRAW;
    private Bitmap mBackgroundBitmap;

    public DoodleView(Context context) {
        super(context);
    }

    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStrokeType(int type) {
        mType = type;
    }

    /**
     * Affects only strokes begun after the call; existing strokes keep their paint.
     */
    public void setStrokeAttrs(int type, int color, float width, int alpha) {
        mType = type;
        mColor = color;
        mWidth = width;
        mAlpha = alpha;
    }

    public void setInputMode(DoodleEnum.InputMode mode) {
        mInputMode = mode;
    }

    /** The picture is drawn scaled to fit, centred, under the strokes. */
    public void setBackgroundBitmap(Bitmap bitmap) {
        mBackgroundBitmap = bitmap;
        invalidate();
    }

    /** True once there is a stroke or a background picture. */
    public boolean getHasDraw() {
        // Undone strokes and the view's background colour do not count as drawn.
        return !mStrokes.isEmpty() || mBackgroundBitmap != null;
    }

    /** Removes every stroke and the background picture. */
    public void clear() {
        mStrokes.clear();
        // The redo list is emptied too, so undone strokes cannot come back after clear.
        mRedo.clear();
        mBackgroundBitmap = null;
        invalidate();
    }

    public void undo() {
        if (!mStrokes.isEmpty()) {
            // Moves the newest stroke to the end of mRedo, so redo brings back the most recently
            // undone stroke first.
            mRedo.add(mStrokes.remove(mStrokes.size() - 1));
            invalidate();
        }
    }

    public void redo() {
        if (!mRedo.isEmpty()) {
            mStrokes.add(mRedo.remove(mRedo.size() - 1));
            invalidate();
        }
    }

    /**
     * The view's content at its size; with background true the background colour and picture are
     * included, otherwise only the strokes on a transparent bitmap.
     */
    public Bitmap newWholeBitmap(boolean background) {
        // Both sides are at least 1 because createBitmap throws on a zero size, which the view has
        // before its first layout.
        int w = Math.max(getWidth(), 1);
        int h = Math.max(getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The view's background drawable is drawn here by hand; in onDraw, View.draw has already
        // painted it, so drawContent never paints it.
        Drawable bg = getBackground();
        if (background && bg != null) {
            bg.setBounds(0, 0, w, h);
            bg.draw(canvas);
        }
        drawContent(canvas, background);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The screen always shows the background picture; only newWholeBitmap can leave it out.
        drawContent(canvas, true);
    }

    private void drawContent(Canvas canvas, boolean background) {
        if (background && mBackgroundBitmap != null) {
            // The smaller of the two ratios keeps the whole picture visible. Example: a 1000x500
            // view with a 2000x2000 picture gives min(0.5, 0.25) = 0.25, so the picture is drawn
            // 500x500 at left 250, top 0.
            float scale = Math.min((float) getWidth() / mBackgroundBitmap.getWidth(),
                    (float) getHeight() / mBackgroundBitmap.getHeight());
            float w = mBackgroundBitmap.getWidth() * scale;
            float h = mBackgroundBitmap.getHeight() * scale;
            float left = (getWidth() - w) / 2;
            float top = (getHeight() - h) / 2;
            canvas.drawBitmap(mBackgroundBitmap, null, new RectF(left, top, left + w, top + h),
                    new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        // Strokes go into an offscreen layer, so CLEAR eraser strokes wipe only pixels of earlier
        // strokes in that layer. Drawn directly, they would also erase the background picture and
        // colour.
        int count = canvas.saveLayer(null, null);
        for (Stroke stroke : mStrokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        canvas.restoreToCount(count);
    }

    /**
     * Builds the paint for one new stroke from the current settings. The round cap and join are
     * the pen defaults, which the type switch may replace.
     */
    private Paint newPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(mWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        if (mInputMode == DoodleEnum.InputMode.ERASE) {
            // Eraser strokes ignore colour, alpha and type; only the width matters. CLEAR makes
            // the covered pixels of the stroke layer transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            return paint;
        }
        paint.setColor(mColor);
        // setAlpha comes after setColor because setColor also replaces the alpha with the colour's
        // own.
        paint.setAlpha(mAlpha);
        switch (mType) {
            case DrawToolAttribute.TYPE_SQUARE:
                paint.setStrokeCap(Paint.Cap.SQUARE);
                paint.setStrokeJoin(Paint.Join.MITER);
                break;
            case DrawToolAttribute.TYPE_BRUSH:
                // The blur radius is a quarter of the width and at least 1, since BlurMaskFilter
                // needs a positive radius; a width of 20 gives 5.
                paint.setMaskFilter(new BlurMaskFilter(Math.max(1, mWidth / 4), BlurMaskFilter.Blur.NORMAL));
                break;
            case DrawToolAttribute.TYPE_HIGHLIGHTER:
                paint.setStrokeCap(Paint.Cap.BUTT);
                // Highlighter opacity is capped at 100 of 255 so what lies beneath shows through;
                // a lower chosen alpha is kept.
                paint.setAlpha(Math.min(mAlpha, 100));
                break;
            // The pen type and any unknown type keep the round defaults.
            default:
                break;
        }
        return paint;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops scrolling parents from taking over the gesture while drawing.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The stroke is added on down. A tap with no move ends as a zero-length line at
                // the up point, which round caps draw as a dot.
                mCurrent = new Stroke(newPaint());
                mCurrent.path.moveTo(x, y);
                mStrokes.add(mCurrent);
                mRedo.clear();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no stroke in progress is refused.
                if (mCurrent == null) {
                    return false;
                }
                // Curves toward the midpoint of the last and current points, with the last point
                // as control, to smooth the line. Example: last point (0,0) and current point
                // (10,20) end the segment at (5,10).
                mCurrent.path.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mCurrent != null) {
                    // Closes the gap from the last midpoint to the point where the finger lifts.
                    // Cancel is handled the same way, so the stroke is kept.
                    mCurrent.path.lineTo(x, y);
                    mCurrent = null;
                }
                break;
            default:
                return false;
        }
        // Only handled actions get here, so other actions leave the last point unchanged.
        mLastX = x;
        mLastY = y;
        invalidate();
        return true;
    }
}
