/*
 * Stand-in for Umeng's MobclickAgent (com.umeng.analytics). The real com.umeng.umsdk:common
 * 9.8.9 does not load on a JVM (VerifyError: classes without stack map frames). Analytics is a
 * service that is not rebuilt: events are written to the log once UMConfigure.init has run.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

public final class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null);
    }

    public static void onEvent(Context context, String eventId, String label) {
        if (UMConfigure.isInit()) {
            // Only logs the event, where the Umeng SDK reports it to its analytics service.
            Log.i(TAG, label == null ? eventId : eventId + ": " + label);
        }
    }

    public static void onKillProcess(Context context) {
    }
}
