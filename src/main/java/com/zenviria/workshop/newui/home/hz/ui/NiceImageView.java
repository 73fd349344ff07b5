/*
 * Image view that clips its drawable to a circle or a rounded rectangle set by XML attributes,
 * then strokes the same outline as a border. onDraw rebuilds the clip path on every frame from the
 * current size, so a change of size needs no extra handling. setBorderColor is the only setter,
 * and it redraws.
 */
package com.zenviria.workshop.newui.home.hz.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.zenviria.workshop.R;

/**
 * An image cut to a circle (is_circle) or a rounded square (corner_radius), with a border of
 * border_width in border_color; the wave dialogs mark the chosen wave by its border colour.
 */
public class NiceImageView extends AppCompatImageView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private final boolean isCircle;
    private final float cornerRadius;
    private final float borderWidth;
    /**
     * White when the attribute is absent; not final because setBorderColor replaces it.
     */
    private int borderColor;

    public NiceImageView(Context context) {
        this(context, null);
    }

    public NiceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NiceImageView);
        isCircle = a.getBoolean(R.styleable.NiceImageView_is_circle, false);
        cornerRadius = a.getDimension(R.styleable.NiceImageView_corner_radius, 0);
        borderWidth = a.getDimension(R.styleable.NiceImageView_border_width, 0);
        borderColor = a.getColor(R.styleable.NiceImageView_border_color, 0xFFFFFFFF);
        a.recycle();
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline is inset by half the border width, so the stroke, which is centred on the
        // path, stays inside the view: a 4 px border on a 100 px view gives a rect from 2 to 98.
        float half = borderWidth / 2;
        rect.set(half, half, getWidth() - half, getHeight() - half);
        // For a circle the radius is half the shorter side, so a view that isn't square gets a
        // pill shape.
        float radius = isCircle ? Math.min(rect.width(), rect.height()) / 2 : cornerRadius;
        clipPath.reset();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // Save and restore limit the clip to the image, so the border drawn afterwards is not cut
        // by it.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
        if (borderWidth > 0) {
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor);
            canvas.drawPath(clipPath, borderPaint);
        }
    }
}
