/*
 * Sets up the ad SDK for the app. It counts app launches and SDK initialisations in a private
 * SharedPreferences file, and feeds those counts into the SDK's privacy controller. init(Context)
 * must run first, because it stores the Context in AllContext, which isCanShowAd and the
 * five-argument init read without taking a context. The five-argument init builds the SDK config
 * from the stored init count, starts the SDK and keeps the reward ad slot codes in static fields
 * for the video activity. Other helpers gate ad display on a fixed cutoff time, hold back the SDK
 * permission request until a counter passes ten, and push a personalised-ads setting to the
 * running SDK.
 */
package com.zenviria.workshop.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;
import com.zenviria.base.LogUtils;
import com.zenviria.workshop.MyApplication;
import com.qq.e.comm.managers.setting.GlobalSetting;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * sdk初始化等工具类
 */
public class AdInitUtils {

    public static final String APPID = "YOUR_APP_ID";
    public static final String SplashAD2 = "YOUR_SPLASH_AD_ID";
    /**
     * Set by init(Context) and null until then, so every method here that reads it instead of
     * taking a Context needs init(Context) to have run first.
     */
    public static Context AllContext;
    public static final String mCuanShanJIAAD = "YOUR_PANGLE_AD_ID"; //穿山甲
    public static final String mMediaId = "YOUR_MEDIA_ID";
    /**
     * Name of the SharedPreferences file that holds every counter this class writes; the next two
     * strings and ad_sp_file_value are keys inside it.
     */
    public static String ad_sp_file_name = "ad_sp_file_name";
    public static String ad_launcher_num = "ad_launcher_num";
    public static String app_start_num = "app_start_num";
    /**
     * Threshold for the stored SDK init count. Below it the custom controller denies Android ID
     * use, and at or below it userPrivacyConfig sends "0". The stored count itself stops at this
     * value plus two.
     */
    public static int adShowTotalNum = 20;
    /**
     * Filled by the five-argument init and read later by the reward video activity to build its ad
     * slot; all three are null before that call.
     */
    public static String FullScreenVideoActivityCode, DouYinVideoADActivityCode, DouYinVideoADActivityRewardName;

