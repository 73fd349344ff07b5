/*
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which no Maven registry serves;
 * ads are a service that is not rebuilt. Written from the app's callers
 * (ad/JuHeMediationSplashActivity); it shows no ad.
 */
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

/**
 * A splash ad that draws nothing: showSplashView calls the app's listener as a splash that runs
 * its count-down to the end would (show, then close).
 */
public class CSJSplashAd {
    /** The close type of a splash whose count-down ran out. */
    static final int CLOSE_COUNT_DOWN_OVER = 2;
    private SplashAdListener listener;

    CSJSplashAd() {
    }

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public void showSplashView(ViewGroup container) {
        // Show and close both arrive on the next main-loop turn, with no count-down in between;
        // the Pangle SDK keeps the ad in the container until its count-down ends.
        new Handler(Looper.getMainLooper()).post(() -> {
            SplashAdListener l = listener;
            if (l == null) {
                return;
            }
            l.onSplashAdShow(this);
            l.onSplashAdClose(this, CLOSE_COUNT_DOWN_OVER);
        });
    }
}
