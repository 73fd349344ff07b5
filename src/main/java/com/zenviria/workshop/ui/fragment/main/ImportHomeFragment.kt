/*
 * Shows locally stored to-do items in a RecyclerView, with swipe-to-refresh, two floating buttons
 * that open editors, and EventBus handlers that keep the list in step with changes made elsewhere.
 * Data flows from StoreRetrieveData through LocallyStoredDataUtils.getImportLocallyStoredData into
 * mToDoItemsArrayList, and then into HomePageAdapter through setNewData or in-place edits followed
 * by notifyDataSetChanged. initListener must run before any refresh or event, because it creates
 * the adapter and the store. newLazyLoad also schedules alarms for each item's reminder entries,
 * which it finds through the LifeListItemBean DAO.
 */
package com.zenviria.workshop.ui.fragment.main

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.lifecycle.LifecycleObserver
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.zenviria.base.BaseDialog
import com.zenviria.base.LogUtils
import com.zenviria.base.utils.ToastNativeLayoutUtils
import com.zenviria.base.weight.MultipleStatusView
import com.zenviria.workshop.R
import com.zenviria.workshop.baseevent.BaseExitEventFragment
import com.zenviria.workshop.dao.LifeListItemBean
import com.zenviria.workshop.dao.LifeListItemBeanDaoDt
import com.zenviria.workshop.eventbusactivityscope.EventDeleteData
import com.zenviria.workshop.eventbusactivityscope.EventHideData
import com.zenviria.workshop.eventbusactivityscope.EventNoData
import com.zenviria.workshop.eventbusactivityscope.EventRefreshData
import com.zenviria.workshop.eventbusactivityscope.EventSaveData
import com.zenviria.workshop.eventbusactivityscope.EventShowData
import com.zenviria.workshop.ui.fragment.ShiMingNotificationService
import com.zenviria.workshop.ui.fragment.data.EventDeleteDataBean
import com.zenviria.workshop.ui.fragment.data.LocallyStoredDataUtils
import com.zenviria.workshop.ui.fragment.data.NewAddLifeListFragment
import com.zenviria.workshop.ui.fragment.data.StoreRetrieveData
import com.zenviria.workshop.ui.fragment.data.ToDoItem
import com.zenviria.workshop.ui.fragment.handle_write.HandleWriteFragment
import com.zenviria.workshop.ui.fragment.handle_write.HandleWriteShowFragment
import com.zenviria.workshop.ui.view.CustomRecyclerScrollViewListener
import com.zenviria.workshop.ui.view.ItemTouchHelperClass
import com.zenviria.workshop.utils.AlarmUtils
import com.zenviria.workshop.utils.RecyclerViewEmptySupport
import com.zenviria.workshop.utils.SPUtils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Random

import kotlinx.android.synthetic.main.fragment_detail.*

import org.greenrobot.eventbus.Subscribe

