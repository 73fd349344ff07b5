/*
 * Hosts a drawer-driven screen that swaps among five child pages held in one shared array, keeping
 * the toolbar title, navigation icon and menu items matched to the page on show. initListener sets
 * up the toolbar, shows either the first-run dialog or the rating prompt, styles the drawer and
 * then creates or recovers the child fragments. Menu state rests on two flags: this instance's
 * flag, set by the mBattery item, and the shared showDrawLayout, set in onPrepareOptionsMenu. The
 * navigation button and back press read them to either open the drawer or leave the alternate mode
 * by invalidating the menu. SPUtils preferences record whether the first-run dialog was accepted
 * and how many times the rating prompt has appeared.
 */
package com.zenviria.workshop.ui.fragment.main

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.lifecycle.LifecycleObserver
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zenviria.base.BaseDialog
import com.zenviria.base.LogUtils
import com.zenviria.base.weight.MultipleStatusView
import com.zenviria.workshop.MyApplication
import com.zenviria.workshop.R
import com.zenviria.workshop.baseevent.BaseMainFragment
import com.zenviria.workshop.ui.PrivacyActivity
import com.zenviria.workshop.ui.ad.ADActivity
import com.zenviria.workshop.ui.fragment.HomeFragment
import com.zenviria.workshop.ui.fragment.MeFragment
import com.zenviria.workshop.ui.fragment.ShowCompleteFragment
import com.zenviria.workshop.ui.fragment.handle_write.HandleWriteListFragment
import com.zenviria.workshop.ui.fragment.settings.SettingFragment
import com.zenviria.workshop.utils.SPUtils
import com.tencent.bugly.crashreport.CrashReport
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.fragment_tab_first.*
import java.text.SimpleDateFormat
import java.util.Calendar
import me.yokeyword.fragmentation.SupportFragment

