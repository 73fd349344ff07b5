/*
 * Tracks every finger on screen, draws each one as a numbered coloured disc, and on request picks
 * one at random with an animated shuffle. All timing runs on one main-thread Handler: a 25 ms loop
 * advances ripples and the winner's pulse and then redraws, the shuffle reposts itself 25 times
 * with growing delays, and a winner animation eases the chosen disc's size and glow. Touches add,
 * move and remove entries in the finger map. The set of fingers cannot change while a round runs,
 * and touches are ignored entirely once a result exists. reset cancels every pending post and
 * restarts the loop, and the host learns of changes through OnFingerChangeListener.
 */
package com.zenviria.workshop.newui.laboratory.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 谁买单 - 手指选择视图
 * 多手指触摸时随机高亮一个，类似游戏选人
 */
public class WhoPaysView extends View {

    /**
     * Maps pointer id to the last known {x, y}; its keys decide both the count reported to the
     * listener and the candidates for selection.
     */
    private Map<Integer, float[]> fingers = new HashMap<>();
    /**
     * -1 means nothing is highlighted; during the shuffle this changes on every step, and its last
     * value is the winner.
     */
    private int selectedFingerId = -1;
    /**
     * True only from the start of startSelection until the shuffle's final step; hasResult is then
     * set and stays true until reset.
     */
    private boolean isSelecting = false;
    private boolean hasResult = false;
    private OnFingerChangeListener listener;
    
    private Paint fingerPaint;
    private Paint ripplePaint;
    private Paint textPaint;
    private Handler animHandler;
    private Runnable rippleLoop;
    
    private List<RippleEffect> ripples = new ArrayList<>();
    /**
     * Driven by startSelectedAnimation; onDraw reads these only once hasResult is true.
     */
    private float selectedScale = 1f;
    private float selectedGlowRadius = 0f;
    /**
     * Phase in radians for the winner's pulse, advanced by the loop only after a result and
     * wrapped to 0 past 2π.
     */
    private float pulsePhase = 0f;
    /**
     * Disc colours are picked by drawing order modulo the array length, so an eleventh finger
     * reuses the first colour.
     */
    private int[] colors = {
            Color.parseColor("#FF6B6B"),
            Color.parseColor("#4ECDC4"),
            Color.parseColor("#45B7D1"),
            Color.parseColor("#96CEB4"),
            Color.parseColor("#FFEAA7"),
            Color.parseColor("#DDA0DD"),
            Color.parseColor("#98D8C8"),
            Color.parseColor("#F7DC6F"),
            Color.parseColor("#BB8FCE"),
            Color.parseColor("#85C1E9")
    };

    /**
     * onFingerCountChanged fires after each down, up or cancel handled outside a round, never on
     * moves; onSelectionComplete receives the 1-based number drawn on the winner.
     */
    public interface OnFingerChangeListener {
        void onFingerCountChanged(int count);
        void onSelectionComplete(int winnerIndex);
    }

    public WhoPaysView(Context context) {
        super(context);
        init();
    }

    public WhoPaysView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WhoPaysView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        fingerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fingerPaint.setStyle(Paint.Style.FILL);
        
        ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ripplePaint.setStyle(Paint.Style.STROKE);
        ripplePaint.setStrokeWidth(6f);
        
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(48);
        textPaint.setTextAlign(Paint.Align.CENTER);
        
