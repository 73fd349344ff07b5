/*
 * Plots a rolling series of magnetic field readings as a line chart, with a gradient fill under
 * the curve, labelled horizontal grid lines and a dashed alarm threshold line. Callers push
 * readings through addDataPoint, which keeps at most 100 of them, widens the vertical scale when a
 * reading nears the top, and requests a redraw. setThreshold and clearData also change state and
 * then request a redraw. onSizeChanged computes the plot rectangle from fixed dp margins, and
 * onDraw paints the grid, the threshold and then the curve inside it. Every drawer maps a value v
 * to y = bottom − v / mMaxVal × height, so mMaxVal is the value at the top edge.
 */
package com.zenviria.workshop.newui.home.metaldetector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;

/**
 * 实时曲线图 View
 * 显示最近100个数据点的磁场强度折线图，并绘制报警阈值虚线。
 */
public class MagneticChartView extends View {

    /**
     * Also sets the horizontal spacing: the width is split into 99 steps, so a full buffer spans
     * the whole plot from left to right.
     */
    private static final int MAX_POINTS = 100;
    /**
     * The grid loop runs i = 0..5, giving six lines that enclose five bands.
     */
    private static final float GRID_COUNT_Y = 5f;

    private final LinkedList<Float> mDataPoints = new LinkedList<>();

    private Paint mGridPaint;
    private Paint mAxisLabelPaint;
    private Paint mCurvePaint;
    private Paint mCurveFillPaint;
    private Paint mThresholdPaint;
    private Paint mThresholdTextPaint;
    private Paint mLabelBgPaint;

    /**
     * Starts at 150, only grows in addDataPoint, and is reset to 150 by clearData.
     */
    private float mMaxVal = 150f;
    private float mThreshold = 80f;

    private int mWidth;
    private int mHeight;

    private float mChartLeft;
    private float mChartRight;
    private float mChartTop;
    private float mChartBottom;

    public MagneticChartView(Context context) {
        this(context, null);
    }

    public MagneticChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MagneticChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGridPaint.setColor(0x15000000);
        mGridPaint.setStyle(Paint.Style.STROKE);
        mGridPaint.setStrokeWidth(1f);

        mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAxisLabelPaint.setColor(0xFF9E9E9E);
        mAxisLabelPaint.setTextSize(dp2px(10));
        mAxisLabelPaint.setTextAlign(Paint.Align.LEFT);

        mCurvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCurvePaint.setColor(0xFF1565C0);
        mCurvePaint.setStyle(Paint.Style.STROKE);
        mCurvePaint.setStrokeWidth(dp2px(2.5f));
        mCurvePaint.setStrokeJoin(Paint.Join.ROUND);
        mCurvePaint.setStrokeCap(Paint.Cap.ROUND);

        mCurveFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCurveFillPaint.setStyle(Paint.Style.FILL);

        mThresholdPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mThresholdPaint.setColor(0x40E53935);
        mThresholdPaint.setStyle(Paint.Style.STROKE);
        mThresholdPaint.setStrokeWidth(dp2px(1f));
        mThresholdPaint.setPathEffect(new DashPathEffect(
                new float[]{dp2px(6), dp2px(4)}, 0));

        mThresholdTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mThresholdTextPaint.setColor(0xFFE53935);
        mThresholdTextPaint.setTextSize(dp2px(10));

        mLabelBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLabelBgPaint.setColor(0x15E53935);
        mLabelBgPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * For example, at density 3, 10dp becomes 30px.
     */
    private float dp2px(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    public void addDataPoint(float value) {
        mDataPoints.add(value);
        // Dropping the oldest reading keeps the list at no more than MAX_POINTS entries.
        if (mDataPoints.size() > MAX_POINTS) {
            mDataPoints.removeFirst();
        }
        // A reading within 30 of the top raises the top to that reading plus 50. For example, with
        // a top of 150, a reading of 130 (above 120) sets the top to 180, while 110 leaves it at
        // 150. Nothing here ever lowers the scale.
        if (value > mMaxVal - 30) {
            mMaxVal = value + 50;
        }
        postInvalidate();
    }

    public void setThreshold(float threshold) {
        mThreshold = threshold;
        postInvalidate();
    }

    public void clearData() {
        mDataPoints.clear();
        mMaxVal = 150f;
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;

        // The 40dp left margin leaves room for the axis labels, which are drawn from x = 4dp.
        float paddingLeft = dp2px(40);
        float paddingRight = dp2px(16);
        float paddingTop = dp2px(24);
        float paddingBottom = dp2px(24);

        mChartLeft = paddingLeft;
        mChartRight = mWidth - paddingRight;
        mChartTop = paddingTop;
        mChartBottom = mHeight - paddingBottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGrid(canvas);
        drawThresholdLine(canvas);
        drawCurve(canvas);
    }

    private void drawGrid(Canvas canvas) {
        float chartH = mChartBottom - mChartTop;

        for (int i = 0; i <= GRID_COUNT_Y; i++) {
            float y = mChartTop + chartH / GRID_COUNT_Y * i;
            canvas.drawLine(mChartLeft, y, mChartRight, y, mGridPaint);

            // Labels fall from mMaxVal at the top to 0 at the bottom in steps of mMaxVal / 5; a
            // top of 150 gives 150, 120, 90, 60, 30 and 0.
            float value = mMaxVal - mMaxVal / GRID_COUNT_Y * i;
            String label = String.format("%.0f", value);
            // The 4dp baseline offset lines the text up roughly with its grid line.
            canvas.drawText(label, dp2px(4), y + dp2px(4), mAxisLabelPaint);
        }
    }

    private void drawThresholdLine(Canvas canvas) {
        float chartH = mChartBottom - mChartTop;
        float thresholdY = mChartBottom - (mThreshold / mMaxVal) * chartH;

        // A threshold below 0 or above mMaxVal would land outside the plot, so neither the line
        // nor the label is drawn. For example, a threshold of 200 with a top of 150 is skipped.
        if (thresholdY < mChartTop || thresholdY > mChartBottom) return;

        canvas.drawLine(mChartLeft, thresholdY, mChartRight, thresholdY, mThresholdPaint);

        String label = "报警线 " + (int) mThreshold + "μT";
        float textWidth = mThresholdTextPaint.measureText(label);
        // The label box is right-aligned to the plot edge, 12dp wider than the text and 14dp tall,
        // and sits just above the line; the text is inset 6dp inside it.
        float bgLeft = mChartRight - textWidth - dp2px(12);
        float bgRight = mChartRight;

        RectF bgRect = new RectF(bgLeft, thresholdY - dp2px(14), bgRight, thresholdY);
        canvas.drawRoundRect(bgRect, dp2px(4), dp2px(4), mLabelBgPaint);
        canvas.drawText(label, bgLeft + dp2px(6), thresholdY - dp2px(3), mThresholdTextPaint);
    }

    private void drawCurve(Canvas canvas) {
        // At least two points are needed to form a line segment.
        if (mDataPoints.size() < 2) return;

        float chartW = mChartRight - mChartLeft;
        float chartH = mChartBottom - mChartTop;
        float stepX = chartW / (MAX_POINTS - 1);

        Path curvePath = new Path();
        boolean started = false;
        float firstX = 0;

        // addDataPoint caps the list at MAX_POINTS, so this is 0 and points fill from the left
        // edge until the buffer is full.
        int startIndex = Math.max(0, mDataPoints.size() - MAX_POINTS);

        for (int i = startIndex; i < mDataPoints.size(); i++) {
            float value = mDataPoints.get(i);
            float x = mChartLeft + (i - startIndex) * stepX;
            float y = mChartBottom - (value / mMaxVal) * chartH;

            // Clamping keeps negative readings, or readings above the current top, on the plot
            // edges.
            y = Math.max(mChartTop, Math.min(mChartBottom, y));

            if (!started) {
                curvePath.moveTo(x, y);
                firstX = x;
                started = true;
            } else {
                curvePath.lineTo(x, y);
            }
        }

        canvas.drawPath(curvePath, mCurvePaint);

        // The fill copies the curve, drops to the bottom at the last x, runs back to the first x
        // and closes, covering the area under the curve.
        Path fillPath = new Path(curvePath);
        float lastX = mChartLeft + (mDataPoints.size() - 1 - startIndex) * stepX;
        fillPath.lineTo(lastX, mChartBottom);
        fillPath.lineTo(firstX, mChartBottom);
        fillPath.close();

        // The gradient is rebuilt on each draw from the current plot bounds, fading the curve's
        // blue from a light tint at the top to nearly transparent at the bottom.
        LinearGradient gradient = new LinearGradient(0, mChartTop, 0, mChartBottom,
                0x301565C0, 0x051565C0, Shader.TileMode.CLAMP);
        mCurveFillPaint.setShader(gradient);
        canvas.drawPath(fillPath, mCurveFillPaint);
    }
}