@Deprecated(message = "废弃")
class MainFragment : BaseMainFragment(), View.OnClickListener,
    BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * True while the alternate menu mode entered through mBattery is active; reset to false by the
     * navigation button, back press or the next invalidation path.
     */
    private var flag: Boolean = false
    /**
     * Index into mFragments of the page now shown, used as the fragment to hide on the next drawer
     * switch and to choose the toolbar title.
     */
    var position: Int = 0

    override fun getLayoutId(): Int = R.layout.fragment_tab_first

    override fun getPresenter(): LifecycleObserver? = null

    override fun getMultipleStatusView(): MultipleStatusView? = null

    /**
     * Order matters: the toolbar must be the action bar before options callbacks run, and
     * initFragment must fill mFragments before onPrepareOptionsMenu casts mFragments[FIRST].
     */
    override fun initListener() {
        setHasOptionsMenu(true)
        initToolBar()
        showDialog()
        setupNavigationDrawer()
        //加载 Fragment
        initFragment()
    }

    override fun onClick(v: View?) {
    }

    override fun onLoadMoreRequested() {
    }

    private fun showGotoADActivity() {
        var ad_count_main = SPUtils.getInt(SPUtils.sp_file_name, SPUtils.ad_count_main, 0)
        if (ad_count_main <= 20) {
            ad_count_main += 1
            SPUtils.saveValue(SPUtils.sp_file_name, SPUtils.ad_count_main, ad_count_main)
        } else {
            SPUtils.saveValue(SPUtils.sp_file_name, SPUtils.ad_count_main, 0)
            val baseDialog = BaseDialog(activity).setCustomerContent(R.layout.goto_ad_layout)
            val tv_goto_door = baseDialog.containerView.findViewById<TextView>(R.id.tv_goto_door)
            val mIvCloseDialog = baseDialog.containerView.findViewById<View>(R.id.mIvCloseDialog)
            val tv_finish_exit = baseDialog.containerView.findViewById<View>(R.id.tv_finish_exit)
            baseDialog.setCanceledOnTouchOutside(false)
            baseDialog.setCancelable(false)
            baseDialog.show()
            mIvCloseDialog.setOnClickListener { baseDialog.dismiss() }
            tv_finish_exit.setOnClickListener { baseDialog.dismiss() }
            tv_goto_door.setOnClickListener {
                baseDialog.dismiss()
                startActivity(Intent(activity, ADActivity::class.java))
            }
        }


    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_main_home, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Installs the fragment's toolbar as the activity's action bar; the navigation click opens the
     * drawer in normal mode, or in the alternate mode clears flag and invalidates the menu so
     * onPrepareOptionsMenu restores the normal layout.
     */
    private fun initToolBar() {
        _mActivity.setSupportActionBar(mToolBarFragment)
        mToolBarFragment.title = getString(R.string.shenghuobeiwangluo)
        mToolBarFragment.setNavigationIcon(R.drawable.ic_menu)
        mToolBarFragment.setNavigationOnClickListener {
            println("shiming mToolBarFragment ")
            if (showDrawLayout) {
                showNaw()
            } else {
                flag = false
                activity?.invalidateOptionsMenu()
            }
        }
    }

    /**
     * Rebuilt after each invalidateOptionsMenu call. With flag true it swaps to the alternate
     * title and back-arrow icon and sets showDrawLayout false, so the next navigation click or
     * back press exits the mode instead of opening the drawer.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        if (flag) {
            menu.findItem(R.id.mBattery).isVisible = false
            menu.findItem(R.id.mSettings).isVisible = true
            mToolBarFragment.title = getString(R.string.tuozhuaigaibianweizhi)
            mToolBarFragment.setNavigationIcon(R.drawable.ic_keyboard_backspace_black_24dp)
            showDrawLayout = false
        } else {
            if (position == 0) {
                //首页有电量显示
                menu.findItem(R.id.mBattery).isVisible = true
            } else {
                // flag is always false in this branch, so the battery item is shown only on page 0
                // and hidden on pages 1 to 4.
                menu.findItem(R.id.mBattery).isVisible = flag
            }
            menu.findItem(R.id.mSettings).isVisible = true
            // Each index matches the order pages were loaded in initFragment; for example after
            // the drawer sets position to 3, the title becomes the statistics string.
            when (position) {
                0 -> mToolBarFragment.title = getString(R.string.app_name)
                1 -> mToolBarFragment.title = getString(R.string.shouxiebeiwanglv)
                2 -> mToolBarFragment.title = getString(R.string.tebieguanzu)
                3 -> mToolBarFragment.title = getString(R.string.beiwangluotongji)
                4 -> mToolBarFragment.title = getString(R.string.guanyubeiwangluo)
            }
            showDrawLayout = true
            mToolBarFragment.setNavigationIcon(R.drawable.ic_menu)
        }

        (mFragments[FIRST] as HomeFragment).onOptionsMenu(flag)

        super.onPrepareOptionsMenu(menu)
    }

    private fun showNaw() {
        drawer_layout.openDrawer(nav_view)
    }

    /**
     * Picking mBattery invalidates first and sets flag afterwards; this works because the menu is
     * prepared again later, after flag is already true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.mBattery) {
            _mActivity.invalidateOptionsMenu()
            flag = true
            return true
        }

        return if (id == R.id.mSettings) {
            start(SettingFragment.newInstance(false))
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * Back press is consumed while either mode flag is active, so the first press only leaves the
     * alternate mode and a later press falls through to the default back handling.
     */
    override fun onBackPressedSupport(): Boolean {
        if (!showDrawLayout) {
            flag = false
            ActivityCompat.invalidateOptionsMenu(activity)
            return true
        }
        if (flag) {
            flag = false
            ActivityCompat.invalidateOptionsMenu(activity)
            return true
        }
        return super.onBackPressedSupport()
    }

    /**
     * When this fragment becomes visible again it reclaims the action bar and rebinds the same
     * navigation logic as initToolBar, since another fragment may have replaced both while it was
     * hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            _mActivity.setSupportActionBar(mToolBarFragment)
            mToolBarFragment.setNavigationOnClickListener {
                if (showDrawLayout) {
                    showNaw()
                } else {
                    flag = false
                    activity?.invalidateOptionsMenu()
                }
            }
        }
    }

    /**
     * If HomeFragment is already in the fragment manager, as after a restore, the existing
     * children are looked up and reused rather than recreated, and position keeps its current
     * value.
     */
    private fun initFragment() {
        val firstFragment = findFragment<HomeFragment>(HomeFragment::class.java)

        if (firstFragment == null) {
            mFragments[FIRST] = HomeFragment.newInstance()
            mFragments[SECOND] = HandleWriteListFragment.newInstance()
            mFragments[THIRD] = ImportHomeFragment.newInstance()
            mFragments[ForTh] = ShowCompleteFragment.newInstance()
            mFragments[4] = MeFragment.newInstance()
            position = 0
            // Adds all five pages to the container at once and shows only index FIRST; later
            // switches just show and hide them with showHideFragment.
            loadMultipleRootFragment(
                R.id.fl_container_fragment, FIRST, mFragments[FIRST], mFragments[SECOND],
                mFragments[THIRD], mFragments[ForTh], mFragments[4]
            )
        } else {
            mFragments[FIRST] = firstFragment
            mFragments[SECOND] = findFragment<HandleWriteListFragment>(HandleWriteListFragment::class.java)
            mFragments[THIRD] = findFragment<ImportHomeFragment>(ImportHomeFragment::class.java)
            mFragments[ForTh] = findFragment<ShowCompleteFragment>(ShowCompleteFragment::class.java)
            mFragments[4] = findFragment<MeFragment>(MeFragment::class.java)
        }
        nav_view.menu.getItem(0).isChecked = true
        // Each branch shows the chosen page, hides the one at position, then records the new
        // position and title, so position must always name the page now visible.
        nav_view.setNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.important -> {
                    showHideFragment(mFragments[THIRD], mFragments[position])
                    position = THIRD
                    mToolBarFragment.title = getString(R.string.tebieguanzu)
                    if (mFragments[THIRD] is ImportHomeFragment) {
                        (mFragments[THIRD] as ImportHomeFragment).newLazyLoad()
                    }
                    MobclickAgent.onEvent(activity, "HandleWriteListFragment", "start") //发送自定义事件，将方法中的参数作为key或者value发送到友盟服务器
                }
                R.id.shouxie_title -> {
                    showHideFragment(mFragments[SECOND], mFragments[position])
                    position = SECOND
                    mToolBarFragment.title = getString(R.string.shouxiebeiwanglv)
                    if (mFragments[SECOND] is HandleWriteListFragment) {
                        (mFragments[SECOND] as HandleWriteListFragment).newLazyLoad()
                    }
                    MobclickAgent.onEvent(activity, "ImportHomeFragment", "start") //发送自定义事件，将方法中的参数作为key或者value发送到友盟服务器
                }
                R.id.statistics_fragment_dest -> {
                    showHideFragment(mFragments[ForTh], mFragments[position])
                    position = ForTh
                    mToolBarFragment.title = getString(R.string.beiwangluotongji)
                    MobclickAgent.onEvent(activity, "ShowCompleteFragment", "start") //发送自定义事件，将方法中的参数作为key或者value发送到友盟服务器
                }
                R.id.statistics_fragment_show -> {
                    showHideFragment(mFragments[4], mFragments[position])
                    position = 4
                    mToolBarFragment.title = getString(R.string.guanyubeiwangluo)
                    MobclickAgent.onEvent(activity, "MeFragment", "start") //发送自定义事件，将方法中的参数作为key或者value发送到友盟服务器
                }
                R.id.tasks_fragment_dest -> {
                    showHideFragment(mFragments[FIRST], mFragments[position])
                    position = FIRST
                    mToolBarFragment.title = getString(R.string.app_name)
                    MobclickAgent.onEvent(activity, "HomeFragment", "start") //发送自定义事件，将方法中的参数作为key或者value发送到友盟服务器
                }
            }

            // Clears the checked state of every drawer item before the tapped item is marked.
            val size = nav_view.menu.size()
            if (size > 0) {
                var i = 0
                while (i < size) {
                    nav_view.menu.getItem(i++).isChecked = false
                }
            }

            item.isCheckable = true

            drawer_layout.closeDrawer(nav_view)
            // Returning true tells the navigation view the selection was handled.
            true
        }
    }

    /**
     * Shows the home page and hides the page at index num, which callers pass as the page being
     * left.
     */
    override fun gotoHomeFragment(num: Int) {
        showHideFragment(mFragments[FIRST], mFragments[num])
        position = num
        mToolBarFragment.title = getString(R.string.app_name)

    }

    private fun setupNavigationDrawer() {
        // A null tint list lets the drawer icons keep their own colours instead of the default
        // tint.
        nav_view.itemIconTintList = null
        drawer_layout.setStatusBarBackground(R.color.colorTabSelect)
    }

    /**
     * Shows the rating prompt only while show_dialog is still "1" and the stored count is below 3;
     * the count rises by one each time the dialog appears, so with a count of 2 it shows once more
     * and then stops.
     */
    private fun checkRatingStar() {
        val preferencesUtil_open = SPUtils.getString(SPUtils.sp_file_name, SPUtils.show_dialog, "1")
        if (preferencesUtil_open == "1") {
            val preferencesUtil_count = SPUtils.getInt(SPUtils.sp_file_name, SPUtils.count, 0)
            if (preferencesUtil_count < 3) {
                //最多弹出三次
                val baseDialog = BaseDialog(activity).setCustomerContent(R.layout.go_to_door_layout)
                val tv_finish = baseDialog.containerView.findViewById<TextView>(R.id.tv_finish)
                val tv_goto_door = baseDialog.containerView.findViewById<TextView>(R.id.tv_goto_door)
                val mIvCloseDialog = baseDialog.containerView.findViewById<View>(R.id.mIvCloseDialog)
                baseDialog.setCanceledOnTouchOutside(true)
                baseDialog.setCancelable(true)
                baseDialog.show()
                mIvCloseDialog.setOnClickListener { baseDialog.dismiss() }
                tv_finish.setOnClickListener { baseDialog.dismiss() }
                tv_goto_door.setOnClickListener {
                    // Writing "2" stops later checks against "1" from showing the prompt again.
                    SPUtils.saveValue("sp_file_name", "show_dialog", "2") //不再弹出评分
                    val appPackageName = MyApplication.instance.packageName
                    openAppInPlayStore(appPackageName)
                    MobclickAgent.onEvent(activity, "openAppInPlayStore", "start") //发送自定义事件，将方法中的参数作为key或者value发送到友盟服务器
                    baseDialog.dismiss()
                }
                SPUtils.saveValue(SPUtils.sp_file_name, SPUtils.count, preferencesUtil_count + 1)
            }
        }
    }

    /**
     * Opens the store listing through a market URI that carries the app name as the referrer
     * source. Any exception, such as no app handling the URI, is caught and ignored, so the tap
     * then has no effect.
     */
    private fun openAppInPlayStore(appPackageName: String) {
        try {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=$appPackageName&referrer=utm_source%3D" + getString(R.string.app_name))
            )
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        } catch (anfe: Exception) {
        }
    }


    /**
     * Nothing is loaded lazily here; child pages load themselves through newLazyLoad when
     * selected.
     */
    override fun lazyLoad() {
    }

    /**
     * 首次运行弹出隐私对话框，之后按当前时间决定是否弹出评分对话框
     */
    private fun showDialog() {
        // The "1" default means a fresh install with no stored value takes the first-run branch.
        val showFirst = SPUtils.getString("sp_file_name", "show_first_time", "1")
        if (showFirst == "1") {
            // 运行程序后 立刻弹出
            showFirstDatalog()
        } else {
            // 第二次运行弹出
            val pm = requireActivity().packageManager
            // Reads the UMENG_CHANNEL value from the manifest metadata and logs it.
            val app_info = pm.getApplicationInfo(requireActivity().packageName, PackageManager.GET_META_DATA)
            val channel = app_info.metaData.getString("UMENG_CHANNEL")
            LogUtils.Sming(" channel UMENG_CHANNEL $channel")
            val s = "GooglePlay"
            s == channel
            // The formatted timestamp is searched as plain text, so "10" may match in any field.
            // For example, a time part of 10:05:33 shows the prompt and returns at once.
            val currentTime = SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss"
            ).format(Calendar.getInstance().time.time)
            if (currentTime != null) {
                if (currentTime.isNotEmpty() && currentTime.contains("10")) {
                    checkRatingStar()
                    return
                }
            }
            // Returns unless the text contains both "15" and "16"; only then does it reach the
            // rating prompt.
            if (!currentTime.contains("15") || !currentTime.contains("16")) {
                return
            } else {
                checkRatingStar()
            }
        }
    }


    /**
     * Shown at first launch and not cancelable, with the close icon hidden, so the user must
     * choose among the three buttons.
     */
    private fun showFirstDatalog() {
        val show_first_time =
            SPUtils.getString("sp_file_name", "show_first_time", "1")
        if (show_first_time == "1") {
            val baseDialog = BaseDialog(activity).setCustomerContent(R.layout.show_first_layout)
            val tv_finish = baseDialog.containerView.findViewById<TextView>(R.id.tv_finish)
            val tv_goto_door = baseDialog.containerView.findViewById<TextView>(R.id.tv_goto_door)
            val mIvCloseDialog = baseDialog.containerView.findViewById<View>(R.id.mIvCloseDialog)
            val tv_finish_exit = baseDialog.containerView.findViewById<View>(R.id.tv_finish_exit)
            baseDialog.setCanceledOnTouchOutside(false)
            baseDialog.setCancelable(false)
            mIvCloseDialog.visibility = View.GONE

            baseDialog.show()
            mIvCloseDialog.setOnClickListener { baseDialog.dismiss() }
            // Opens the privacy page while leaving this dialog open, so the user comes back to the
            // same choice.
            tv_finish.setOnClickListener {
                startActivity(Intent(activity, PrivacyActivity::class.java))
            }
            // Declining closes the dialog and finishes the host activity.
            tv_finish_exit.setOnClickListener { baseDialog.dismiss();activity?.finish() }
            tv_goto_door.setOnClickListener {
                // Accepting stores "0", so later launches in showDialog skip this dialog; crash
                // reporting starts only after this choice.
                SPUtils.saveValue("sp_file_name", "show_first_time", "0")
                // 开启 Bugly
                CrashReport.initCrashReport(activity, "YOUR_BUGLY_APP_ID", false)
                baseDialog.dismiss()
            }
        }
    }

    companion object {
        /**
         * Indices into mFragments for the first four pages; index 4 is written as a literal
         * throughout.
         */
        val FIRST = 0
        val SECOND = 1
        val THIRD = 2
        val ForTh = 3
        /**
         * Lives in the companion object, so every MainFragment instance in the process shares it,
         * and initFragment overwrites its slots each time it runs.
         */
        private val mFragments = arrayOfNulls<SupportFragment>(5)

        /**
         * Shared flag: true means the navigation button opens the drawer, false means it leaves
         * the alternate menu mode.
         */
        var showDrawLayout = false
        /**
         * Builds the fragment with an empty arguments Bundle.
         */
        fun newInstance(): MainFragment {
            val args = Bundle()
            val fragment = MainFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
