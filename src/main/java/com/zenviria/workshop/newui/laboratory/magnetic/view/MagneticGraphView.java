/*
 * Plots three scrolling traces, one per axis, on a light background with a center zero line and
 * two faint grid lines. addDataPoint appends one sample to each of three deques, dropping the
 * oldest once a deque passes 120, and invalidates; clear empties all three. onDraw redraws every
 * trace from its deque, mapping ±100 to the top and bottom edges.
 */
package com.zenviria.workshop.newui.laboratory.magnetic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * 磁场三轴波形图
 */
public class MagneticGraphView extends View {

    /**
     * Also sets the horizontal spacing, so a trace spans the full width only once 120 samples are
     * held; 60 samples reach about half way.
     */
    private static final int MAX_POINTS = 120;
    private static final float Y_RANGE = 100f;

    private final Deque<Float> dataX = new ArrayDeque<>();
    private final Deque<Float> dataY = new ArrayDeque<>();
    private final Deque<Float> dataZ = new ArrayDeque<>();

    private final Paint paintX = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintY = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintZ = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintGrid = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintZero = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MagneticGraphView(Context c) {
        super(c);
        init();
    }
    public MagneticGraphView(Context c, AttributeSet a) {
        super(c, a);
        init();
    }

    private void init() {
        paintX.setStyle(Paint.Style.STROKE);
        paintX.setStrokeWidth(2.5f);
        paintX.setColor(0xFFE91E63);

        paintY.setStyle(Paint.Style.STROKE);
        paintY.setStrokeWidth(2.5f);
        paintY.setColor(0xFF00ACC1);

        paintZ.setStyle(Paint.Style.STROKE);
        paintZ.setStrokeWidth(2.5f);
        paintZ.setColor(0xFF7CB342);

        paintGrid.setStyle(Paint.Style.STROKE);
        paintGrid.setStrokeWidth(1f);

        paintZero.setStyle(Paint.Style.STROKE);
        paintZero.setStrokeWidth(1f);
    }

    public void addDataPoint(float x, float y, float z) {
        add(dataX, x); add(dataY, y); add(dataZ, z);
        invalidate();
    }

    public void clear() { dataX.clear(); dataY.clear(); dataZ.clear(); invalidate(); }

    private void add(Deque<Float> d, float v) {
        d.addLast(v);
        // One add can push the size to at most 121, so a single removal keeps it at 120.
        if (d.size() > MAX_POINTS) d.removeFirst();
    }

    @Override
    protected void onDraw(Canvas c) {
        int w = getWidth(), h = getHeight();

        c.drawColor(0xFFF5F0FA);

        // 零线
        float zeroY = h / 2.0f;
        paintZero.setColor(Color.argb(50, 120, 144, 156));
        c.drawLine(0, zeroY, w, zeroY, paintZero);

        // 网格
        float step = (h / 2f) * 0.5f;
        paintGrid.setColor(Color.argb(35, 149, 117, 205));
        c.drawLine(0, zeroY - step, w, zeroY - step, paintGrid);
        c.drawLine(0, zeroY + step, w, zeroY + step, paintGrid);

        drawCurve(c, dataX, paintX, w, h);
        drawCurve(c, dataY, paintY, w, h);
        drawCurve(c, dataZ, paintZ, w, h);
    }

    private void drawCurve(Canvas c, Deque<Float> data, Paint p, int w, int h) {
        if (data.size() < 2) return;
        Float[] arr = data.toArray(new Float[0]);
        float stepX = w / (float)(MAX_POINTS - 1);

        Path path = new Path();
        for (int i = 0; i < arr.length; i++) {
            float x = i * stepX;
            // Positive values go up: with h = 200, a value of 50 gives 100 − 0.5·100 = 50.
            float y = h / 2f - (arr[i] / Y_RANGE) * (h / 2f);
            // Off-scale values pin to the edge, e.g. 150 with h = 200 gives −50, drawn at 0.
            y = Math.max(0, Math.min(h, y));
            if (i == 0) path.moveTo(x, y);
            else path.lineTo(x, y);
        }
        c.drawPath(path, p);
    }
}
