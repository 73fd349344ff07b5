/*
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which no Maven registry serves;
 * ads are a service that is not rebuilt. Written from the app's callers (ad/AdInitUtils,
 * ad/DouYinVideoADActivity); it shows no ad.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * A reward video that plays no video: showRewardVideoAd calls the app's listener in the order a
 * video watched to the end would (show, reward verified and arrived, complete, close).
 */
public class TTRewardVideoAd {
    private final AdSlot slot;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onSkippedVideo();
    }

    /** 0: a plain reward video. */
    public int getRewardVideoAdType() {
        return 0;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is dropped, so it hears nothing; the Pangle SDK reports app-download progress
     * to it.
     */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void setAdInteractionListener(TTAdInteractionListener listener) {
    }

    /**
     * The activity is not used and no screen opens; the Pangle SDK opens its full-screen video
     * player from it.
     */
    public void showRewardVideoAd(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            RewardAdInteractionListener l = listener;
            if (l == null) {
                return;
            }
            l.onAdShow();
            l.onRewardVerify(true, slot.getRewardAmount(), slot.getRewardName(), 0, null);
            l.onRewardArrived(true, 0, new Bundle());
            l.onVideoComplete();
            l.onAdClose();
        });
    }
}
