/*
 * Draws a square die face centred in the view: a rounded purple block with a soft shadow, then a
 * pip pattern when faces is 6, or otherwise the number plus a "D<faces>" label. Callers set faces
 * and value, and each setter invalidates so onDraw repaints from just those two fields. onMeasure
 * makes the view square, and every drawing coordinate is a fraction of the shorter side, so the
 * face scales with the view.
 */
package com.zenviria.workshop.newui.laboratory.dice;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

/**
 * 骰子绘制 View：圆角彩色方块 + 白点（D6 点阵），或数字（其它类型）。
 */
public class DiceView extends View {

    /**
     * Current rolled value, shown as pips on a six-sided face or as digits on any other.
     */
    private int value = 1;
    private int faces = 6;

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF bgRect = new RectF();

    public DiceView(Context context) {
        this(context, null);
    }

    public DiceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Colours and styles are fixed once here, while text sizes and the shadow are set during
     * drawing because they depend on the laid-out size.
     */
    private void init() {
        bgPaint.setColor(0xFF7C4DFF);
        bgPaint.setStyle(Paint.Style.FILL);

        dotPaint.setColor(0xFFFFFFFF);
        dotPaint.setStyle(Paint.Style.FILL);

        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        // White at 0x99 alpha, so the die-type label reads dimmer than the number above it.
        labelPaint.setColor(0x99FFFFFF);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
    }

    public void setValue(int v) {
        value = v;
        invalidate();
    }

    public void setFaces(int f) {
        faces = f;
        // Keeps the shown value within the new face count: value 8 followed by setFaces(6) resets
        // it to 1, while a value equal to f is kept.
        if (value > f) value = 1;
        invalidate();
    }

    public int getValue() {
        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        // Uses the shorter side so the die stays square; a 300×200 view gives size 200, left 50,
        // top 0 and a corner radius of 36.
        float size = Math.min(w, h);
        float left = (w - size) / 2f, top = (h - size) / 2f;
        float radius = size * 0.18f;

        // 背景圆角方块
        bgRect.set(left, top, left + size, top + size);
        bgPaint.setShadowLayer(size * 0.06f, 0, size * 0.02f, 0x40000000);
        setLayerType(LAYER_TYPE_SOFTWARE, bgPaint);  // shadow 需要软件层
        canvas.drawRoundRect(bgRect, radius, radius, bgPaint);

        if (faces == 6) {
            drawD6Dots(canvas, left, top, size);
        } else {
            drawNumberFace(canvas, left, top, size);
        }
    }

    /** D6 点阵：1-6 点布局 */
    private void drawD6Dots(Canvas canvas, float left, float top, float size) {
        // Pips sit on a 3×3 grid at 27%, 50% and 73% of the side; with size 200 that is 54, 100 or
        // 146 on each axis, with a pip radius of 16.
        float dotR = size * 0.08f;
        float a = size * 0.27f, b = size * 0.50f, c = size * 0.73f;
        float[][] pts;
        switch (value) {
            case 1: pts = new float[][]{{b, b}}; break;
            case 2: pts = new float[][]{{a, a}, {c, c}}; break;
            case 3: pts = new float[][]{{a, a}, {b, b}, {c, c}}; break;
            case 4: pts = new float[][]{{a, a}, {c, a}, {a, c}, {c, c}}; break;
            case 5: pts = new float[][]{{a, a}, {c, a}, {b, b}, {a, c}, {c, c}}; break;
            case 6: pts = new float[][]{{a, a}, {c, a}, {a, b}, {c, b}, {a, c}, {c, c}}; break;
            // Values outside 1–6 fall back to the single centre pip.
            default: pts = new float[][]{{b, b}}; break;
        }
        for (float[] p : pts) {
            canvas.drawCircle(left + p[0], top + p[1], dotR, dotPaint);
        }
    }

    /** 非 D6 类型：数字 + 标签 */
    private void drawNumberFace(Canvas canvas, float left, float top, float size) {
        textPaint.setTextSize(size * 0.38f);
        float cx = left + size / 2f;
        // 数字在方块内垂直居中
        float cy = top + size / 2f - (textPaint.getFontMetrics().ascent + textPaint.getFontMetrics().descent) / 2f;
        canvas.drawText(String.valueOf(value), cx, cy, textPaint);

        labelPaint.setTextSize(size * 0.12f);
        String label = "D" + faces;
        // A baseline at 90% of the side keeps the label inside the bottom edge, below the number.
        canvas.drawText(label, cx, top + size * 0.90f, labelPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the smaller offered size whatever the spec modes are, so the measured view is
        // always square.
        int size = Math.min(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
        // A zero size falls back to 200 dp, for example 600 px at density 3.
        if (size == 0) size = (int)(200 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(size, size);
    }
}
