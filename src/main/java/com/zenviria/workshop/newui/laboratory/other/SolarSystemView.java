/*
 * Animates planets around a central sun. A self-reposting Runnable, started when the view is
 * attached and removed when it is detached, advances a simulated day count from real elapsed time,
 * notifies the listener and invalidates. onDraw then places each planet by angle(period, days).
 * PERIODS, NAMES and COLORS are parallel arrays indexed by planet and must keep the same length.
 */
package com.zenviria.workshop.newui.laboratory.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * The eight planets going round the sun, each at its own orbital period, while time runs at
 * DAYS_PER_SECOND. Orbits are drawn evenly spaced, not to scale.
 */
public class SolarSystemView extends View {

    public interface OnDaysChangeListener {
        void onDaysChanged(double days);
    }

    static final int DAYS_PER_SECOND = 30;
    private static final long FRAME_MILLIS = 16;
    /** Orbital periods in Earth days, Mercury to Neptune. */
    static final double[] PERIODS = {87.97, 224.70, 365.26, 686.98, 4332.59, 10759.22, 30688.5, 60182};
    private static final String[] NAMES = {"水星", "金星", "地球", "火星", "木星", "土星", "天王星", "海王星"};
    private static final int[] COLORS = {0xFF9E9E9E, 0xFFFFCC80, 0xFF42A5F5, 0xFFE53935,
            0xFFD7A86E, 0xFFF0D58C, 0xFF80DEEA, 0xFF3F51B5};

    private final Paint orbitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double days;
    private long lastFrame;
    private OnDaysChangeListener listener;

    /**
     * Uses measured time rather than assuming 16 ms per frame, so a late frame still advances the
     * right amount. For example, 20 ms elapsed adds 20 × 30 / 1000 = 0.6 days.
     */
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            days += (now - lastFrame) * DAYS_PER_SECOND / 1000.0;
            lastFrame = now;
            if (listener != null) {
                listener.onDaysChanged(days);
            }
            // Posted through the view, so it runs on the main thread and the listener may touch
            // views directly.
            invalidate();
            postDelayed(this, FRAME_MILLIS);
        }
    };

    public SolarSystemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        orbitPaint.setStyle(Paint.Style.STROKE);
        orbitPaint.setColor(0x55FFFFFF);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextSize(10 * getResources().getDisplayMetrics().density);
    }

    public void setOnDaysChangeListener(OnDaysChangeListener listener) {
        this.listener = listener;
    }

    public double getDays() {
        return days;
    }

    /** Degrees a planet of this period has gone round, counterclockwise, after these days. */
    static double angle(double periodDays, double days) {
        // Keeps only the fractional part of the completed orbits, so the value stays in [0, 360).
        // For example, Earth after 100 days gives 100 / 365.26 = 0.274, about 98.6 degrees.
        return 360 * (days / periodDays - Math.floor(days / periodDays));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resetting lastFrame here means time spent detached is not counted, while days keeps its
        // earlier total.
        lastFrame = SystemClock.uptimeMillis();
        postDelayed(frame, FRAME_MILLIS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Orbits are spaced evenly: eight steps fill 95% of the smaller half-dimension. The
        // outermost orbit therefore sits at 0.95 of it, and the sun's disc is 0.6 of one step.
        float step = Math.min(cx, cy) * 0.95f / PERIODS.length;
        float density = getResources().getDisplayMetrics().density;
        bodyPaint.setColor(0xFFFFC107);
        canvas.drawCircle(cx, cy, step * 0.6f, bodyPaint);
        for (int i = 0; i < PERIODS.length; i++) {
            float r = step * (i + 1);
            canvas.drawCircle(cx, cy, r, orbitPaint);
            double a = Math.toRadians(angle(PERIODS[i], days));
            float x = cx + (float) Math.cos(a) * r;
            // y subtracts sin because screen y grows downward, which makes rising angles turn
            // counterclockwise.
            float y = cy - (float) Math.sin(a) * r;
            bodyPaint.setColor(COLORS[i]);
            // Indices 4 and up get a 5 dp dot, and the inner four get 3 dp.
            canvas.drawCircle(x, y, (i >= 4 ? 5 : 3) * density, bodyPaint);
            canvas.drawText(NAMES[i], x + 6 * density, y - 4 * density, labelPaint);
        }
    }
}
