package com.zenviria.workshop.ui.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.LifecycleObserver

import com.google.gson.Gson
import com.zenviria.base.BaseDialog
import com.zenviria.base.LogUtils
import com.zenviria.base.utils.ToastNativeLayoutUtils
import com.zenviria.base.weight.MultipleStatusView
import com.zenviria.workshop.MyApplication
import com.zenviria.workshop.R
import com.zenviria.workshop.baseevent.BaseMainFragment
import com.zenviria.workshop.dao.LifeListItemBeanDaoDt
import com.zenviria.workshop.eventbusactivityscope.EventBusActivityScope
import com.zenviria.workshop.eventbusactivityscope.EventDeleteData
import com.zenviria.workshop.eventbusactivityscope.EventShowData
import com.zenviria.workshop.ui.PrivacyActivity
import com.zenviria.workshop.ui.about.AboutItem
import com.zenviria.workshop.ui.about.AboutPage
import com.zenviria.workshop.ui.about.RecoverActivity
import com.zenviria.workshop.ui.ad.ADActivity
import com.zenviria.workshop.ui.fragment.data.FileUtils
import com.zenviria.workshop.ui.fragment.data.ItemData
import com.zenviria.workshop.ui.fragment.data.LocallyStoredDataUtils
import com.zenviria.workshop.ui.fragment.data.SaveItemData
import com.zenviria.workshop.ui.fragment.data.StoreRetrieveData
import com.zenviria.workshop.ui.fragment.data.ToDoItem
import com.zenviria.workshop.ui.view.UIUtils
import com.zenviria.workshop.utils.PopWindowTip
import com.zenviria.workshop.utils.SPUtils

import es.dmoral.toasty.Toasty

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

import pub.devrel.easypermissions.EasyPermissions

class MeFragment : BaseMainFragment() {

    /**
     * Rebuilt on each call to showAllDate or createNewFile, so it always reads the current
     * contents of "items.json".
     */
    private var mStoreRetrieveData: StoreRetrieveData? = null
    /**
     * Starts false and becomes true once checkPermissions finds both storage permissions or
     * request 1001 is granted. Only a denied 1001 result sets it back to false.
     */
    private var permission_state = false
    /**
     * DAO shared by showAllDate and generateBackup; findByName is called with a to-do item's
     * unique time, not its title, to get that item's entries.
     */
    private val mItemBeanDt = LifeListItemBeanDaoDt()
    /**
     * createNewFile sets this before the confirm popup is shown, and generateBackup reads it when
     * it writes, so generateBackup depends on createNewFile having run first.
     */
    var fileName = ""
    /**
     * Public Downloads directory, resolved once when the fragment is constructed; it is the target
     * of every backup and appears in the confirm text and the success toast.
     */
    private val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
    /**
     * Replaced each time createNewFile finds data. clickConfirm reaches its own popup through this
     * field in order to dismiss it.
     */
    var popWindowTip: PopWindowTip? = null

    companion object {
        /**
         * Always supplies an empty arguments Bundle, so getArguments is non-null for this
         * fragment.
         */
        fun newInstance(): MeFragment {
            return MeFragment().apply {
                this.arguments = Bundle()
            }
        }
    }

    override fun lazyLoad() {}

    override fun getLayoutId() = R.layout.fragment_tab_me

    override fun getMultipleStatusView(): MultipleStatusView? = null

    override fun getPresenter(): LifecycleObserver? = null

    override fun initListener() {

    }

