/*
 * Custom view that draws the options as equal pie sectors on a wheel turned by currentRotation,
 * with a fixed pointer at the top. spin animates currentRotation forward by several turns plus a
 * random angle and redraws on each frame. When the animation ends, it works out which sector lies
 * under the pointer and reports it through OnWheelStopListener. Sector 0 starts at the top and
 * sectors run clockwise, and both onDraw and the stop calculation rely on this.
 */
package com.zenviria.workshop.newui.laboratory.other;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 决策转盘自定义View
 */
public class DecisionWheelView extends View {

    /**
     * Holds four placeholder options from init until setOptions replaces them.
     */
    private List<String> options = new ArrayList<>();
    private Paint sectorPaint;
    private Paint textPaint;
    private Paint centerPaint;
    private Paint arrowPaint;
    private RectF wheelRect;
    private Path arrowPath;
    
    // 扇形颜色配置
    private int[] colors = {
        Color.parseColor("#81C784"),  // 浅绿
        Color.parseColor("#AED581"),  // 青柠绿
        Color.parseColor("#DCE775"),  // 黄绿
        Color.parseColor("#FFF176"),  // 浅黄
        Color.parseColor("#FFD54F"),  // 金黄
        Color.parseColor("#FFB74D"),  // 橙黄
        Color.parseColor("#FF8A65"),  // 橙红
        Color.parseColor("#A1887F"),  // 棕色
    };

    /**
     * Clockwise wheel rotation in degrees; it is reduced into [0, 360) after each spin.
     */
    private float currentRotation = 0f;
    private boolean isSpinning = false;
    private ValueAnimator spinAnimator;
    private OnWheelStopListener listener;

    public interface OnWheelStopListener {
        void onWheelStop(int index, String option);
    }

    public DecisionWheelView(Context context) {
        super(context);
        init();
    }

    public DecisionWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DecisionWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        sectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sectorPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextSize(36);
        textPaint.setTextAlign(Paint.Align.CENTER);

        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setColor(Color.WHITE);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setShadowLayer(8, 0, 2, Color.parseColor("#40000000"));
        // The view is drawn in a software layer so the shadow set on centerPaint is rendered.
        setLayerType(View.LAYER_TYPE_SOFTWARE, centerPaint);

        arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arrowPaint.setColor(Color.parseColor("#FF5722"));
        arrowPaint.setStyle(Paint.Style.FILL);

        wheelRect = new RectF();
        arrowPath = new Path();

