/*
 * Sets up the process at start-up. It stores itself in the companion so static callers can reach
 * the application context, and it always initialises the ad helper. It starts crash reporting,
 * analytics, the ad IDs, the Kepler SDK and launch recording only when the stored first_start flag
 * is 1. The channel comes from manifest meta-data and also decides the Google Play check.
 */
package com.zenviria.workshop

import android.content.Context
import android.content.pm.PackageManager

import com.tencent.bugly.crashreport.CrashReport
import com.umeng.commonsdk.UMConfigure
import com.zenviria.base.BaseApplication
import com.zenviria.workshop.ad.AdInitUtils
import com.zenviria.workshop.dao.SqlEnu
import com.zenviria.workshop.network.AppUsageApiClient
import com.zenviria.workshop.utils.KeplerApiManagerUtils
import com.zenviria.workshop.utils.SPUtils

/**
 * The app's Application: the process-wide context, the channel, and the stored data.
 */
class MyApplication : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        // Set before any other setup step, so getContext and getAppContext work for code those
        // steps call.
        instance = this
        AdInitUtils.init(this)
        // Once the first-launch consent is given (WorkShopMainActivity's dialog), every launch
        // starts what the consent click starts, and records the launch.
        if (SPUtils.getInt("sp_file_name", "first_start", 0) == 1) {
            // With the default 0, which is what a flag that was never written reads as, this whole
            // block is skipped and none of these services start.
            CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false)
            UMConfigure.init(this, "YOUR_UMENG_APP_KEY", getChannel(), UMConfigure.DEVICE_TYPE_PHONE, "")
            // The ad IDs are initialised only when AdInitUtils.isCanShowAd agrees.
            if (AdInitUtils.isCanShowAd("")) {
                AdInitUtils.init("一个工坊", "YOUR_AD_APP_ID", "YOUR_AD_SLOT_ID_1", "YOUR_AD_SLOT_ID_2", "次文字识别")
            }
            KeplerApiManagerUtils.asyncInitSdk(this)
            AppUsageApiClient.getInstance().recordAppLaunch(this)
        }
    }

    /**
     * The UMENG_CHANNEL meta-data of the manifest; "" when it can't be read.
     */
    fun getChannel(): String {
        // A missing package, a missing meta-data bundle or a missing key all yield "", so the
        // result is never null.
        return try {
            packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                .metaData?.getString("UMENG_CHANNEL") ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    /**
     * Deletes every row of the app's database.
     */
    fun clearData() {
        // Goes through every DAO the shared session has registered and deletes all of its rows.
        // The tables themselves stay.
        for (dao in SqlEnu.Local.cn().allDaos) {
            dao.deleteAll()
        }
    }

    companion object {
        /**
         * Assigned in onCreate. Reading it, or calling any helper below, before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: MyApplication

        fun getContext(): Context = instance.applicationContext

        /**
         * Same as getContext, but callable from Java as a plain static method.
         */
        @JvmStatic
        fun getAppContext(): Context = instance.applicationContext

        /** The instance's channel (getChannel()). */
        val channel: String
            get() = instance.getChannel()

        /** True when the channel is Google Play ("googleplay", any case). */
        fun isGooglePlay(): Boolean = channel.equals("googleplay", ignoreCase = true)
    }
}
