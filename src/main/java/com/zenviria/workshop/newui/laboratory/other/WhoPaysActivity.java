/*
 * Runs a finger-picking game around the custom view: the activity listens to the view's
 * finger-count and selection callbacks, keeps a status line current and switches between a Start
 * and a Reset button. When two or more fingers rest on an idle view, a three-second countdown
 * starts and then triggers the random selection, unless the user taps Start first. Dropping below
 * two fingers cancels the countdown. Once a winner is announced only Reset is shown, which clears
 * the view and restores the initial state.
 */
package com.zenviria.workshop.newui.laboratory.other;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseToolBarActivity;

/**
 * 谁买单 - 多手指随机选择
 */
public class WhoPaysActivity extends BaseToolBarActivity {
    
    private WhoPaysView whoPaysView;
    private TextView tvStatus;
    private TextView tvInstruction;
    private TextView btnStart;
    private TextView btnReset;
    
    private CountDownTimer countDownTimer;
    /**
     * Keeps finger-count callbacks from stacking timers; set in startCountDown and cleared when
     * the timer finishes or is cancelled.
     */
    private boolean isCountingDown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_who_pays);
        
        setupToolbar();
        setToolbarHomeNavigation(true);
        // Falls back to the string resource when the launching intent carries no title extra.
        String title = getIntent().getStringExtra("unitDataBeanTitle");
        setToolbarTitle(title == null ? getString(R.string.who_pays) : title);
        
        initViews();
        setupListeners();
    }
    
    private void initViews() {
        whoPaysView = findViewById(R.id.who_pays_view);
        tvStatus = findViewById(R.id.tv_status);
        tvInstruction = findViewById(R.id.tv_instruction);
        btnStart = findViewById(R.id.btn_start);
        btnReset = findViewById(R.id.btn_reset);
        
        // 初始状态
        btnReset.setVisibility(View.GONE);
        // Shows the zero-finger prompt before any touch arrives.
        updateStatus();
    }
    
    private void setupListeners() {
        whoPaysView.setOnFingerChangeListener(new WhoPaysView.OnFingerChangeListener() {
            @Override
            public void onFingerCountChanged(int count) {
                updateStatus();
                
                // 手指数足够时，启动倒计时
                if (count >= 2 && !isCountingDown && !whoPaysView.isSelecting() && !whoPaysView.hasResult()) {
                    startCountDown();
                } else if (count < 2) {
                    cancelCountDown();
                }
            }
            
            @Override
            public void onSelectionComplete(int position) {
                // The number is the 1-based label the view drew on the winning finger's disc.
                tvStatus.setText("🎉 " + position + " 号买单！");
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                btnStart.setVisibility(View.GONE);
                btnReset.setVisibility(View.VISIBLE);
            }
        });
        
        btnStart.setOnClickListener(v -> {
            // A manual start skips the countdown, and the timer is cancelled first so its onFinish
            // cannot fire afterwards.
            if (whoPaysView.hasEnoughFingers() && !whoPaysView.isSelecting()) {
                cancelCountDown();
                whoPaysView.startSelection();
                btnStart.setVisibility(View.GONE);
            }
        });
        
        btnReset.setOnClickListener(v -> {
            // reset clears the view's finger map without calling onFingerCountChanged, so the
            // status text is refreshed here by hand.
            whoPaysView.reset();
            btnReset.setVisibility(View.GONE);
            btnStart.setVisibility(View.VISIBLE);
            tvStatus.setTextColor(getResources().getColor(android.R.color.darker_gray));
            updateStatus();
        });
    }
    
    private void startCountDown() {
        if (isCountingDown) return;
        
        isCountingDown = true;
        countDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Adding one rounds the remaining time up: with 2400 ms left, 2400 / 1000 = 2,
                // shown as 3s.
                int seconds = (int) (millisUntilFinished / 1000) + 1;
                btnStart.setText(seconds + "s 后开始");
            }
            
            @Override
            public void onFinish() {
                isCountingDown = false;
                btnStart.setText("开始");
                // Rechecked because the state may have changed during the three seconds;
                // startSelection also drops calls during a round or after a result.
                if (whoPaysView.hasEnoughFingers() && !whoPaysView.hasResult()) {
                    whoPaysView.startSelection();
                    btnStart.setVisibility(View.GONE);
                }
            }
        };
        countDownTimer.start();
    }
    
    private void cancelCountDown() {
        // Null only before the first countdown; cancelling a finished timer still clears the flag
        // and restores the button label.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            isCountingDown = false;
            btnStart.setText("开始");
        }
    }
    
    private void updateStatus() {
        int count = whoPaysView.getFingerCount();
        if (count == 0) {
            tvStatus.setText("请将手指放在屏幕上");
        } else if (count == 1) {
            tvStatus.setText("当前 1 个手指，至少需要 2 个");
        } else {
            tvStatus.setText("当前 " + count + " 个手指");
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending countdown so its onFinish cannot reach the view after the activity is
        // destroyed.
        cancelCountDown();
    }
}