class ImportHomeFragment : BaseExitEventFragment(), View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Shared list of loaded items; it stays null until the first load, and several event handlers
     * dereference it with !!.
     */
    var mToDoItemsArrayList: ArrayList<ToDoItem>? = null
    var mPageNum = 0
    var mPageSize = 12
    /**
     * Assigned in initListener; touching it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mBasicListAdapter: HomePageAdapter
    private var mCallback: ItemTouchHelperClass? = null
    private var itemTouchHelper: ItemTouchHelper? = null
    /**
     * The same DAO instance is handed to the adapter and used by createTip to look up reminder
     * entries by unique time.
     */
    private val mItemBeanDt = LifeListItemBeanDaoDt()

    /**
     * Stays null until the end of initListener; every loader call passes it in.
     */
    private var mStoreRetrieveData: StoreRetrieveData? = null

    /**
     * While MainFragment.showDrawLayout is false, the press is forwarded to the parent
     * MainFragment and always reported as consumed, whatever the parent does with it. Otherwise
     * the default handling applies.
     */
    override fun onBackPressedSupport(): Boolean {
        if (!MainFragment.showDrawLayout) {
            if (parentFragment is MainFragment) {
                val fatherFragment = parentFragment as MainFragment
                fatherFragment.onBackPressedSupport()
            }
            return true
        } else {
            return super.onBackPressedSupport()
        }
    }

    companion object {
        fun newInstance(): ImportHomeFragment {
            val args = Bundle()
            val fragment = ImportHomeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_detail
    }

    /**
     * Returning null here and in getPresenter gives the base fragment no status view and no
     * lifecycle presenter to manage.
     */
    override fun getMultipleStatusView(): MultipleStatusView? {
        return null
    }

    override fun getPresenter(): LifecycleObserver? {
        return null
    }


    private var mCustomRecyclerScrollViewListener: CustomRecyclerScrollViewListener? = null

    /**
     * Order matters here: the scroll listener and layout manager are set up before the adapter is
     * attached, and the store is created last.
     */
    override fun initListener() {
        setHasOptionsMenu(true)

// 悬测按钮显示和隐藏
        mCustomRecyclerScrollViewListener = object : CustomRecyclerScrollViewListener() {
            // Returns the button layout to its resting position.
            override fun show() {
                mFloatingActionButtonLayout.animate()
                    .translationY(0f)
                    .setInterpolator(DecelerateInterpolator(2f))
                    .start()
            }

            // Slides the button layout down by its height plus its bottom margin, so it clears the
            // screen edge. For example, a height of 56 px and a margin of 16 px give a 72 px
            // shift. The cast requires the layout's parent to be a RelativeLayout.
            override fun hide() {
                val marginLayoutParams = mFloatingActionButtonLayout.layoutParams as RelativeLayout.LayoutParams
                val fabButtonLayout2MarginBottom = marginLayoutParams.bottomMargin
                mFloatingActionButtonLayout.animate().translationY((mFloatingActionButtonLayout.height + fabButtonLayout2MarginBottom).toFloat())
                    .setInterpolator(AccelerateInterpolator(2f))
                    .start()
            }
        }

        // RecyclerViewEmptySupport switches to this view when the adapter has no items.
        toDoRecyclerView.setEmptyView(view?.findViewById<View>(R.id.toDoEmptyView))
        toDoRecyclerView.setHasFixedSize(true)
        toDoRecyclerView.setItemAnimator(DefaultItemAnimator())

        refreshLayout()

        toDoRecyclerView.addOnScrollListener(mCustomRecyclerScrollViewListener!!)

        mFloatingActionButtonHandleWrite.setOnClickListener(this)
        mBasicListAdapter = HomePageAdapter(activity, mItemBeanDt)

        mBasicListAdapter.setOnClickListener(object : HomePageAdapter.OnClickListener {
            override fun onItemClick(lifeListItemBean: LifeListItemBean, textView: TextView) {
                showDetailDialog(lifeListItemBean)
            }

            // itemType 1 opens the read-only handwriting view; any other type opens the text
            // editor. Both branches require the parent to be a MainFragment.
            override fun onClick(mToDoItem: ToDoItem) {
                if (mToDoItem.itemType == 1) {
                    (parentFragment as MainFragment).start(HandleWriteShowFragment.newInstance(mToDoItem))
                } else {
                    (parentFragment as MainFragment).start(NewAddLifeListFragment.newInstance(mToDoItem))
                }
            }
        })
        // Swipe and drag gestures go through ItemTouchHelperClass, which wraps the adapter.
        mCallback = ItemTouchHelperClass(mBasicListAdapter)
        itemTouchHelper = ItemTouchHelper(mCallback!!)
        itemTouchHelper?.attachToRecyclerView(toDoRecyclerView)

        toDoRecyclerView.setAdapter(mBasicListAdapter)

        // 悬浮按钮
        mFloatingActionButtonText.setOnClickListener(this)

        _mActivity.setFragmentAnimator(NewDefaultVerticalAnimator())
        mSwipeRefreshLayout.setOnRefreshListener(this)
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189))

        mStoreRetrieveData = StoreRetrieveData(context, "items.json")
    }

    /**
     * The stored mode defaults to "2". The value "1" gives one column and anything else gives two;
     * the second constructor argument 1 is StaggeredGridLayoutManager.VERTICAL.
     */
    private fun refreshLayout() {
        val is2Mode = SPUtils.getString(SPUtils.sp_file_name, SPUtils.is_liebiao_mode, "2") == "1"
        if (is2Mode) {
            toDoRecyclerView.setLayoutManager(StaggeredGridLayoutManager(1, 1))
        } else {
            toDoRecyclerView.setLayoutManager(StaggeredGridLayoutManager(2, 1))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * For each loaded item, looks up its LifeListItemBeans by the item's unique time. It considers
     * only beans that have a reminder, are not done and have a date. A past date is cleared on the
     * in-memory bean only, since nothing is saved here; a future date gets an alarm. This requires
     * mToDoItemsArrayList to be loaded first.
     */
    private fun createTip() {
        var mIndex = 0
        val mLifeListItemBeanDt = mItemBeanDt
        while (mIndex < mToDoItemsArrayList!!.size) {
            val mToDoItem: ToDoItem = mToDoItemsArrayList!![mIndex++]
            val mUniqueTime = mToDoItem.getmUniqueTime()
            val mFindByName =
                mLifeListItemBeanDt.findByName(mUniqueTime)
            val mTitleName = mToDoItem.getmTitleName()
            var mIndex1 = 0
            while (mIndex1 < mFindByName.size) {
                val mLifeListItemBean = mFindByName[mIndex1++]
                if (mLifeListItemBean.mHasReminder && !mLifeListItemBean.isDone && mLifeListItemBean.mToDoDate != null) {
                    val mToDoDate = mLifeListItemBean.mToDoDate
                    // A date one hour in the past is nulled; one set for tomorrow is scheduled.
                    if (mToDoDate.before(Date())) {
                        mLifeListItemBean.mToDoDate = null
                    } else {
                        setAlarms(mLifeListItemBean, mTitleName)
                        LogUtils.Sming("createTip " + mLifeListItemBean.mToDoDate.time + "  " + mLifeListItemBean.title)
                    }
                }
            }
        }
    }

    /**
     * The parent item's title goes in as the detail extra and the bean's own title as the title
     * extra. The request code is the hash of the bean's uniqueTime, so the same bean always yields
     * the same code. The trigger time is mToDoDate in epoch milliseconds.
     */
    private fun setAlarms(mLifeListItemBean: LifeListItemBean, mTitleName: String){
        val alarm = Intent(
            context,
            ShiMingNotificationService::class.java
        )
        alarm.putExtra("com.zenviria.workshop.detail", mTitleName)
        alarm.putExtra("com.zenviria.workshop.title", mLifeListItemBean.title)
        AlarmUtils.createAlarm1(
            activity,
            alarm,
            mLifeListItemBean.uniqueTime.hashCode(),
            mLifeListItemBean.mToDoDate.time
        )

    }

    /**
     * Read-only dialog showing the bean's title; the close icon and the confirm card both just
     * dismiss it.
     */
    private fun showDetailDialog(
        lifeListItemBean: LifeListItemBean
    ) {
        val baseDialog =
            BaseDialog(context).setCustomerContent(R.layout.show_detail_layout)
        baseDialog.setCanceledOnTouchOutside(true)
        baseDialog.setCancelable(true)
        val mEtShowMsg: TextView = baseDialog.findViewById(R.id.show_detail_layout_et_show_msg)
        val mIvCloseDialog: ImageView = baseDialog.findViewById(R.id.mIvCloseDialog)
        val mBtnConfirm: CardView = baseDialog.findViewById(2131296996)
        mEtShowMsg.text = lifeListItemBean.title
        mIvCloseDialog.setOnClickListener { baseDialog.dismiss() }

        mBtnConfirm.setOnClickListener {
            baseDialog.dismiss()
        }
        baseDialog.show()
    }

    /**
     * Empty input shows a toast and keeps the dialog open. Otherwise the new text updates the
     * visible TextView and the bean, is saved through LifeListItemBeanDaoDt.update, and the field
     * is cleared before the dialog closes.
     */
    private fun showEditDialog(
        toDoItem: LifeListItemBean,
        textView: TextView
    ) {
        val baseDialog = BaseDialog(context).setCustomerContent(R.layout.edtext_layout)
        baseDialog.setCanceledOnTouchOutside(true)
        baseDialog.setCancelable(true)
        val etDialog: EditText = baseDialog.findViewById(R.id.et_show_msg)
        val mIvCloseDialog: ImageView = baseDialog.findViewById(R.id.mIvCloseDialog)
        val mBtnConfirm: CardView = baseDialog.findViewById(2131296996)
        etDialog.requestFocus()

        mIvCloseDialog.setOnClickListener { baseDialog.dismiss() }
        mBtnConfirm.setOnClickListener {
            val trim = etDialog.text.toString()
            if (TextUtils.isEmpty(trim)) {
                ToastNativeLayoutUtils.toast(activity!!, R.string.meiyoushururenheneirong)
            } else {
                textView.text = trim
                toDoItem.title = trim
                LifeListItemBeanDaoDt.update(toDoItem)
                etDialog.text.clear()
                etDialog.clearFocus()
                baseDialog.dismiss()
            }
        }
        baseDialog.show()
    }

    /**
     * Only logs; real loading comes from newLazyLoad, a pull-to-refresh or the events below.
     */
    override fun lazyLoad() {
        LogUtils.Sming(" lazyLoad  ****    ")
    }

    override fun onRefresh() {
        refreshData()
    }

    /**
     * Loads synchronously, then after 200 ms swaps the adapter data, shows a toast and stops the
     * spinner. Clearing isRefreshing is what ends a pull started through onRefresh.
     */
    private fun refreshData() {
        LogUtils.Sming(" getHomeLocallyStoredData refreshData   ")
        mToDoItemsArrayList =
            LocallyStoredDataUtils.getImportLocallyStoredData(mStoreRetrieveData)
        LogUtils.Sming(" getHomeLocallyStoredData refreshData   11111111  ")

        toDoRecyclerView.postDelayed(Runnable {
            mBasicListAdapter.setNewData(mToDoItemsArrayList)
            activity?.let { ToastNativeLayoutUtils.toast(it, R.string.shanchuchenggong) }
            mSwipeRefreshLayout.isRefreshing = false
        }, 200)
    }

    /**
     * Paging is not handled, so load-more requests do nothing.
     */
    override fun onLoadMoreRequested() {
    }

    override fun onClick(v: View?) {
        val id = v?.id
        when (id) {
            R.id.mFloatingActionButtonText -> {
                val mBasicListItem = ToDoItem(
                    Color.argb(255, Random().nextInt(160), Random().nextInt(160), Random().nextInt(160)), "",
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(Date())
                )
                (parentFragment as MainFragment).start(NewAddLifeListFragment.newInstance(mBasicListItem))
            }
            R.id.mFloatingActionButtonHandleWrite -> {
                val mBasicListItem = ToDoItem(
                    Color.argb(255, Random().nextInt(160), Random().nextInt(160), Random().nextInt(160)), "",
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(Date())
                )
                (parentFragment as MainFragment).start(HandleWriteFragment.newInstance(mBasicListItem))

            }
        }
    }


    /**
     * Re-applies the column mode first, so a changed preference takes effect, then reloads. It
     * uses a shorter 50 ms delay than refreshData and shows no toast.
     */
    @Subscribe
    fun onEvent(refreshEvent: EventRefreshData) {
        LogUtils.Sming(" EventRefreshData  ")
        refreshLayout()
        mToDoItemsArrayList =
            LocallyStoredDataUtils.getImportLocallyStoredData(mStoreRetrieveData)
        toDoRecyclerView.postDelayed(Runnable {
            mBasicListAdapter.setNewData(mToDoItemsArrayList)
            mSwipeRefreshLayout.isRefreshing = false
        }, 50)
    }

    /**
     * Returns early when the item is present but not important, so only important items reach the
     * list logic.
     */
    @Subscribe
    fun onEvent(refreshEvent: EventSaveData) {
        LogUtils.Sming(" 我开始 刷新数据了哦 EventSaveData ")

        if (refreshEvent.mToDoItem != null && !refreshEvent.mToDoItem!!.isImportant) {
            return
        }
        LogUtils.Sming(" 我开始 刷新数据了哦 EventSaveData 1111 ")
        var isUpDate = false
        //插入到前面去

        for (mIndex in mToDoItemsArrayList!!.indices) {
            if (refreshEvent.mToDoItem?.getmTodoIdentifier()!! == mToDoItemsArrayList!![mIndex].getmTodoIdentifier()) {
                mToDoItemsArrayList?.set(
                    mIndex,
                    refreshEvent.mToDoItem!!
                )
                mBasicListAdapter.notifyDataSetChanged()
                isUpDate = true
                break
            }
        }
        if (!isUpDate) {
            // New items go to index 0, and the scroll below brings them into view.
            mToDoItemsArrayList!!.add(0, refreshEvent.mToDoItem!!)
            mBasicListAdapter.notifyDataSetChanged()
        }

        toDoRecyclerView.layoutManager?.scrollToPosition(0)
    }

    /**
     * After reloading, it forces the empty view and slides the floating buttons back, as show()
     * does. With no list to scroll, a hidden button layout would otherwise have no way to return.
     */
    @Subscribe
    fun onEvent(refreshEvent: EventNoData) {
        LogUtils.Sming(" 我开始 刷新数据了哦 EventNoData ")
        refreshData()
        LogUtils.Sming(" 我开始 刷新数据了哦 EventNoData  2222  ")

        toDoRecyclerView.layoutManager?.scrollToPosition(0)
        toDoRecyclerView.showEmptyView()
        mFloatingActionButtonLayout.animate()
            .translationY(0f)
            .setInterpolator(DecelerateInterpolator(2f))
            .start()
    }

    /**
     * Empties only the adapter's data; mToDoItemsArrayList and the stored file are left as they
     * are.
     */
    @Subscribe
    fun onEvent(refreshEvent: EventDeleteData) {
        LogUtils.Sming("EventDeleteData  ")
        mBasicListAdapter.data.clear()
        mBasicListAdapter.notifyDataSetChanged()
    }

    /**
     * Only redraws the current rows; no data is reloaded.
     */
    @Subscribe
    fun onEvent(refreshEvent: EventHideData) {
        LogUtils.Sming(" 我开始 刷新数据了哦  ")
        mBasicListAdapter.notifyDataSetChanged()
    }

    /**
     * notifyDataSetChanged runs immediately, while refreshData's setNewData follows 200 ms later.
     */
    @Subscribe
    fun onEvent(showEvent: EventShowData) {
        LogUtils.Sming(" 我开始 刷新数据了哦 ")

        refreshData()
        mBasicListAdapter.notifyDataSetChanged()

    }

    /**
     * Removal matches by equals. The adapter is notified and the item deleted from the file only
     * when something was actually removed. Any exception, including one from a list that was never
     * loaded, ends the handler with no change.
     */
    @Subscribe
    fun onEvent(event: EventDeleteDataBean) {
        LogUtils.Sming(" 我开始 刷新数据了哦 EventDeleteDataBean ")
        try {
            if (mToDoItemsArrayList?.remove(event.mToDoItem)!!) {
                mBasicListAdapter.notifyDataSetChanged()
                mStoreRetrieveData!!.deleteToNewFile(event.mToDoItem)
            }
        } catch (e: Exception) {

        }
    }

    // 重新加载本地数据并重新设置提醒
    fun newLazyLoad() {
        // Unlike refreshData, it hands the data over at once with no delay. createTip runs
        // afterwards, so alarms are based on the freshly loaded list.
        LogUtils.Sming(" 我开始 刷新数据了哦 newLazyLoad ")
        mToDoItemsArrayList =
            LocallyStoredDataUtils.getImportLocallyStoredData(mStoreRetrieveData)
        LogUtils.Sming("   执行了   ")
        mBasicListAdapter.setNewData(mToDoItemsArrayList)
        createTip()
    }

}
