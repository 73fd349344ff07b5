/*
 * Stand-in for MPAndroidChart's PieChart (com.github.mikephil.charting.charts), which Maven
 * Central does not serve. Written from the callers (ui/fragment/ShowCompleteFragment,
 * utils/ChartUtils): draws the slices, their values, the hole with its centre text, the
 * description and legend; a tap selects a slice (or clears the selection), a drag turns the pie.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class PieChart extends View {
    private PieData data;
    private String noDataText = "No chart data available.";
    private boolean usePercentValues;
    private boolean drawHole = true;
    private boolean drawEntryLabels = true;
    private boolean drawCenterText = true;
    private boolean rotationEnabled = true;
    private boolean highlightPerTap = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private float rotationAngle = 270f;
    private final float[] extraOffsets = new float[4];
    private CharSequence centerText = "";
    private Description description = new Description();
    private final Legend legend = new Legend();
    private OnChartValueSelectedListener selectedListener;
    private int highlighted = -1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float centerX;
    private float centerY;
    private float radius;
    private float downX;
    private float downY;
    private float lastTouchAngle;
    private boolean dragging;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PieData getData() {
        return data;
    }

    /** New data clears the selection. */
    public void setData(PieData data) {
        this.data = data;
        highlighted = -1;
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    /** Values are written as their share of the total, in percent. */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    /** Room in dp left free on each side. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
    }

    /** The turn stops with the finger in this stand-in: it has no fling to slow down. */
    public void setDragDecelerationFrictionCoef(float coef) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    /** In percent of the pie's radius. */
    public float getHoleRadius() {
        return holeRadius;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public float getTransparentCircleRadius() {
        return transparentCircleRadius;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
        invalidate();
    }

    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectedListener = listener;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private float total() {
        float sum = 0f;
        PieDataSet set = data.getDataSet();
        for (int i = 0; i < set.getEntryCount(); i++) {
            sum += Math.abs(set.getEntryForIndex(i).getValue());
        }
        return sum;
    }

    private boolean legendShown() {
        return legend.isEnabled() && data != null && data.getDataSet().getEntryCount() > 0;
    }

    /** Works out the pie's centre and radius from the view's size, padding and offsets. */
    private void layoutPie() {
        float left = getPaddingLeft() + dp(extraOffsets[0]);
        float top = getPaddingTop() + dp(extraOffsets[1]);
        float right = getWidth() - getPaddingRight() - dp(extraOffsets[2]);
        float bottom = getHeight() - getPaddingBottom() - dp(extraOffsets[3]);
        if (legendShown()) {
            // A fixed 24 dp band is kept for the legend; MPAndroidChart measures the legend to
            // size this offset.
            bottom -= dp(24);
        }
        centerX = (left + right) / 2f;
        centerY = (top + bottom) / 2f;
        radius = Math.max(0f, Math.min(right - left, bottom - top) / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        textPaint.setTextAlign(Paint.Align.CENTER);
        float total = data == null ? 0f : total();
        if (total <= 0f) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextSize(dp(12));
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        layoutPie();
        PieDataSet set = data.getDataSet();
        float shift = dp(12);
        float angle = rotationAngle;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getValue()) / total * 360f;
            // Every slice but the selected one is drawn a fixed 12 dp in, so the selected slice is
            // the one at full radius; MPAndroidChart reserves the data set's selection shift and
            // pushes the selected slice out by it.
            float r = i == highlighted ? radius : radius - shift;
            oval.set(centerX - r, centerY - r, centerX + r, centerY + r);
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
        }
        float inner = radius - shift;
        if (drawHole && holeRadius > 0f) {
            paint.setColor(transparentCircleColor);
            paint.setAlpha(100);
            canvas.drawCircle(centerX, centerY, inner * transparentCircleRadius / 100f, paint);
            paint.setColor(holeColor);
            canvas.drawCircle(centerX, centerY, inner * holeRadius / 100f, paint);
        }
        drawValues(canvas, set, total, inner);
        if (drawCenterText && centerText.length() > 0) {
            drawCenterText(canvas, inner);
        }
        if (description.isEnabled() && description.getText() != null && !description.getText().isEmpty()) {
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(dp(8));
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - getPaddingRight() - dp(5),
                    getHeight() - getPaddingBottom() - dp(5), textPaint);
        }
        if (legendShown()) {
            drawLegend(canvas, set);
        }
    }

    private void drawValues(Canvas canvas, PieDataSet set, float total, float inner) {
        float labelRadius = drawHole ? inner * (1f + holeRadius / 100f) / 2f : inner * 0.7f;
        float angle = rotationAngle;
        textPaint.setTextSize(dp(data.getValueTextSize()));
        for (int i = 0; i < set.getEntryCount(); i++) {
            float value = set.getEntryForIndex(i).getValue();
            float sweep = Math.abs(value) / total * 360f;
            double mid = Math.toRadians(angle + sweep / 2f);
            float x = centerX + (float) Math.cos(mid) * labelRadius;
            float y = centerY + (float) Math.sin(mid) * labelRadius;
            angle += sweep;
            if (sweep == 0f) {
                continue;
            }
            if (data.isDrawValues()) {
                textPaint.setColor(data.getValueTextColor());
                canvas.drawText(data.format(usePercentValues ? Math.abs(value) / total * 100f : value), x, y, textPaint);
            }
            if (drawEntryLabels && set.getEntryForIndex(i).getLabel() != null) {
                textPaint.setColor(Color.WHITE);
                canvas.drawText(set.getEntryForIndex(i).getLabel(), x, y + textPaint.getTextSize() * 1.2f, textPaint);
            }
        }
    }

    private void drawCenterText(Canvas canvas, float inner) {
        int width = (int) Math.max(1f, (drawHole ? inner * holeRadius / 100f : inner) * 2f * 0.9f);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(dp(12));
        textPaint.setTextAlign(Paint.Align.LEFT);
        StaticLayout layout = StaticLayout.Builder
                .obtain(centerText, 0, centerText.length(), textPaint, width)
                .setAlignment(Layout.Alignment.ALIGN_CENTER)
                .build();
        canvas.save();
        canvas.translate(centerX - width / 2f, centerY - layout.getHeight() / 2f);
        layout.draw(canvas);
        canvas.restore();
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Only the Legend's enabled flag is read here: entries go in one unwrapped row at the
     * bottom-left, with square forms and 10 dp text. MPAndroidChart places, wraps and styles the
     * legend by its alignment, orientation, form and text settings.
     */
    private void drawLegend(Canvas canvas, PieDataSet set) {
        float x = getPaddingLeft() + dp(5);
        float box = dp(8);
        float baseline = getHeight() - getPaddingBottom() - dp(8);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(dp(10));
        textPaint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < set.getEntryCount(); i++) {
            paint.setColor(set.getColor(i));
            canvas.drawRect(x, baseline - box, x + box, baseline, paint);
            x += box + dp(4);
            String label = set.getEntryForIndex(i).getLabel();
            if (label != null) {
                canvas.drawText(label, x, baseline, textPaint);
                x += textPaint.measureText(label);
            }
            x += dp(12);
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** The angle of a point around the centre, in degrees clockwise from 3 o'clock, 0 to 360. */
    private float angleAt(float x, float y) {
        float a = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
        return a < 0 ? a + 360f : a;
    }

    /** The slice under a point, or -1 off the ring. */
    private int indexAt(float x, float y) {
        float distance = (float) Math.hypot(x - centerX, y - centerY);
        float inner = drawHole ? (radius - dp(12)) * holeRadius / 100f : 0f;
        if (data == null || distance > radius || distance < inner) {
            return -1;
        }
        float total = total();
        float a = angleAt(x, y) - rotationAngle;
        a = ((a % 360f) + 360f) % 360f;
        PieDataSet set = data.getDataSet();
        float end = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            end += Math.abs(set.getEntryForIndex(i).getValue()) / total * 360f;
            if (a < end) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null || total() <= 0f) {
            return super.onTouchEvent(event);
        }
        layoutPie();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                lastTouchAngle = angleAt(downX, downY);
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY)
                        > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                }
                if (dragging && rotationEnabled) {
                    float a = angleAt(event.getX(), event.getY());
                    rotationAngle += a - lastTouchAngle;
                    lastTouchAngle = a;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging && highlightPerTap) {
                    select(indexAt(event.getX(), event.getY()));
                }
                performClick();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** A tap on a new slice selects it; a tap off the pie or on the selected slice clears it. */
    private void select(int index) {
        if (index < 0 || index == highlighted) {
            highlighted = -1;
            if (selectedListener != null) {
                selectedListener.onNothingSelected();
            }
        } else {
            highlighted = index;
            if (selectedListener != null) {
                selectedListener.onValueSelected(data.getDataSet().getEntryForIndex(index), new Highlight(index, 0));
            }
        }
        invalidate();
    }
}
