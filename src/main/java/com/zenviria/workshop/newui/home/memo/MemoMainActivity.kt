/*
 * Activity hosting one container with MemoHomeFragment as root and no transition animation. On
 * every resume it sends two analytics events and, once the stored first-time flag is no longer
 * "1", initializes crash reporting. A result for request code 109 with RESULT_OK is only logged.
 */
package com.zenviria.workshop.newui.home.memo

import android.content.Intent

import androidx.lifecycle.LifecycleObserver

import com.zenviria.base.BaseOldActivity
import com.zenviria.base.LogUtils
import com.zenviria.workshop.R
import com.zenviria.workshop.utils.SPUtils
import com.tencent.bugly.crashreport.CrashReport
import com.umeng.analytics.MobclickAgent

import me.yokeyword.fragmentation.anim.DefaultNoAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

class MemoMainActivity : BaseOldActivity() {
    override fun initData() {
    }

    override fun initListener() {
        // The root is added only when none is found, so a restore keeps the existing fragment.
        if (findFragment(MemoHomeFragment::class.java) == null) {
            loadRootFragment(R.id.fl_container,MemoHomeFragment.newInstance())
        }
    }

    override fun layoutId(): Int =R.layout.activity_frame_layout

    override fun getPresenter(): LifecycleObserver? {
        return null
    }

    override fun onBackPressedSupport() {
        super.onBackPressedSupport()
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultNoAnimator()
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onEvent(this, "onResume1")
        MobclickAgent.onEvent(this, "MainActivity", "onResume")

        // The default "1" applies when the key is absent, so a fresh install skips crash-report
        // setup until another value is stored under show_first_time. The !! throws if getString
        // returns null.
        val isFirstTime : String = SPUtils.getString(
            "sp_file_name",
            show_first_time,
            "1"
        )!!

        if (!isFirstTime.equals("1")) {
            // 初始化bugly
            CrashReport.initCrashReport(
                getApplicationContext(),
                "YOUR_BUGLY_APP_ID",
                false
            )
        }
    }

    override fun onActivityResult(requestCode : Int, resultCode : Int, data : Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 109) {
            if (resultCode == RESULT_OK) {
                LogUtils.Sming("onActivityResult  " + "我收到消息了  ")
            }
        }
    }

    companion object {
       const val show_first_time = "show_first_time"
    }
}