        // 默认选项
        options.add("选项1");
        options.add("选项2");
        options.add("选项3");
        options.add("选项4");
    }

    /**
     * Copies the given list; null or empty input is ignored and the current options stay.
     */
    public void setOptions(List<String> opts) {
        if (opts != null && !opts.isEmpty()) {
            this.options = new ArrayList<>(opts);
            invalidate();
        }
    }

    public List<String> getOptions() {
        return new ArrayList<>(options);
    }

    public void setOnWheelStopListener(OnWheelStopListener listener) {
        this.listener = listener;
    }

    public boolean isSpinning() {
        return isSpinning;
    }

    /**
     * A new Random per spin picks 5 to 9 full turns and 0 to 359 extra degrees. For example, from
     * 30 with 7 turns and 45 degrees, the target is 30 + 2520 + 45 = 2595.
     */
    public void spin() {
        if (isSpinning || options.isEmpty()) return;

        isSpinning = true;

        // 随机旋转圈数（5-9圈）+ 额外随机角度
        Random random = new Random();
        float extraRotation = random.nextInt(5) + 5; // 5-9圈
        float randomAngle = random.nextInt(360); // 额外随机角度
        float targetRotation = currentRotation + (extraRotation * 360) + randomAngle;

        spinAnimator = ValueAnimator.ofFloat(currentRotation, targetRotation);
        spinAnimator.setDuration(4000);
        // Decelerates over 4 seconds so the wheel slows to a stop.
        spinAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
        spinAnimator.addUpdateListener(animation -> {
            currentRotation = (float) animation.getAnimatedValue();
            invalidate();
        });
        spinAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isSpinning = false;
                // Keeps the rotation small between spins: 2595 becomes 75.
                currentRotation = currentRotation % 360;

                // 计算指向的选项（箭头固定在顶部，第一个扇形从顶部开始）
                if (listener != null && !options.isEmpty()) {
                    float anglePerOption = 360f / options.size();
                    float normalizedRotation = (currentRotation % 360);
                    // 计算箭头相对于转盘的角度
                    float relativeAngle = (360 - (normalizedRotation < 0 ? normalizedRotation + 360 : normalizedRotation)) % 360;
                    int index = (int) (relativeAngle / anglePerOption) % options.size();

                    listener.onWheelStop(index, options.get(index));
                }
            }
        });
        spinAnimator.start();
    }

    /**
     * Cancelling a ValueAnimator also triggers onAnimationEnd, so the stop listener still fires
     * with the sector where the wheel halted.
     */
    public void stopImmediately() {
        if (spinAnimator != null && spinAnimator.isRunning()) {
            spinAnimator.cancel();
            isSpinning = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (options.isEmpty()) return;

        int width = getWidth();
        int height = getHeight();
        int size = Math.min(width, height);
        float centerX = width / 2f;
        float centerY = height / 2f;
        // The 40 px margin leaves room for the pointer, whose tip reaches 20 px above the rim.
        float radius = size / 2f - 40;

        // 绘制转盘扇形
        wheelRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        canvas.save();
        // Sectors, lines and labels drawn before the matching restore turn with the wheel. The
        // center circle and pointer are drawn after it and stay fixed.
        canvas.rotate(currentRotation, centerX, centerY);

        float anglePerOption = 360f / options.size();
        float startAngle = 0;

        for (int i = 0; i < options.size(); i++) {
            // 绘制扇形
            sectorPaint.setColor(colors[i % colors.length]);
            // Subtracting 90 moves angle 0 from the canvas's 3 o'clock position to the top, so
            // sector 0 begins under the pointer.
            canvas.drawArc(wheelRect, startAngle - 90, anglePerOption, true, sectorPaint);

            startAngle += anglePerOption;
        }

        // 绘制分隔线
        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(3f);
        startAngle = 0;
        for (int i = 0; i < options.size(); i++) {
            float endX = centerX + (float) Math.cos(Math.toRadians(startAngle - 90)) * radius;
            float endY = centerY + (float) Math.sin(Math.toRadians(startAngle - 90)) * radius;
            canvas.drawLine(centerX, centerY, endX, endY, linePaint);

            startAngle += anglePerOption;
        }

        // 绘制文字
        startAngle = 0;
        for (int i = 0; i < options.size(); i++) {
            // Each label sits at the middle angle of its sector, 65% of the radius out from the
            // center.
            float textAngle = startAngle + anglePerOption / 2 - 90;
            float textRadius = radius * 0.65f;
            float textX = centerX + (float) Math.cos(Math.toRadians(textAngle)) * textRadius;
            float textY = centerY + (float) Math.sin(Math.toRadians(textAngle)) * textRadius;

            canvas.save();
            // Rotating by textAngle + 90 lays the label across its sector's radius, so the top
            // sector's label is upright.
            canvas.rotate(textAngle + 90, textX, textY);

            String text = options.get(i);
            // 截断过长的文字
            if (text.length() > 4) {
                text = text.substring(0, 4) + "..";
            }
            // Moving the baseline down by a third of the text size roughly centers the label on
            // its point.
            canvas.drawText(text, textX, textY + textPaint.getTextSize() / 3, textPaint);
            canvas.restore();

            startAngle += anglePerOption;
        }

        canvas.restore();

        // 绘制中心圆
        canvas.drawCircle(centerX, centerY, radius * 0.15f, centerPaint);

        // 绘制顶部指针（固定在顶部中央）
        arrowPath.reset();
        // The triangle's tip sits 20 px above the rim and its base 20 px inside it, drawn without
        // rotation.
        arrowPath.moveTo(centerX, centerY - radius - 20);
        arrowPath.lineTo(centerX - 20, centerY - radius + 20);
        arrowPath.lineTo(centerX + 20, centerY - radius + 20);
        arrowPath.close();
        canvas.drawPath(arrowPath, arrowPaint);
    }
}