        // Binding to the main looper keeps every posted runnable on the UI thread, the same thread
        // as touch handling and drawing.
        animHandler = new Handler(Looper.getMainLooper());
        // The loop is posted at construction, before attachment; onAttachedToWindow reposts it.
        startRippleLoop();
    }

    private void startRippleLoop() {
        rippleLoop = new Runnable() {
            @Override
            public void run() {
                // 更新波纹
                List<RippleEffect> toRemove = new ArrayList<>();
                for (RippleEffect ripple : ripples) {
                    ripple.update();
                    if (ripple.isFinished()) {
                        toRemove.add(ripple);
                    }
                }
                // Finished ripples are collected first and removed after the loop, because
                // removing inside the for-each would throw ConcurrentModificationException.
                ripples.removeAll(toRemove);
                
                // 胜利后的脉冲动画
                if (hasResult) {
                    // 0.15 rad every 25 ms gives a full pulse in about 42 ticks, roughly one
                    // second.
                    pulsePhase += 0.15f;
                    if (pulsePhase > Math.PI * 2) {
                        pulsePhase = 0;
                    }
                }
                
                invalidate();
                // Reposts itself every 25 ms while attached. Reset and detach clear it; reset and
                // attach start it again.
                animHandler.postDelayed(this, 25);
            }
        };
        animHandler.post(rippleLoop);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // removeCallbacks comes first so that attaching never leaves two copies of the loop
        // running.
        if (rippleLoop != null) {
            animHandler.removeCallbacks(rippleLoop);
            animHandler.post(rippleLoop);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (rippleLoop != null) {
            // Stops the repeating post while detached, so the loop does not keep invalidating a
            // view that is off screen.
            animHandler.removeCallbacks(rippleLoop);
        }
        super.onDetachedFromWindow();
    }

    public void setOnFingerChangeListener(OnFingerChangeListener listener) {
        this.listener = listener;
    }

    public int getFingerCount() {
        return fingers.size();
    }

    public boolean hasEnoughFingers() {
        return fingers.size() >= 2;
    }

    public void startSelection() {
        // Requires two fingers and allows one round per result, so duplicate calls from the
        // countdown and the Start button are dropped here.
        if (fingers.size() < 2 || isSelecting || hasResult) return;
        
        isSelecting = true;
        final Random random = new Random();
        // Snapshots the candidates; while a round runs, touch down and up are ignored, so the
        // map's keys keep matching this array.
        final Integer[] fingerIds = fingers.keySet().toArray(new Integer[0]);
        
        // 选择动画，共 25 步
        final int[] step = {0};
        final Runnable[] runSelection = new Runnable[1];
        
        runSelection[0] = () -> {
            step[0]++;
            
            // 随机高亮一个手指
            if (fingerIds.length > 0) {
                selectedFingerId = fingerIds[random.nextInt(fingerIds.length)];
                
                // 添加高亮版波纹 - 只在选择过程中添加
                float[] pos = fingers.get(selectedFingerId);
                if (pos != null) {
                    // Two ripples per step mark the finger currently highlighted; the loop then
                    // expands and fades them.
                    ripples.add(new RippleEffect(pos[0], pos[1], Color.parseColor("#FF4444")));
                    ripples.add(new RippleEffect(pos[0], pos[1], Color.parseColor("#FF6B6B")));
                }
            }
            
            // 使用平方曲线让前期快速过渡，后期平滑结束
            if (step[0] < 25) {
                // The delay grows with the square of the step: step 1 waits 81 ms, step 10 waits
                // 180 ms, step 24 waits 656 ms. With the initial 100 ms, the shuffle lasts 100 +
                // 24×80 + 4900 = 6920 ms over 25 highlights.
                int delay = 80 + step[0] * step[0]; // 81ms -> 656ms
                animHandler.postDelayed(runSelection[0], delay);
            } else {
                // 确定最终选择
                isSelecting = false;
                hasResult = true;
                
                // 启动选中动画
                startSelectedAnimation();
                
                // 只在结果确定时添加少量波纹
                float[] pos = fingers.get(selectedFingerId);
                if (pos != null) {
                    for (int i = 0; i < 5; i++) {
                        // Five bursts 100 ms apart (0 to 400 ms), each adding a gold and a red
                        // ripple around the winner.
                        final int delay = i * 100;
                        animHandler.postDelayed(() -> {
                            ripples.add(new RippleEffect(pos[0], pos[1], Color.parseColor("#FFD700")));
                            ripples.add(new RippleEffect(pos[0], pos[1], Color.parseColor("#FF4444")));
                        }, delay);
                    }
                }
                
                if (listener != null && fingerIds.length > 0) {
                    // 计算选中手指的位置
                    int winnerPos = 0;
                    // The winner's 1-based position in the snapshot. The map's keys did not change
                    // during the round, and keySet and entrySet iterate it in the same order, so
                    // this equals the number onDraw writes on that disc.
                    for (int i = 0; i < fingerIds.length; i++) {
                        if (fingerIds[i] == selectedFingerId) {
                            winnerPos = i + 1;
                            break;
                        }
                    }
                    listener.onSelectionComplete(winnerPos);
                }
            }
        };
        
        animHandler.postDelayed(runSelection[0], 100); // 稍微延迟开始
    }
    
    private void startSelectedAnimation() {
        // Scale and glow start at 1.0 and 80 and grow by 0.08 and 8 per 25 ms frame until the
        // scale reaches 1.4. They then shrink by 0.03 and 3 per frame until the scale is clamped
        // at 1.15 with the glow fixed at 120.
        final float[] targetScale = {1.0f};
        final float[] targetGlow = {80f};
        final boolean[] growing = {true};
        final int[] frameCount = {0};
        
        final Runnable[] animRunnable = new Runnable[1];
        animRunnable[0] = () -> {
            frameCount[0]++;
            
            if (growing[0]) {
                targetScale[0] += 0.08f;
                targetGlow[0] += 8f;
                if (targetScale[0] >= 1.4f) {
                    growing[0] = false;
                }
            } else {
                targetScale[0] -= 0.03f;
                targetGlow[0] -= 3f;
                if (targetScale[0] <= 1.15f) {
                    targetScale[0] = 1.15f;
                    targetGlow[0] = 120f; // 最终保持一个较大的光晕
                }
            }
            
            selectedScale = targetScale[0];
            selectedGlowRadius = targetGlow[0];
            
            // 有结果时持续动画，最多 50 帧
            if (hasResult && frameCount[0] < 50) {
                animHandler.postDelayed(animRunnable[0], 25);
            }
        };
        
        animHandler.post(animRunnable[0]);
    }

    public void reset() {
        // Removing all callbacks and messages cancels the ripple loop, an unfinished shuffle, the
        // winner animation and pending ripple bursts in one call, which is why the loop is
        // restarted at the end.
        animHandler.removeCallbacksAndMessages(null);
        selectedFingerId = -1;
        // Cleared without notifying the listener; fingers still on the glass are not tracked again
        // until they touch down anew.
        fingers.clear();
        isSelecting = false;
        hasResult = false;
        ripples.clear();
        selectedScale = 1f;
        selectedGlowRadius = 0f;
        pulsePhase = 0f;
        invalidate();
        startRippleLoop(); // 重启循环
    }

    public boolean isSelecting() {
        return isSelecting;
    }

    public boolean hasResult() {
        return hasResult;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 有结果时不处理触摸
        if (hasResult) {
            // Consuming the events while ignoring them freezes the winner and all positions until
            // reset.
            return true;
        }
        
        int action = event.getActionMasked();
        int index = event.getActionIndex();
        int pointerId = event.getPointerId(index);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // New fingers are not added during a round, which keeps the snapshot in
                // startSelection valid.
                if (!isSelecting) {
                    fingers.put(pointerId, new float[]{event.getX(index), event.getY(index)});
                    notifyFingerCountChanged();
                }
                break;
                
            case MotionEvent.ACTION_MOVE:
                // Move events carry every pointer; only tracked ids are updated, so a finger
                // placed during a round stays untracked.
                for (int i = 0; i < event.getPointerCount(); i++) {
                    int id = event.getPointerId(i);
                    if (fingers.containsKey(id)) {
                        fingers.put(id, new float[]{event.getX(i), event.getY(i)});
                    }
                }
                break;
                
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (!isSelecting) {
                    fingers.remove(pointerId);
                    notifyFingerCountChanged();
                }
                break;
                
            case MotionEvent.ACTION_CANCEL:
                if (!isSelecting) {
                    // Cancel drops every finger at once, rather than only the pointer named by the
                    // event.
                    fingers.clear();
                    notifyFingerCountChanged();
                }
                break;
        }
        invalidate();
        return true;
    }

    private void notifyFingerCountChanged() {
        if (listener != null) {
            listener.onFingerCountChanged(fingers.size());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制波纹效果（轻量级实现）
        for (RippleEffect ripple : ripples) {
            ripplePaint.setColor(ripple.color);
            // Ripple alpha from 1 to 0 maps to paint alpha 200 to 0. Drawing at radius + 70 starts
            // each ring at the edge of the 70 px disc, and the stroke thickens as the ring grows.
            ripplePaint.setAlpha((int) (200 * ripple.alpha));
            ripplePaint.setStrokeWidth(4 + ripple.radius * 0.05f); // 逐渐变粗
            canvas.drawCircle(ripple.x, ripple.y, ripple.radius + 70, ripplePaint);
        }

        // Counts drawing order: it picks the colour and, pre-incremented, the 1-based label, so
        // colour and number follow map iteration order rather than pointer ids.
        int index = 0;
        for (Map.Entry<Integer, float[]> entry : fingers.entrySet()) {
            int fingerId = entry.getKey();
            float[] pos = entry.getValue();
            float x = pos[0];
            float y = pos[1];
            
            // 手指颜色
            int color = colors[index % colors.length];
            
            boolean isSelected = (fingerId == selectedFingerId);
            
            if (isSelected) {
                float baseRadius = 70;
                // Before a result the highlighted finger uses a fixed scale of 1.1 and glow of 80;
                // afterwards it uses the animated values.
                float currentScale = hasResult ? selectedScale : 1.1f;
                float currentGlow = hasResult ? selectedGlowRadius : 80f;
                
                // 脉冲动画
                float pulse = (float) (1 + Math.sin(pulsePhase) * 0.15);
                
                // 外层光晕（使用多层渐变模拟）
                for (int i = 5; i >= 0; i--) {
                    Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    glowPaint.setStyle(Paint.Style.FILL);
                    int glowColor = (i % 2 == 0) ? Color.parseColor("#FF4444") : Color.parseColor("#FFD700");
                    glowPaint.setColor(glowColor);
                    glowPaint.setAlpha(20 + i * 12);
                    // Six layers alternate red and gold, each 20 px smaller than the last. For
                    // example, scale 1.15, glow 120 and pulse 1 give 80.5 + 120 = 200.5 for i = 0,
                    // down to 100.5 for i = 5; layers with non-positive radius are skipped.
                    float radius = baseRadius * currentScale + currentGlow * pulse - (i * 20);
                    if (radius > 0) {
                        canvas.drawCircle(x, y, radius, glowPaint);
                    }
                }
                
                // 主圆
                Paint mainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                mainPaint.setStyle(Paint.Style.FILL);
                // 使用渐变色效果
                mainPaint.setShader(new RadialGradient(
                        x, y, baseRadius * currentScale,
                        Color.parseColor("#FF6B6B"), Color.parseColor("#FF4444"),
                        Shader.TileMode.CLAMP));
                canvas.drawCircle(x, y, baseRadius * currentScale, mainPaint);
                
                // 高光效果
                Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                highlightPaint.setColor(Color.WHITE);
                highlightPaint.setAlpha(80);
                float highlightRadius = baseRadius * currentScale * 0.3f;
                // The highlight's radius is 0.3 of the disc radius, and it is offset up and left
                // by that same amount.
                canvas.drawCircle(x - highlightRadius, y - highlightRadius, highlightRadius, highlightPaint);
                
            } else {
                // 普通手指
                Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                bgPaint.setStyle(Paint.Style.FILL);
                bgPaint.setColor(color);
                // After a result the other fingers dim: halo alpha drops from 60 to 30 and disc
                // alpha from 200 to 80.
                bgPaint.setAlpha(hasResult ? 30 : 60);
                canvas.drawCircle(x, y, 90, bgPaint);
                
                fingerPaint.setColor(color);
                fingerPaint.setAlpha(hasResult ? 80 : 200);
                canvas.drawCircle(x, y, 70, fingerPaint);
            }
            
            // 绘制序号
            textPaint.setColor(Color.WHITE);
            textPaint.setAlpha(255);
            // 选中的数字字体大
            if (isSelected && hasResult) {
                textPaint.setTextSize(56 * selectedScale);
            } else {
                textPaint.setTextSize(48);
            }
            // Shifting the baseline down by a third of the text size roughly centres the digits on
            // the disc.
            canvas.drawText(String.valueOf(++index), x, y + textPaint.getTextSize() / 3, textPaint);
        }
    }

    private static class RippleEffect {
        float x, y;
        float radius;
        float alpha;
        int color;

        RippleEffect(float x, float y, int color) {
            this.x = x;
            this.y = y;
            this.radius = 0;
            this.alpha = 1f;
            this.color = color;
        }

        void update() {
            // Each loop tick grows the radius by 12 and fades alpha by 0.05, so a ripple lasts
            // about 20 ticks (about 500 ms) and spreads about 240 px beyond its starting ring.
            radius += 12;
            alpha -= 0.05f;
        }

        boolean isFinished() {
            return alpha <= 0;
        }
    }
}
