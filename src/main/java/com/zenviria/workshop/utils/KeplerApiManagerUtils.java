/*
 * Wraps the Kepler SDK. asyncInitSdk starts it with the app key and secret and only logs the
 * outcome. openJDUrlPage hands a url to the SDK's web view service and logs each status the
 * service reports. No init result is kept or returned, so the log is the only record of success or
 * failure.
 */
package com.zenviria.workshop.utils;

import android.app.Activity;
import android.app.Application;

import androidx.fragment.app.FragmentActivity;

import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.bean.KelperTask;
import com.zenviria.base.LogUtils;

/**
 * The JD union (Kepler) SDK: start it, and open JD pages through it.
 */
public class KeplerApiManagerUtils {

    private static final String APP_KEY = "YOUR_KEPLER_APP_KEY";
    private static final String KEY_SECRET = "YOUR_KEPLER_KEY_SECRET";
    // The union activity page the app's JD screen (ui/JDADNewActivity) opens.
    private static final String YOUHUIQUAN_URL = "https://jingfen.jd.com/item?u_act_p=union-activity&union_page_id=269997&utm_campaign=t_1001517474";

    public static void asyncInitSdk(Application application) {
        // The listener runs when the SDK finishes in the background. No flag is set here, so later
        // calls cannot tell whether init succeeded.
        KeplerApiManager.asyncInitSdk(application, APP_KEY, KEY_SECRET, new KeplerApiManager.AsyncInitListener() {
            @Override
            public void onSuccess() {
                LogUtils.Sming("Kepler asyncInitSdk onSuccess");
            }

            @Override
            public void onFailure() {
                LogUtils.Sming("Kepler asyncInitSdk onFailure");
            }
        });
    }

    /**
     * Opens url; the task lets the caller cancel it.
     */
    public static KelperTask openJDUrlPage(String url, Activity activity) {
        // Status codes are logged but not interpreted here. A caller that must react to them needs
        // its own OpenAppAction.
        return KeplerApiManager.getWebViewService().openAppWebViewPage(activity, url, new KeplerApiManager.OpenAppAction() {
            @Override
            public void onStatus(int status, String openedUrl) {
                LogUtils.Sming("Kepler openJDUrlPage status " + status + " " + openedUrl);
            }
        });
    }

    /** 领优惠券: opens the union activity page. */
    public static void openJDYouhuiquan(FragmentActivity activity) {
        // The task returned by openJDUrlPage is dropped, so this open cannot be cancelled.
        openJDUrlPage(YOUHUIQUAN_URL, activity);
    }
}
