/*
 * Gives the ad screens one static way to reach the ad SDK's manager without holding a reference to
 * it.
 */
package com.zenviria.workshop.ad;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Access to the ad SDK's manager, which AdInitUtils.init(...) has started.
 */
public class TTAdManagerHolder {

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }
}
