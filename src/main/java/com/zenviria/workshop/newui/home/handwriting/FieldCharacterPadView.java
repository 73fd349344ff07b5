package com.zenviria.workshop.newui.home.handwriting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A square writing pad ruled as a 田 grid; the finger draws one character on it.
 */
public class FieldCharacterPadView extends View {

    private final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mInkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mInk = new Path();
    private boolean mHasDrawn;

    public FieldCharacterPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mGridPaint.setColor(Color.RED);
        mGridPaint.setStyle(Paint.Style.STROKE);
        mGridPaint.setStrokeWidth(density);
        mInkPaint.setColor(Color.BLACK);
        mInkPaint.setStyle(Paint.Style.STROKE);
        mInkPaint.setStrokeWidth(12 * density);
        mInkPaint.setStrokeCap(Paint.Cap.ROUND);
        mInkPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int side = Math.min(getMeasuredWidth(), getMeasuredHeight());
        if (side == 0) {
            side = Math.max(getMeasuredWidth(), getMeasuredHeight());
        }
        setMeasuredDimension(side, side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        mGridPaint.setPathEffect(null);
        canvas.drawRect(0, 0, w, h, mGridPaint);
        mGridPaint.setPathEffect(new DashPathEffect(new float[]{12, 8}, 0));
        canvas.drawLine(w / 2, 0, w / 2, h, mGridPaint);
        canvas.drawLine(0, h / 2, w, h / 2, mGridPaint);
        canvas.drawPath(mInk, mInkPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                mInk.moveTo(event.getX(), event.getY());
                // a tap leaves a dot
                mInk.lineTo(event.getX() + 0.1f, event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                mInk.lineTo(event.getX(), event.getY());
                break;
            default:
                return super.onTouchEvent(event);
        }
        mHasDrawn = true;
        invalidate();
        return true;
    }

    public boolean hasDrawn() {
        return mHasDrawn;
    }

    public void clear() {
        mInk.reset();
        mHasDrawn = false;
        invalidate();
    }

    /** The strokes alone, on a transparent ground, the pad's size. */
    public Bitmap getCharacterBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawPath(mInk, mInkPaint);
        return bitmap;
    }
}
