/*
 * Process-wide holder of a single Android CountDownTimer. Starting a countdown cancels any running
 * one first, and each tick and the finish are forwarded to a caller-supplied callback.
 */
package com.zenviria.workshop.newui.laboratory.killmosquito;

import android.os.CountDownTimer;

/**
 * 时间间隔器
 */
public final class CountDownTimerManager {

    private CountDownTimer mTimerCountDown;

    private CountDownTimerManager() {
    }

    public static CountDownTimerManager getInstance() {
        return CountDownTimerManager.CountDownTimerManagerHolder.instance;
    }

    /**
     * 开始计时
     *
     * millisInFuture    总的时间（秒）
     * countDownInterval 回调间隔时间
     * countDownTimerCallBack  回调
     */
    public void startCountDownTimer(int millisInFuture, long countDownInterval, final CountDownTimerCallBack countDownTimerCallBack) {
        // Only one timer exists at a time; the old one is cancelled so its callbacks stop.
        stopCountDownTimer();

        // The first argument is taken in seconds and multiplied by 1000, so 60 becomes 60000 ms.
        mTimerCountDown = new CountDownTimer(millisInFuture * 1000, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                countDownTimerCallBack.onTick(millisUntilFinished);
            }

            public void onFinish() {
                countDownTimerCallBack.onFinish();
            }
        }.start();
    }

    /**
     * 关闭计时器
     */
    public void stopCountDownTimer() {
        if (mTimerCountDown != null) {
            mTimerCountDown.cancel();
            mTimerCountDown = null;
        }
    }

    /**
     * This holder class creates the instance on the first getInstance call.
     */
    private static class CountDownTimerManagerHolder {
        private static CountDownTimerManager instance = new CountDownTimerManager();
    }

    public interface CountDownTimerCallBack {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

}
