/*
 * Shows a full-screen splash ad. onCreate builds an ad slot sized to the screen and asks the ad
 * SDK for a splash ad with a time limit; the listener then drives the rest. A successful load only
 * logs. The ad is attached to the container once rendering succeeds. Load failure, render failure
 * and the ad's close callback each call finish().
 */
package com.zenviria.workshop.ad;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.zenviria.base.LogUtils;
import com.zenviria.workshop.R;

/**
 * Splash-ad screen: loads the splash ad of AdInitUtils.SplashAD2, shows it full screen and
 * closes itself when the ad ends (closed, skipped, timed out) or cannot be had.
 */
public class JuHeMediationSplashActivity extends BaseADActivity {

    /**
     * Passed to loadSplashAd as the load time limit, 3.5 seconds.
     */
    private static final int LOAD_TIMEOUT_MS = 3500;
    private FrameLayout mSplashContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_juhe_mediation_splash);
        mSplashContainer = findViewById(R.id.splash_container);

        // Screen size in pixels, for example 1080 by 2400, so the requested creative fills the
        // display.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdInitUtils.SplashAD2)
                .setImageAcceptedSize(dm.widthPixels, dm.heightPixels)
                .build();
        // Needs the SDK to have been started by AdInitUtils.init first.
        TTAdNative adNative = TTAdManagerHolder.get().createAdNative(this);
        adNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd ad) {
                // Nothing is shown yet; display waits for onSplashRenderSuccess.
                LogUtils.Sming(" splash load success");
            }

            @Override
            public void onSplashLoadFail(CSJAdError error) {
                LogUtils.Sming(" splash load fail " + (error == null ? "" : error.getMsg()));
                finish();
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd ad) {
                // The activity may already be closing, for example after the user left during
                // loading; in that case the ad is not attached.
                if (isFinishing()) {
                    return;
                }
                // The close listener is set before the view is shown, so a close at any point
                // finishes the activity.
                ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                        LogUtils.Sming(" splash show");
                    }

                    @Override
                    public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                        LogUtils.Sming(" splash click");
                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeType) {
                        LogUtils.Sming(" splash close " + closeType);
                        finish();
                    }
                });
                // Clears anything already in the container so that only this ad's view is in it.
                mSplashContainer.removeAllViews();
                ad.showSplashView(mSplashContainer);
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                LogUtils.Sming(" splash render fail " + (error == null ? "" : error.getMsg()));
                finish();
            }
        }, LOAD_TIMEOUT_MS);
    }
}
