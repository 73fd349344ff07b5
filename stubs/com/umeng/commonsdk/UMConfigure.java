/*
 * Stand-in for Umeng's UMConfigure (com.umeng.commonsdk). The real com.umeng.umsdk:common 9.8.9
 * from Maven Central does not load on a JVM: its classes (version 51) carry no stack map frames,
 * so the verifier refuses them (VerifyError) under Robolectric. Analytics is a service that is
 * not rebuilt; written from WorkShopMainActivity's call.
 */
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean initialized;

    private UMConfigure() {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        // Only sets the flag and ignores every argument that the Umeng SDK would initialize with.
        initialized = true;
    }

    /** True once init has run; MobclickAgent records nothing before that. */
    public static boolean isInit() {
        return initialized;
    }
}