    private fun doSome(aboutItem: AboutItem) {
        aboutItem.clickListener = View.OnClickListener {
            try {
                val uri = Uri.parse("market://details?id=" + aboutItem.packageName)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            } catch (e: Exception) {
                this@MeFragment.activity?.let { ToastNativeLayoutUtils.toast(it, R.string.bunengdakaiyingyongshichang) }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run first, because it is the only place aboutPage is assigned; the addGroup call
        // below on the lateinit field would throw if it had not been set.
        judgeGooglePlay()
        aboutPage.addGroup(getString(R.string.gaunfangqunzhu))
                .addQQ(getString(R.string.qqguangfangqun1))
        // The group of other apps is added for every channel value except this one; for that
        // channel the page ends after the QQ group.
        if (MyApplication.channel != "xiaomi") {
            aboutPage.addGroup(getString(R.string.app_lib_more_app))
            val unitConversion = AboutItem()
            unitConversion.title = getString(R.string.ledzimu)
            unitConversion.subtitle = getString(R.string.ledzimu_des)
            unitConversion.packageName = "com.lms.ledtool"
            unitConversion.iconIds = R.mipmap.led
            doSome(unitConversion)
            aboutPage.addItem(unitConversion)

            val unitConversionField = AboutItem()
            unitConversionField.title = getString(R.string.unitconversion)
            unitConversionField.subtitle = getString(R.string.unitconversion_des)
            unitConversionField.packageName = "com.banya.unitconversion"
            unitConversionField.iconIds = R.mipmap.unit_pass_icon
            doSome(unitConversionField)
            aboutPage.addItem(unitConversionField)

            val hzsound = AboutItem()
            hzsound.title = getString(R.string.hzsound)
            hzsound.subtitle = getString(R.string.hzsound_des)
            hzsound.packageName = "com.zenviria.hzsound"
            hzsound.iconIds = R.mipmap.hzsound
            doSome(hzsound)
            aboutPage.addItem(hzsound)

            val banyahuaban = AboutItem()
            banyahuaban.title = getString(R.string.banyahuaban)
            banyahuaban.subtitle = getString(R.string.banyahuaban_des)
            banyahuaban.packageName = "com.bykj.cooldrawingboard"
            banyahuaban.iconIds = R.mipmap.img_1
            doSome(banyahuaban)
            aboutPage.addItem(banyahuaban)

            val  xukugognjuxiang= AboutItem()
            xukugognjuxiang.title = getString(R.string.xukugognjuxiang)
            xukugognjuxiang.subtitle = getString(R.string.xukugognjuxiang_des)
            xukugognjuxiang.packageName = "com.zenviria.div.andriodtools"
            xukugognjuxiang.iconIds = R.mipmap.img_2
            doSome(xukugognjuxiang)
            aboutPage.addItem(xukugognjuxiang)
        }
        // build turns the accumulated groups into one view; adding it with MATCH_PARENT params
        // makes it fill the fragment's frame.
        val view: View = aboutPage.build()
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        requireView().findViewById<FrameLayout>(R.id.mFrameLayout).addView(view, params)
    }

    /*
    * 判断是否为google play
    * */
    private fun judgeGooglePlay() {
        // The two branches build the same settings group. The first also adds the email feedback
        // entry and starts RecoverActivity with startActivity. The second has no email entry and
        // starts RecoverActivity for a result with request code 0x006d.
        if (MyApplication.isGooglePlay()) {
            aboutPage = AboutPage(activity)
                    .addGroup(getString(R.string.shezhi))
                    .daoChuData(getString(R.string.shengchengbeifengwenjian)) {
                         // checkPermissions returns as soon as its dialog is shown, not when the
                         // user answers it, so createNewFile acts on whatever permission_state
                         // holds at that moment.
                         checkPermissions()
                         createNewFile()
                    }
                    .showAllDate(getString(R.string.xianshisuoyoudeshijian)) {
                        showAllDate()
                    }
                    .huifu(getString(R.string.beifenwenjianhuifu)) {
                        checkPermissions()
                        // Only the flag from an earlier check or grant counts here; while
                        // permission is missing, a tap just shows the permission dialog.
                        if (permission_state) {
                            startActivity(Intent(requireActivity(), RecoverActivity::class.java))
                        }
                    }
                    .addDelete(getString(R.string.item_delete)) {
                        showFirstDatalog()
                    }
                    .addShowOnlyNoDoneData()

                    .addGroup(getString(R.string.app_lib_about_us))
                    .addDeveloper(getString(R.string.app_lib_developer))
                    .addRate(getString(R.string.app_lib_rate))
                    .addEmail(getString(R.string.app_lib_feedback), "feedback@mail.example")
                    .addYinSi(getString(R.string.app_yinsi)) {
                        startActivity(Intent(requireActivity(), PrivacyActivity::class.java))
                    }
        } else {
            aboutPage = AboutPage(activity)
                    .addGroup(getString(R.string.shezhi))
                    .daoChuData(getString(R.string.shengchengbeifengwenjian)) {
                        checkPermissions()
                        createNewFile()
                    }
                    .showAllDate(getString(R.string.xianshisuoyoudeshijian)) {
                        showAllDate()
                    }
                    .huifu(getString(R.string.beifenwenjianhuifu)) {
                        checkPermissions()
                        if (permission_state) {
                            startActivityForResult(Intent(requireActivity(), RecoverActivity::class.java), 0x006d)
                        }
                    }
                    .addDelete(getString(R.string.item_delete)) {
                        showFirstDatalog()
                    }
                    .addShowOnlyNoDoneData()
                    .addGroup(getString(R.string.app_lib_about_us))
                    .addDeveloper(getString(R.string.app_lib_developer))
                    .addRate(getString(R.string.app_lib_rate))
                    .addYinSi(getString(R.string.app_yinsi)) {
                        startActivity(Intent(requireActivity(), PrivacyActivity::class.java))
                    }
        }
    }
    /**
     * Assigned in judgeGooglePlay and extended in onViewCreated. Any access before judgeGooglePlay
     * runs throws UninitializedPropertyAccessException.
     */
    private lateinit var aboutPage: AboutPage

    override fun onResume() {
        super.onResume()
        LogUtils.Sming(" onResume ")
        // This static flag of RecoverActivity is not cleared here, so every resume posts
        // EventShowData for as long as it stays true.
        if (RecoverActivity.isNeedRefresh) {
            LogUtils.Sming(" isNeedRefresh ")
            val eventBusActivityScope = EventBusActivityScope.getDefault(activity)
            // Goes to the activity-scoped bus, so only subscribers in the same activity reload
            // their data.
            eventBusActivityScope.post(EventShowData())
        }
    }

    /**
     *  显示数据
     * */
    private fun showAllDate() {
        mStoreRetrieveData = StoreRetrieveData(this.context, "items.json")
        val mToDoItemsArrayList: ArrayList<ToDoItem> = LocallyStoredDataUtils.getLocallyStoredData(mStoreRetrieveData)
        val allList = StringBuffer()

        for (item in mToDoItemsArrayList) {
            // Items with itemType 1 are left out of both the summary and the backup.
            if (item.itemType == 1) {
                continue
            }
            // Entries are looked up by the item's unique time; the !! below throws if findByName
            // returns null.
            val currentDateList = mItemBeanDt.findByName(item.getmUniqueTime())
            val buffer = StringBuffer()
            buffer.append(getString(R.string.biaoti) + ":")
            buffer.append(item.getmTitleName()).append("\n")
            // Numbering starts at 1 and follows the DAO order. For example, entries x (done) and y
            // (not done) produce "1:x" and "2:y", each followed by the done or not-done label.
            for (i in currentDateList!!.indices) {
                val bean = currentDateList[i]
                if (bean.isDone) {
                    buffer.append((i + 1).toString() + ":")
                    buffer.append(bean.title).append(" ${getString(R.string.yiwancheng)}").append("\n")
                } else {
                    buffer.append((i + 1).toString() + ":")
                    buffer.append(bean.title).append(" ${getString(R.string.weiwancheng)}").append("\n")
                }
            }
            // Each item block ends with an extra blank line, which separates items in the dialog
            // text and in the shared or copied text.
            allList.append(buffer.append("\n"))
        }
        LogUtils.Sming(" jsonString allList $allList")
        val baseDialog = BaseDialog(requireActivity())
        baseDialog.setCustomerContent(R.layout.show_all_list_layout)
        val mTvGo = baseDialog.containerView.findViewById<TextView>(R.id.tv_goto_door)
        val mIvCloseDialog = baseDialog.containerView.findViewById<View>(R.id.mIvCloseDialog)
        val mContent = baseDialog.containerView.findViewById<TextView>(R.id.alltext)
        val tv_finish_exit = baseDialog.containerView.findViewById<View>(R.id.tv_finish_exit)
        val fuzhi = baseDialog.containerView.findViewById<View>(R.id.fuzhi)
        // Back and outside taps are disabled, so the dialog closes only through the close icon,
        // the finish button, share or copy.
        baseDialog.setCanceledOnTouchOutside(false)
        baseDialog.setCancelable(false)
        baseDialog.show()

        mContent.text = allList
        // 设置点击事件
        mIvCloseDialog.setOnClickListener {
            baseDialog.dismiss()
        }
        tv_finish_exit.setOnClickListener {
            baseDialog.dismiss()
        }
        // Shares the same text that the dialog shows, as plain text, through the system chooser.
        mTvGo.setOnClickListener {
            val textIntent = Intent(Intent.ACTION_SEND)
            textIntent.putExtra(Intent.EXTRA_TEXT, allList.toString())
            textIntent.type = "text/plain"
            startActivity(Intent.createChooser(textIntent, getString(R.string.fenxiangdao)))
            baseDialog.dismiss()
        }
        fuzhi.setOnClickListener {
            baseDialog.dismiss()
            // Copies the whole summary to the clipboard. The safe cast and the null-safe calls
            // mean a detached fragment simply copies nothing.
            val clipData: ClipData = ClipData.newPlainText("text", allList)
            (this@MeFragment.activity?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)?.setPrimaryClip(clipData)
            this@MeFragment.activity?.let { Toasty.success(it, requireActivity().getString(R.string.fuzhichenggong)).show() }
        }
    }

    private fun showADTipDatalog() {
        var mCount = SPUtils.getInt(SPUtils.sp_file_name, SPUtils.ad_count, 0)
        if (mCount >= 2) {
            startActivity(Intent(requireActivity(), ADActivity::class.java))
            return
        }
        mCount++
        SPUtils.saveValue(SPUtils.sp_file_name, SPUtils.ad_count, mCount)
        val baseDialog = BaseDialog(requireActivity())
        baseDialog.setCustomerContent(R.layout.goto_ad_layout)
        val mTvGo = baseDialog.containerView.findViewById<TextView>(R.id.tv_goto_door)
        val mIvCloseDialog = baseDialog.containerView.findViewById<View>(R.id.mIvCloseDialog)
        val tv_finish_exit = baseDialog.containerView.findViewById<View>(R.id.tv_finish_exit)
        baseDialog.setCanceledOnTouchOutside(false)
        baseDialog.setCancelable(false)
        baseDialog.show()
        // 设置点击事件
        mIvCloseDialog.setOnClickListener {
            baseDialog.dismiss()
        }
        tv_finish_exit.setOnClickListener {
            baseDialog.dismiss()
        }
        mTvGo.setOnClickListener {
            baseDialog.dismiss()
            startActivity(Intent(requireActivity(), ADActivity::class.java))
        }
    }

    /**
     * Creates a new backup file, storing all of the current data
     */
    @SuppressLint("SimpleDateFormat")
    private fun createNewFile() {
        /* Do a quick permissions check */
        checkPermissions()
        // The list is read before the permission check, and the popup closure keeps this instance,
        // so a confirm writes the data as it stood at the time of the tap.
        mStoreRetrieveData = StoreRetrieveData(this.context, "items.json")
        val mToDoItemsArrayList: ArrayList<ToDoItem> = LocallyStoredDataUtils.getLocallyStoredData(mStoreRetrieveData)
        // Nothing is shown when permission is missing or the list is empty; checkPwdData shows the
        // empty-list warning itself.
        if (permission_state) {
            val hasData = checkPwdData(mToDoItemsArrayList)
            LogUtils.Sming(" checkPermissions b  $hasData")
            if (hasData) {
                // Each closing path calls darkenBackgroud with 1f for this activity.
                popWindowTip = object : PopWindowTip(this@MeFragment.activity) {
                    override fun clickCancel() {
                        UIUtils.darkenBackgroud(this@MeFragment.activity, 1f)
                    }

                    override fun dismissTodo() {
                        UIUtils.darkenBackgroud(this@MeFragment.activity, 1.0f)
                    }

                    // Writes first, then dismisses the popup through the field, then calls
                    // darkenBackgroud.
                    override fun clickConfirm() {
                        generateBackup(mToDoItemsArrayList)
                        popWindowTip!!.dismiss()
                        UIUtils.darkenBackgroud(this@MeFragment.activity, 1.0f)
                    }
                }
                val formatter = SimpleDateFormat("yyyy.MM.dd#HH.mm.ss")
                // This is epoch milliseconds as a Long; SimpleDateFormat.format accepts any Number
                // and treats it as milliseconds.
                val curDate = Calendar.getInstance().time.time
                val str = formatter.format(curDate)
                fileName = "lifeList_$str.json"
                // The name is lifeList_ followed by the local time in the pattern above, then
                // .json. Because the pattern includes seconds, exports made in different seconds
                // get different names.
                popWindowTip!!.setTitleAndContent(getString(R.string.generate_backup), getString(R.string.generate_backup_tip, "$dir/$fileName"), getString(R.string.kasihibeifeng))
            }
        }
    }

    /**
     * Formats the data for export and writes it to the backup file
     *
     * @param mToDoItemsArrayList that will be formated
     */
    internal fun generateBackup(mToDoItemsArrayList: ArrayList<ToDoItem>) {
        val mSaveItemDataArrayList = ArrayList<SaveItemData>()

        for (item in mToDoItemsArrayList) {
            if (1 == item.itemType) {
               continue
            }
            val mItemData = SaveItemData()
            mItemData.mColor = item.getmColor()
            mItemData.title = item.getmTitleName()
            mItemData.time = item.getmUniqueTime()
            // Uses the same unique-time lookup as showAllDate, so the backup holds the same
            // entries the summary shows.
            val currentDateList = mItemBeanDt.findByName(item.getmUniqueTime())
            val list = ArrayList<ItemData>()
            for (bean in currentDateList) {
                val itemData = ItemData()
                itemData.title = bean.title
                itemData.isDone = bean.isDone
                // Each entry also stores its parent's unique time, which links an entry to its
                // item inside the exported JSON.
                itemData.mUniqueTime = item.getmUniqueTime()
                list.add(itemData)
            }
            mItemData.setItemTitle(list)
            mSaveItemDataArrayList.add(mItemData)
        }

        val mGson = Gson()
        val jsonString = mGson.toJson(mSaveItemDataArrayList)
        LogUtils.Sming("generateBackup：$jsonString")
        LogUtils.Sming("generateBackup：dir  $dir +  fileName  +$fileName")
        // saveData returns whether the write succeeded, and that result chooses between the
        // success toast (which shows the full path) and the warning toast.
        val saveData = FileUtils.saveData(activity, dir.absolutePath, fileName, jsonString)
        if (saveData) {
            Toasty.success(requireActivity(), getString(R.string.beifengchenggong) + getString(R.string.wenjianchunfangmulu) + dir.absolutePath + "/" + fileName).show()
        } else {
            Toasty.warning(requireActivity(), getString(R.string.chunrushibai)).show()
        }
    }

    /**
     * 判断是否有待办事项列表
     * */
    fun checkPwdData(mToDoItemsArrayList: ArrayList<ToDoItem>): Boolean {
        // Returns false on an empty list; the warning toast is shown only while a context is
        // available, but the result is false either way.
        return if (mToDoItemsArrayList.isEmpty()) {
            this@MeFragment.context?.let { Toasty.warning(it, getString(R.string.meiyoushujukeyidaochu)).show() }
            false
        } else {
            true
        }
    }

    private fun checkPermissions() {
        // Both WRITE_EXTERNAL_STORAGE and READ_EXTERNAL_STORAGE must be held for the flag to be
        // set. If either is missing, the flag is left unchanged and the explanation dialog is
        // shown instead.
        if (EasyPermissions.hasPermissions(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Have permission, do the thing!
            permission_state = true
        } else {
            val baseDialog = BaseDialog(requireActivity())
            baseDialog.setCustomerContent(R.layout.need_rermissions_layout)
            val mTvGo = baseDialog.containerView.findViewById<TextView>(R.id.tv_goto_door)
            val mIvCloseDialog = baseDialog.containerView.findViewById<View>(R.id.mIvCloseDialog)
            val tv_finish_exit = baseDialog.containerView.findViewById<View>(R.id.tv_finish_exit)
            baseDialog.setCanceledOnTouchOutside(false)
            baseDialog.setCancelable(false)
            baseDialog.show()
            // 设置点击事件
            mIvCloseDialog.setOnClickListener {
                baseDialog.dismiss()
            }
            tv_finish_exit.setOnClickListener {
                baseDialog.dismiss()
            }
            mTvGo.setOnClickListener {
                baseDialog.dismiss()
                // Uses request code 1001, which onRequestPermissionsResult matches to update
                // permission_state.
                EasyPermissions.requestPermissions(this, getString(R.string.permissions_msg), 1001, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
            }

        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions receives the result before the code-1001 handling below runs.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
        if (requestCode == 1001) {
            // Only the first result decides the flag, which is WRITE_EXTERNAL_STORAGE given the
            // order requested above. For example, write granted and read denied still sets
            // permission_state to true.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permission_state = true
            } else {
                permission_state = false
                this@MeFragment.activity?.let { ToastNativeLayoutUtils.toast(it, R.string.xuyaoquanxiancaikeyifangweno) }
            }
        }
    }

    /**
     * Confirmation dialog for deleting all data. The close icon is hidden, so only cancel or
     * confirm can close it.
     */
    private fun showFirstDatalog() {
        val baseDialog = BaseDialog(requireActivity())
        baseDialog.setCustomerContent(R.layout.show_tip_layout)
        val mTvGo = baseDialog.containerView.findViewById<TextView>(R.id.tv_goto_door)
        val mIvCloseDialog = baseDialog.containerView.findViewById<View>(R.id.mIvCloseDialog)
        val tv_finish_exit = baseDialog.containerView.findViewById<View>(R.id.tv_finish_exit)
        baseDialog.setCanceledOnTouchOutside(false)
        baseDialog.setCancelable(false)
        mIvCloseDialog.visibility = View.GONE
        baseDialog.show()
        // 设置点击事件
        mIvCloseDialog.setOnClickListener {
            baseDialog.dismiss()
        }
        tv_finish_exit.setOnClickListener {
            baseDialog.dismiss()
        }
        mTvGo.setOnClickListener {
            baseDialog.dismiss()
            // clearData runs before the event is posted, so subscribers to EventDeleteData can
            // reload data that has already been cleared.
            MyApplication.instance.clearData()
            val eventBusActivityScope = EventBusActivityScope.getDefault(requireActivity())
            eventBusActivityScope.post(EventDeleteData())
            this@MeFragment.activity?.let { ToastNativeLayoutUtils.toast(it, R.string.qingchuchenggong) }
        }
    }

    private fun showGotoADActivity() {}
}
