/*
 * Stand-in for JD Kepler's KeplerApiManager (com.kepler.jd.login), which no Maven registry
 * serves; the JD union service is not rebuilt. It holds what utils/KeplerApiManagerUtils needs:
 * starting the SDK and opening a JD page, which here opens in the browser (ACTION_VIEW).
 */
package com.kepler.jd.login;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.kepler.jd.sdk.bean.KelperTask;

public final class KeplerApiManager {
    private static final KeplerApiManager INSTANCE = new KeplerApiManager();

    private KeplerApiManager() {
    }

    public interface AsyncInitListener {
        void onSuccess();

        void onFailure();
    }

    /** Told whether the page opened: {@link #OPENED}, or {@link #FAILED} when nothing can show it. */
    public interface OpenAppAction {
        int OPENED = 0;
        int FAILED = -1;

        void onStatus(int status, String url);
    }

    public static void asyncInitSdk(Application application, String appKey, String keySecret, AsyncInitListener listener) {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public static KeplerApiManager getWebViewService() {
        return INSTANCE;
    }

    public KelperTask openAppWebViewPage(Context context, String url, OpenAppAction action) {
        KelperTask task = new KelperTask();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        int status = OpenAppAction.OPENED;
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            status = OpenAppAction.FAILED;
        }
        if (action != null) {
            action.onStatus(status, url);
        }
        return task;
    }
}
