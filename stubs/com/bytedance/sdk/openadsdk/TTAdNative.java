/*
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which no Maven registry serves;
 * ads are a service that is not rebuilt. Written from the app's callers (ad/AdInitUtils,
 * ad/DouYinVideoADActivity, ad/JuHeMediationSplashActivity); it shows no ad.
 */
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Loads ads: a reward video "loads" at once, on the main thread, then reports itself cached; a
 * splash ad loads and renders at once.
 */
public class TTAdNative {
    TTAdNative() {
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        TTRewardVideoAd ad = new TTRewardVideoAd(adSlot);
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached(ad);
        });
    }

    public interface CSJSplashAdListener {
        void onSplashLoadSuccess(CSJSplashAd ad);

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }

    /**
     * The timeout is ignored, and load and render always succeed; in the Pangle SDK, a load that
     * runs past the timeout is reported as a failure.
     */
    public void loadSplashAd(AdSlot adSlot, CSJSplashAdListener listener, int timeout) {
        CSJSplashAd ad = new CSJSplashAd();
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onSplashLoadSuccess(ad);
            listener.onSplashRenderSuccess(ad);
        });
    }
}
