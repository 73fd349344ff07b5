package com.zenviria.workshop

import android.content.Context
import android.content.pm.PackageManager

import com.zenviria.base.BaseApplication
import com.zenviria.workshop.ad.AdInitUtils
import com.zenviria.workshop.dao.SqlEnu

/**
 * The app's Application: the process-wide context, the channel, and the stored data.
 */
class MyApplication : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        AdInitUtils.init(this)
    }

    /**
     * The UMENG_CHANNEL meta-data of the manifest; "" when it can't be read.
     */
    fun getChannel(): String {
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
        for (dao in SqlEnu.Local.cn().allDaos) {
            dao.deleteAll()
        }
    }

    companion object {
        lateinit var instance: MyApplication

        fun getContext(): Context = instance.applicationContext

        @JvmStatic
        fun getAppContext(): Context = instance.applicationContext
    }
}
