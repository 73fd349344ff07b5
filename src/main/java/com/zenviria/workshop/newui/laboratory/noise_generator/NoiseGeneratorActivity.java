/*
 * Runs the noise generator screen. It restores UI state from private preferences, shares that
 * state with the equalizer view, and drives one play/stop button whose look follows the noise
 * service's progress callbacks. A click either sends the current state to the service or stops it.
 * The service then reports a percent: a non-negative value starts an endless dotted-label
 * animation, and a negative one cancels the animation and resets the button. On destroy the
 * service is stopped, the state is written over the whole preference file and a backup is
 * requested.
 */
package com.zenviria.workshop.newui.laboratory.noise_generator;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenviria.base.LogUtils;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;

import java.util.Date;

public class NoiseGeneratorActivity extends BaseTooBarUIActivity implements NoiseService.PercentListener, UIState.LockListener {
    private EqualizerView mEqualizer;
    private UIState mUiState;
    public static final String PREF_NAME = "ChromaDoze";
    private ImageView stopPlay;
    private TextView stopPlayTitle;
    private boolean mServiceActive;
    private ValueAnimator animator;
    /**
     * Suffixes cycled after the playing label; the animator picks one by index animatedValue % 3.
     */
    public static final String[] END_OT_TEXT_COLLECTION = {".  ", ".. ", "..."};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.noise_generator_activity);
        needToolbar(getString(R.string.zaoshengchanshenqi));
        mUiState = new UIState(this);
        final SharedPreferences prefs = getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        mUiState.loadState(prefs);
        mEqualizer = findViewById(R.id.EqualizerView);
        stopPlay = findViewById(R.id.noise_generator_activity_stop_play);
        stopPlayTitle = findViewById(R.id.noise_generator_activity_stop_play_title);
        mEqualizer.setUiState(mUiState);
        stopPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mServiceActive changes only in service callbacks, so a click acts on the last
                // reported state, not on what an earlier click requested.
                if (mServiceActive) {
                    // Cancel the animation before setting the title, or its update listener would
                    // keep overwriting the static label set below.
                    if (animator != null) {
                        animator.cancel();
                        animator = null;
                    }
                    NoiseService.stopNow(getApplication(), R.string.stop_reason_toolbar);
                    stopPlay.setImageResource(R.mipmap.bofangzhong);
                    stopPlayTitle.setText(getString(R.string.bofanghzhong));
                } else {
                    mUiState.sendToService();
                    stopPlay.setImageResource(R.mipmap.stopnewnew);
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        NoiseService.addPercentListener(this);
        mUiState.addLockListener(this);
        mUiState.addLockListener(mEqualizer);
        // When auto-play is on, the saved state is sent again on every resume, not only the first.
        if (mUiState.getAutoPlay()) {
            mUiState.sendToService();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NoiseService.stopNow(getApplication(), R.string.stop_reason_silent);
        // Save prefs
        final SharedPreferences prefs = getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        // Clearing first means any key that saveState does not write is dropped instead of
        // surviving from an earlier save.
        editor.clear(); // Get rid of previous save state.
        mUiState.saveState(editor);
        editor.commit();
        // Ask to be backed up
        new BackupManager(this).dataChanged();
        NoiseService.removePercentListener(this);
        mUiState.removeLockListener(this);
        mUiState.removeLockListener(mEqualizer);
    }

    @Override
    public void onNoiseServicePercentChange(int percent, Date lastPuff, int sec) {
        // Zero and above count as active; any negative percent means the service has stopped.
        final boolean newServiceActive = (percent >= 0);
        if (this.mServiceActive != newServiceActive) {
            mServiceActive = newServiceActive;
        }
        LogUtils.Sming(" onNoiseServicePercentChange mServiceActive " + mServiceActive);
        if (mServiceActive) {
            // Called on every active callback; the guard in startAnimation keeps one running
            // animator instead of restarting it each time.
            startAnimation();
        } else {
            if (this.animator != null) {
                animator.cancel();
                animator = null;
            }
            stopPlay.setImageResource(R.mipmap.bofangzhong);
            stopPlayTitle.setText(getString(R.string.bofanghzhong));
        }
    }

    @Override
    public void onLockStateChange(LockEvent event) {

    }

    private void startAnimation() {
        // A null or finished animator is replaced; a running one is left alone so the dot cycle
        // does not jump back to its start.
        if (animator == null || !animator.isRunning()) {
            // Sweeps 0 to 2 linearly over 3000 ms, forever. Rounding gives 0 below 0.5, 1 from 0.5
            // to below 1.5, and 2 from 1.5, so for example 1.2 shows "..".
            animator = ValueAnimator.ofFloat(0, 2);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setDuration(3000L);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animatedValue = Math.round((float) animation.getAnimatedValue());
                    LogUtils.Sming(" handleNewLogic animatedValue " + animatedValue);
                    // %S upper-cases both pieces, so the label appears in upper case, unlike the
                    // plain text set on stop.
                    stopPlayTitle.setText(String.format("%S%S", getString(R.string.bofanghzhong), END_OT_TEXT_COLLECTION[animatedValue % 3]));
                }
            });
            stopPlay.setImageResource(R.mipmap.stopnewnew);
            animator.start();
        }
    }

    @Override
    protected boolean needKeepScreenOn() {
        return true;
    }
}