    /**
     * A key, not a value: it names the counter used by requestPermissionIfNecessary.
     */
    public static String ad_sp_file_value = "ad_sp_file_value_for_ad";
    /**
     * Returns false before a fixed cutoff instant and true from then on, with a later cutoff for
     * the "huawei" channel; an exception inside the try also yields true. The comparison uses
     * LocalDateTime.now(), so it follows the device clock and time zone. It also turns off
     * install-status collection in the global setting as a side effect.
     */
    public static boolean isCanShowAd(String AppChannel) {
        LogUtils.Sming( "  isCanShowAd  channel "+ AppChannel);
        // This read sits outside the try block and goes through AllContext, so it needs
        // init(Context) to have run.
        int app_launcher_num = AdInitUtils.getInt(AllContext, ad_sp_file_name, app_start_num, 0);

        try {
            GlobalSetting.setEnableCollectAppInstallStatus(false);
            LocalDateTime startDate = LocalDateTime.now();
            LocalDateTime endDate = LocalDateTime.of(2025, 8, 1, 16, 0);
            LocalDateTime endDate2 = LocalDateTime.of(2026, 8, 1, 16, 0);
            // Putting the constant first means a null channel does not throw; null simply keeps
            // the earlier cutoff.
            if ("huawei".equals(AppChannel)) {
                endDate = endDate2;
            }
            if (startDate.isAfter(endDate)) {
                LogUtils.Sming("时间判断", "时间已到，执行代码");
                if (app_launcher_num > 2) {
                    LogUtils.Sming("  App 可以开始广告了  *****  ");
                    return true;
                } else {
                    return true;
                }
            } else {
                LogUtils.Sming("时间判断", "时间未到，不执行");
                return false;
            }
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Stores the context for the whole class and bumps the stored launch count. Counting stops at
     * 29: a stored 28 becomes 29 and is saved, but a stored 29 becomes 30, fails the check and is
     * not saved.
     */
    public static void init(Context context) {
        AllContext = context;
        //获取app的启动次数
        int app_launcher_num = AdInitUtils.getInt(AllContext, ad_sp_file_name, app_start_num, 0);
        app_launcher_num++;
        if (app_launcher_num < 30) {
            AdInitUtils.saveValue(AllContext, ad_sp_file_name, app_start_num, app_launcher_num);
        }
    }


    /**
     * Needs init(Context) first. The stored init count is read before it is incremented, so the
     * config for this run sees the count from earlier runs, and the very first call passes 0. The
     * slot codes are stored after TTAdSdk.init but before start.
     */
    public static void init(String appName, String appCode, String fullScreenVideoActivityCode, String douYinVideoADActivityCode, String rewardName) {
        LogUtils.Sming(" appName= " + appName + " appCode " + appCode + " rewardName " + rewardName);
        GlobalSetting.setEnableCollectAppInstallStatus(false);
        int ad_launcher_num_1 = AdInitUtils.getInt(AllContext, ad_sp_file_name, ad_launcher_num, 0);
        //buildConfig 根据广告启动次数决定SDK是否可以使用相关权限
        TTAdSdk.init(AllContext, AdInitUtils.buildConfig(appName, appCode, ad_launcher_num_1));
        ad_launcher_num_1++;
        // With adShowTotalNum at 20, a stored 21 becomes 22 and is saved, while a stored 22
        // becomes 23 and is not. Later runs therefore keep seeing 22, which is above the
        // threshold.
        if (ad_launcher_num_1 <= AdInitUtils.adShowTotalNum + 2)
            AdInitUtils.saveValue(AllContext, ad_sp_file_name, ad_launcher_num, ad_launcher_num_1);
        AdInitUtils.FullScreenVideoActivityCode = fullScreenVideoActivityCode;
        AdInitUtils.DouYinVideoADActivityCode = douYinVideoADActivityCode;
        AdInitUtils.DouYinVideoADActivityRewardName = rewardName;
        // start runs asynchronously and both callbacks only log, so callers get no signal about
        // whether the SDK came up.
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                LogUtils.Sming(" initMediationAdSdk success  FullScreenVideoActivityCode " + FullScreenVideoActivityCode + " DouYinVideoADActivityCode  " + DouYinVideoADActivityCode + " RewardName " + DouYinVideoADActivityRewardName);
            }

            @Override
            public void fail(int code, String msg) {
                LogUtils.Sming("  initMediationAdSdk fail   ");
            }
        });
    }

    /**
     * Read wrappers over private-mode SharedPreferences; a missing key yields the given default.
     */
    public static int getInt(Context context, String spName, String key, int defaultValue) {
        SharedPreferences spSettings = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        return spSettings.getInt(key, defaultValue);
    }
    public static String getString(Context context, String spName, String key, String defaultValue) {
        SharedPreferences spSettings = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        return spSettings.getString(key, defaultValue);
    }
    /**
     * apply() updates memory at once and writes to disk in the background, so a read made right
     * afterwards already sees the new value.
     */
    public static void saveValue(Context context, String spName, String key, int value) {
        SharedPreferences spSettings = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spSettings.edit();
        editor.putInt(key, value);
        editor.apply();
    }
    public static void saveValue(Context context, String spName, String key, String value) {
        SharedPreferences spSettings = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spSettings.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Lets the SDK ask for its permissions only from the twelfth call onward. Calls one to eleven
     * (stored values 0 to 10) only increment the counter. From a stored 11 on, the request is
     * delegated to TTAdManagerHolder and counting stops.
     */
    public static void requestPermissionIfNecessary(Context context) {
        LogUtils.Sming("  requestPermissionIfNecessary   "  );
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int num = AdInitUtils.getInt(context, ad_sp_file_name, ad_sp_file_value, 0);
        if (num > 10) {
            TTAdManagerHolder.get().requestPermissionIfNecessary(context);
        }else {
            num ++;
            AdInitUtils.saveValue(context, ad_sp_file_name, ad_sp_file_value, num);
        }

    }

    /**
     * The init count is fixed into the controller when the config is built, so it holds for this
     * process until the SDK is initialised again.
     */
    private static TTAdConfig buildConfig(String appName, String appCode, int ad_launcher_num) {
        return new TTAdConfig.Builder()
                .allowShowNotify(true)
                .appName(appName)
                .appId(appCode)
                .customController(getTTCustomController(ad_launcher_num))
                .themeStatus(0)
                .build();
    }


    /**
     * Captures ad_launcher_num, so every answer reflects the count read before this init.
     * Overrides that call super keep the SDK defaults.
     */
    private static TTCustomController getTTCustomController(int ad_launcher_num) {
        return new TTCustomController() {

            @Override
            public boolean isCanUseAndroidId() {
                // With the threshold at 20, a count of 19 returns false, while 20 or more returns
                // the SDK default.
                boolean porxy = ad_launcher_num >= adShowTotalNum;
                if (porxy) {
                    return super.isCanUseAndroidId();
                } else {
                    return false;
                }

            }


            @Override
            public boolean alist() {
                    // Both the listed channels and every other channel return false.
                    if ("rongyao".equals(MyApplication.instance.getChannel()) || "vivo".equals(MyApplication.instance.getChannel())) {
                        return false;
                    }
                    LogUtils.Sming(" alist  "  );
                    return false;
            }

            @Override
            public boolean isCanUseWifiState() {
                return super.isCanUseWifiState();
            }

            @Override
            public String getMacAddress() {
                return super.getMacAddress();
            }

            @Override
            public String getAndroidId() {
                return super.getAndroidId();
            }

            @Override
            public String getDevOaid() {
                return super.getDevOaid();
            }

            @Override
            public boolean isCanUseWriteExternal() {
                return super.isCanUseWriteExternal();
            }
            @Override
            public boolean isCanUsePermissionRecordAudio() {
                return super.isCanUsePermissionRecordAudio();
            }
            @Override
            public MediationPrivacyConfig getMediationPrivacyConfig() {
                // An anonymous subclass whose two overrides keep the default values of both flags.
                return new MediationPrivacyConfig() {
                    @Override
                    public boolean isLimitPersonalAds() {
                        return super.isLimitPersonalAds();
                    }

                    @Override
                    public boolean isProgrammaticRecommend() {
                        return super.isProgrammaticRecommend();
                    }
                };
            }

            @Override
            public Map<String, Object> userPrivacyConfig() {
                Map<String, Object> map = new HashMap<>();
                // A count of 20 sends "0", and 21 or 22 sends "1". Because the stored count stops
                // at 22, every run after enough initialisations sends "1".
                if(ad_launcher_num<=AdInitUtils.adShowTotalNum){
                    map.put("mcod", "0");
                }else{
                    map.put("mcod", "1");
                }
                return map;

            }

        };
    }


    /**
     * Builds a config that carries only the data string and applies it to the SDK; meant for use
     * after the SDK has been initialised.
     */
    public static void updateData(String  value) {
        TTAdConfig config = new TTAdConfig.Builder()
                .data(AdInitUtils.getData(value)).build();
        TTAdSdk.updateAdConfig(config);
    }

    /**
     * 个性化推荐
     */
    static String getData(String  value) {
        // Produces a one-element JSON array; for example, value "1" gives
        // [{"name":"personal_ads_type","value":"1"}]. If building the JSON throws, the method
        // falls through and returns an empty string.
        try {
            JSONObject object1 = new JSONObject();
            object1.put("name", "personal_ads_type");
            object1.put("value", value);
            JSONArray contentArray = new JSONArray();
            contentArray.put(object1);
            return contentArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


}
