/*
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which no Maven registry serves;
 * ads are a service that is not rebuilt. Written from the app's callers (ad/AdInitUtils,
 * ad/DouYinVideoADActivity); it shows no ad.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/** Keeps the config it is given; start() reports success; hands out the one TTAdManager. */
public final class TTAdSdk {
    private static TTAdConfig config;
    private static final TTAdManager MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static void start(Callback callback) {
        if (config == null) {
            callback.fail(4000, "TTAdSdk.init has not run");
            return;
        }
        callback.success();
    }

    public static void updateAdConfig(TTAdConfig adConfig) {
        if (config != null && adConfig.getData() != null) {
            config.setData(adConfig.getData());
        }
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
