/*
 * Loads one reward video ad as soon as the activity is created and shows it the moment loading
 * succeeds. onCreate builds the ad slot from the codes AdInitUtils stored during SDK init, so that
 * init must have run before this activity starts. AdLoadListener receives the load result,
 * attaches the playback and download listeners and shows the ad. AdLifeListener reacts to
 * playback: it notifies ObserverManager observers on a bar click or on completion, and finishes
 * the activity on close or video error. A load error finishes the activity at once.
 */
package com.zenviria.workshop.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdInteractionListener;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.zenviria.base.LogUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 穿山甲激励视频
 */
public class DouYinVideoADActivity extends BaseADActivity {

    /**
     * Log tag shared by the activity and its static nested listeners.
     */
    private static String TAG = "Sming";
    private TTAdNative mTTAdNative;
    private AdLoadListener mAdLoadListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing the application context keeps the ad loader from holding this activity.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(getApplicationContext());

        // If the SDK init has not stored the slot code or reward name, these builder values are
        // null.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdInitUtils.DouYinVideoADActivityCode)
                .setAdLoadType(TTAdLoadType.LOAD)
                .setRewardAmount(2)
                .setUserData(getUserData())
                .setRewardName(AdInitUtils.DouYinVideoADActivityRewardName)
                .build();
        // The listener keeps a strong reference to this activity so it can show the ad and finish.
        // It is kept in a field so that showAd can reach the loaded ad.
        mAdLoadListener = new AdLoadListener(this);
        mTTAdNative.loadRewardVideoAd(adSlot, mAdLoadListener);
        // Counts this launch toward the permission gate in AdInitUtils; the SDK's permission
        // request only happens from the twelfth call on.
        AdInitUtils.requestPermissionIfNecessary(DouYinVideoADActivity.this);


    }
    //用户数据金额
    private String getUserData() {
        // Builds [{"name":"auth_reward_gold","value":"3000"}]. A JSONException is rethrown
        // unchecked, which would fail onCreate.
        JSONArray jsonAarray1 = new JSONArray();
        JSONObject userDataObject1 = new JSONObject();
        try {
            userDataObject1.put("name", "auth_reward_gold");
            userDataObject1.put("value", "3000");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        jsonAarray1.put(userDataObject1);
        return jsonAarray1.toString();
    }


    @Override
    public void onBackPressed() {
        System.out.println(" onBackPressed *********   ");
        Log.e(TAG, "onBackPressed ");
        super.onBackPressed();
    }

    /**
     * Only logs the four listed key codes and always hands the event to the default handling, so
     * no key is consumed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent paramKeyEvent) {
        Log.i(TAG, "onKeyDown: keyCode -- " + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_APP_SWITCH:
                Log.i(TAG, "KeyEvent.KEYCODE_APP_SWITCH");
                break;
            case KeyEvent.KEYCODE_HOME:
                Log.i(TAG, "KeyEvent.KEYCODE_HOME");
                break;
            case KeyEvent.KEYCODE_BACK:
                Log.i(TAG, "KeyEvent.KEYCODE_BACK");
                break;
            case KeyEvent.KEYCODE_MENU:
                Log.i(TAG, "KeyEvent.KEYCODE_MENU");
                break;
        }
        return super.onKeyDown(keyCode, paramKeyEvent);
    }

    /**
     * Delegates to the listener, which shows a toast instead when no ad is stored.
     */
    private void showAd() {
        if (null != mAdLoadListener) {
            mAdLoadListener.showAd();
        }
    }

    /**
     * A static nested class, so it holds only the activity passed in and no implicit reference to
     * an outer instance.
     */
    private static class AdLoadListener implements TTAdNative.RewardVideoAdListener {

        private final Activity mActivity;
        /**
         * Holds the loaded ad between handleAd and showAd; it is cleared after showing, so each
         * stored ad is shown once.
         */
        private TTRewardVideoAd mAd;

        public AdLoadListener(Activity activity) {
            mActivity = activity;
        }

        /**
         * Shows the error message through both TToast calls, then closes the activity, so a failed
         * load ends the flow.
         */
        @Override
        public void onError(int code, String message) {
            Log.e(TAG, "Callback --> onError: " + code + ", " + String.valueOf(message));
            TToast.show(mActivity, message);
            TToast.needShow(mActivity, message);
            mActivity.finish();
        }

        /**
         * Shows the ad on the load callback without waiting for caching. handleAd must run first
         * so that showAd finds the ad in mAd.
         */
        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
            Log.e(TAG, "Callback --> onRewardVideoAdLoad");
            Log.e(TAG, "rewardVideoAd loaded 广告类型：" + getAdType(ad.getRewardVideoAdType()));
            handleAd(ad);
            showAd();
        }

        @Override
        public void onRewardVideoCached() {

        }

        /**
         * Stores the ad but does not show it. If this arrives after showAd has cleared mAd,
         * handleAd stores the same ad again and attaches its listeners a second time.
         */
        @Override
        public void onRewardVideoCached(TTRewardVideoAd ad) {
            Log.e(TAG, "Callback --> onRewardVideoCached");
            Log.e(TAG, "rewardVideoAd cached 广告类型：" + getAdType(ad.getRewardVideoAdType()));
            handleAd(ad);
        }


        /**
         * Turns the SDK ad-type code into a log label; codes outside 0 to 3 get the unknown label
         * with the raw value.
         */
        private static String getAdType(int type) {
            switch (type) {
                case 0:
                    return "普通激励视频，type=" + type;
                case 1:
                    return "Playable激励视频，type=" + type;
                case 2:
                    return "纯Playable，type=" + type;
                case 3:
                    return "直播流，type=" + type;
                default:
                    return "未知类型+type=" + type;
            }
        }

        /**
         * Returns early while an ad is already stored, so listeners are attached once per stored
         * ad. The download listener is only set on API 28 (P) and above.
         */
        public void handleAd(TTRewardVideoAd ad) {
            if (mAd != null) {
                return;
            }
            mAd = ad;
            // 广告行为监听
            mAd.setRewardAdInteractionListener(new AdLifeListener(mActivity));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                mAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        LogUtils.Sming(" onIdle");
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName,
                                                 String appName) {
                        LogUtils.Sming(" onDownloadActive " + appName + "  " + fileName);
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName,
                                                 String appName) {
                        LogUtils.Sming(" onDownloadPaused " + appName + "  " + fileName);
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName,
                                                 String appName) {
                        LogUtils.Sming(" onDownloadFailed " + appName + "  " + fileName);
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        LogUtils.Sming(" onDownloadFinished " + appName + "  " + fileName);
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        LogUtils.Sming(" onInstalled " + appName + "  " + fileName);
                    }
                });
            }
            // 广告事件回调（授权等）
            mAd.setAdInteractionListener(mInteractionListener);
        }


        /**
         * Logs the open_uid for event type 1 when a map is present and ignores every other event.
         * The cast expects that entry to be a String.
         */
        private TTAdInteractionListener mInteractionListener = new TTAdInteractionListener() {
            @Override
            public void onAdEvent(int type, Map map) {
                if (type == 1 && map != null) {
                    //激励广告授权成功
                    String uid = (String) map.get("open_uid");
                    Log.i(TAG, "授权成功 --> uid：" + uid);
                }
            }
        };

        /**
         * Clearing mAd after the show call means a repeat call shows the "not loaded" toast
         * instead of showing the same ad again.
         */
        public void showAd() {
            if (null == mAd) {
                TToast.show(mActivity, "当前广告未加载好，请先点击加载广告");
                return;
            }
            mAd.showRewardVideoAd(mActivity);
            mAd = null;
        }
    }

    /**
     * The weak reference stops the ad, which keeps this listener, from keeping the activity alive;
     * get() returns null once the activity has been collected.
     */
    private static class AdLifeListener implements TTRewardVideoAd.RewardAdInteractionListener {

        private final WeakReference<Activity> mContextRef;

        public AdLifeListener(Activity activity) {
            mContextRef = new WeakReference<>(activity);
        }

        @Override
        public void onAdShow() {
            Log.d(TAG, "Callback --> rewardVideoAd show");
            TToast.show(mContextRef.get(), "rewardVideoAd show");
        }

        /**
         * A bar click counts as user action and notifies the observers, as completion does.
         */
        @Override
        public void onAdVideoBarClick() {
            Log.d(TAG, "Callback --> rewardVideoAd bar click");
            TToast.show(mContextRef.get(), "rewardVideoAd bar click");
            //通知观察者用户行为
            ObserverManager.getInstance().notifyStatusObserver();
        }

        /**
         * Closing the ad finishes the host activity, which ends the reward flow.
         */
        @Override
        public void onAdClose() {
            Log.d(TAG, "Callback --> rewardVideoAd close");
            TToast.show(mContextRef.get(), "rewardVideoAd close");
            mContextRef.get().finish();
        }

        /**
         * Completion notifies observers and shows a thank-you message; the activity stays open
         * until the ad is closed.
         */
        @Override
        public void onVideoComplete() {
            Log.d(TAG, "Callback --> rewardVideoAd complete");

            //通知观察者用户行为
            ObserverManager.getInstance().notifyStatusObserver();
            //展示感谢提示
            TToast.needShow(mContextRef.get(),"非常感谢您观看了广告，祝您生活愉快");
        }

        /**
         * A playback error shows a toast plus a thank-you message and finishes the activity, just
         * as a close does.
         */
        @Override
        public void onVideoError() {
            Log.e(TAG, "Callback --> rewardVideoAd error");
            TToast.show(mContextRef.get(), "rewardVideoAd error");
            TToast.needShow(mContextRef.get(),"广告播放出错，谢谢您的观看");
            mContextRef.get().finish();
        }

        /**
         * Left empty; observers are notified from onVideoComplete and onAdVideoBarClick, not from
         * reward verification.
         */
        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName,int errorCode, String errorMsg) {
        }

        /**
         * Only shows a toast with the validity flag and reward type.
         */
        @Override
        public void onRewardArrived(boolean rewardValid, int rewardType, Bundle extraInfo) {
            TToast.show(mContextRef.get(), "ad onRewardArrived valid:" + rewardValid +
                    " type:" + rewardType +
                    " errorCode:");
        }

        @Override
        public void onSkippedVideo() {
            Log.e(TAG, "Callback --> rewardVideoAd has onSkippedVideo");
            TToast.show(mContextRef.get(), "rewardVideoAd has onSkippedVideo");
        }
    }

    /**
     * Tracks which replay is on screen, starting with current 0 and next 1. onAdShow copies the
     * next count into the current one, so setNextPlayAgainCount must be called before a replay
     * shows if its logs are to carry the right number.
     */
    private static class PlayAgainAdLifeListener implements TTRewardVideoAd.RewardAdInteractionListener {

        private int mNowPlayAgainCount = 0;
        private int mNextPlayAgainCount = 1;
        private final WeakReference<Context> mContextRef;

        public PlayAgainAdLifeListener(Context context) {
            mContextRef = new WeakReference<>(context);
        }

        @Override
        public void onAdShow() {
            mNowPlayAgainCount = mNextPlayAgainCount;
            Log.d(TAG, "Callback --> 第 " + mNowPlayAgainCount + " 次再看 rewardPlayAgain show");
            TToast.show(mContextRef.get(), "rewardVideoAd show");
        }

        @Override
        public void onAdVideoBarClick() {
            Log.d(TAG, "Callback --> 第 " + mNowPlayAgainCount + " 次再看 rewardPlayAgain bar click");
            TToast.show(mContextRef.get(), "rewardVideoAd bar click");
        }

        /**
         * Left empty: unlike AdLifeListener, closing here does not finish the activity.
         */
        @Override
        public void onAdClose() {

        }

        /**
         * Observers are notified after each replay completes.
         */
        @Override
        public void onVideoComplete() {
            Log.d(TAG, "Callback --> 第 " + mNowPlayAgainCount + " 次再看 rewardPlayAgain complete");
            TToast.show(mContextRef.get(), "rewardVideoAd complete");

            //再看一次之后，通知观察者用户行为
            ObserverManager.getInstance().notifyStatusObserver();
        }

        @Override
        public void onVideoError() {
            Log.e(TAG, "Callback --> 第 " + mNowPlayAgainCount + " 次再看 rewardPlayAgain error");
            TToast.show(mContextRef.get(), "rewardVideoAd error");
        }

        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName,int errorCode, String errorMsg) {

        }

        @Override
        public void onRewardArrived(boolean rewardValid, int rewardType, Bundle extraInfo) {
            TToast.show(mContextRef.get(), "ad again" + mNowPlayAgainCount + " onRewardArrived valid:" + rewardValid +
                    " type:" + rewardType +
                    " errorCode:");
        }

        @Override
        public void onSkippedVideo() {
            Log.e(TAG, "Callback --> 第 " + mNowPlayAgainCount + " 次再看 rewardPlayAgain has onSkippedVideo");
            TToast.show(mContextRef.get(), "rewardVideoAd has onSkippedVideo");
        }

        public void setNextPlayAgainCount(int mNextPlayAgainCount) {
            this.mNextPlayAgainCount = mNextPlayAgainCount;
        }
    }

}
