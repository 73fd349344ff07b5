/*
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which no Maven registry serves;
 * ads are a service that is not rebuilt. Written from the app's callers (ad/AdInitUtils,
 * ad/DouYinVideoADActivity); it shows no ad.
 */
package com.bytedance.sdk.openadsdk.mediation.init;

public class MediationPrivacyConfig {
    public boolean isLimitPersonalAds() {
        return false;
    }

    public boolean isProgrammaticRecommend() {
        return true;
    }
}
