/*
 * Shows the user's list entries, loaded from a local JSON store, in a one- or two-column staggered
 * grid with swipe-to-refresh, drag reordering and floating buttons that open text or handwriting
 * editors. initListener builds the RecyclerView, adapter and touch helper, then loads the entries
 * into mToDoItemsArrayList, which the adapter receives through setNewData. createTip runs from
 * onViewCreated and dereferences that list with !!, so the list must already be loaded when it
 * runs. EventBus subscribers either reload the whole list from storage or patch the shared list in
 * place and notify the adapter. onOptionsMenu switches an edit mode that enables dragging and
 * writes the new order back to storage when the mode ends.
 */
package com.zenviria.workshop.ui.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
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
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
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
import com.zenviria.workshop.ui.fragment.data.EventDeleteDataBean
import com.zenviria.workshop.ui.fragment.data.LocallyStoredDataUtils
import com.zenviria.workshop.ui.fragment.data.NewAddLifeListFragment
import com.zenviria.workshop.ui.fragment.data.StoreRetrieveData
import com.zenviria.workshop.ui.fragment.data.ToDoItem
import com.zenviria.workshop.ui.fragment.handle_write.HandleWriteFragment
import com.zenviria.workshop.ui.fragment.handle_write.HandleWriteShowFragment
import com.zenviria.workshop.ui.fragment.main.HomePageAdapter
import com.zenviria.workshop.ui.fragment.main.MainFragment
import com.zenviria.workshop.ui.fragment.main.NewDefaultVerticalAnimator
import com.zenviria.workshop.ui.view.CustomRecyclerScrollViewListener
import com.zenviria.workshop.ui.view.ItemTouchHelperClass
import com.zenviria.workshop.utils.AlarmUtils
import com.zenviria.workshop.utils.SPUtils
import com.umeng.analytics.MobclickAgent

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.fragment_detail.*

import me.yokeyword.fragmentation.ISupportActivity

import org.greenrobot.eventbus.Subscribe

@Suppress("DEPRECATION")
class HomeFragment : BaseExitEventFragment(), View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
    BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Created in initListener and also handed to ItemTouchHelperClass, so drag gestures reach the
     * same adapter that draws the list.
     */
    private lateinit var mBasicListAdapter: HomePageAdapter
    private var mStoreRetrieveData: StoreRetrieveData? = null
    /**
     * Shared entry list: replaced on every reload from storage, patched in place by the save and
     * delete-bean events, and passed to the adapter through setNewData.
     */
    var mToDoItemsArrayList: ArrayList<ToDoItem>? = null
    private var mCallback: ItemTouchHelperClass? = null
    private var itemTouchHelper: ItemTouchHelper? = null
    private lateinit var mCustomRecyclerScrollViewListener: CustomRecyclerScrollViewListener
    /**
     * One DAO instance is shared by the adapter and createTip, which uses it to look up the
     * sub-items stored under each entry's unique time.
     */
    private val mItemBeanDt = LifeListItemBeanDaoDt()


    override fun getLayoutId(): Int = R.layout.fragment_detail
    override fun getPresenter(): LifecycleObserver? = null
    override fun onLoadMoreRequested() {
    }

    var mPageSize = 12
    var mPageNum = 0

    override fun initListener() {
        setHasOptionsMenu(true)
        mCustomRecyclerScrollViewListener = object : CustomRecyclerScrollViewListener() {
            override fun show() {
                // Scroll listener callback that slides the floating button bar back to its resting
                // position.
                mFloatingActionButtonLayout.animate().translationY(0f).setInterpolator(DecelerateInterpolator(2f)).start()
            }

            override fun hide() {
                val params = mFloatingActionButtonLayout.layoutParams as RelativeLayout.LayoutParams
                val fabMargin = params.bottomMargin
                // Moves the bar down by its height plus its bottom margin, so it ends fully below
                // its resting spot; for example, a height of 56 px and a margin of 16 px gives a
                // translation of 72 px.
                mFloatingActionButtonLayout.animate().translationY((mFloatingActionButtonLayout.height + fabMargin).toFloat()).setInterpolator(AccelerateInterpolator(2f)).start()
            }
        }

        toDoRecyclerView.setEmptyView(toDoEmptyView)
        toDoRecyclerView.setHasFixedSize(true)
        toDoRecyclerView.itemAnimator = DefaultItemAnimator()
        // Chooses the column count from preferences before the adapter and scroll listener are
        // attached.
        refreshLayout()
        toDoRecyclerView.addOnScrollListener(mCustomRecyclerScrollViewListener)

        mBasicListAdapter = HomePageAdapter(activity, mItemBeanDt)
        mCallback = ItemTouchHelperClass(mBasicListAdapter)
        // mCallback was assigned on the line above, so the !! cannot fail here.
        itemTouchHelper = ItemTouchHelper(mCallback!!)
        itemTouchHelper?.attachToRecyclerView(toDoRecyclerView)
        toDoRecyclerView.adapter = mBasicListAdapter

        mFloatingActionButtonText.setOnClickListener(this)
        mFloatingActionButtonHandleWrite.setOnClickListener(this)

        (_mActivity as ISupportActivity).setFragmentAnimator(NewDefaultVerticalAnimator())

        mBasicListAdapter.setOnClickListener(object : HomePageAdapter.OnClickListener {
            override fun onItemClick(bean: LifeListItemBean, mTVMultiSpecification: TextView) {
                showDetailDialog(bean)
            }

            override fun onClick(lifeListItemBean: ToDoItem) {
                // Entries with itemType 1 open the handwriting viewer; every other type opens the
                // text editor with the entry.
                if (lifeListItemBean.itemType == 1) {
                    (parentFragment as MainFragment).start(HandleWriteShowFragment.newInstance(lifeListItemBean))
                } else
                    (parentFragment as MainFragment).start(NewAddLifeListFragment.newInstance(lifeListItemBean))
            }

        })
        mSwipeRefreshLayout.setOnRefreshListener(this)
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189))
        // All entries come from items.json through StoreRetrieveData; the same instance is reused
        // by every later reload and by the reorder save.
        mStoreRetrieveData = StoreRetrieveData(context, "items.json")
        mToDoItemsArrayList = LocallyStoredDataUtils.getLocallyStoredData(mStoreRetrieveData)
        mBasicListAdapter.setNewData(mToDoItemsArrayList)
        val fabTextView = fabtoolbar_fab
        val fabToolBar = fabtoolbar
        val hideToolBarTextView = hideToolbarButton
        fabTextView?.setOnClickListener { fabToolBar?.show() }
        hideToolBarTextView?.setOnClickListener { fabToolBar?.hide() }
    }

    private fun refreshLayout() {
        // A stored value of "1" gives a single column; the default "2", or any other value, gives
        // two columns.
        val islieBiaoChecked = SPUtils.getString(SPUtils.sp_file_name, SPUtils.is_liebiao_mode, "2").equals("1")
        if (islieBiaoChecked)
            toDoRecyclerView.layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        else
            toDoRecyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
    }


    /**
     * Clears the group, then inflates one closable chip per string in the array;
     * getChipGroupItem(true) picks the choice layout, and tapping a chip's close icon removes only
     * that chip.
     */
    private fun initChipGroup(chipGroup: ChipGroup) {
        chipGroup.removeAllViews()
        for (mTmp in resources.getStringArray(R.array.cat_chip_group_text_array)) {
            val view = layoutInflater.inflate(
                getChipGroupItem(true),
                chipGroup, false
            ) as Chip
            view.text = mTmp
            view.isCloseIconVisible = true
            view.setOnCloseIconClickListener {
                chipGroup.removeView(view)
            }
            chipGroup.addView(view)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        createTip()
    }

    private fun createTip() {
        // For each entry, finds its stored sub-items and schedules a notification for each one
        // that has a reminder, is not done and has a date; an empty list schedules nothing.
        for (i in mToDoItemsArrayList!!.indices) {
            val mList = mItemBeanDt.findByName(mToDoItemsArrayList!![i].getmUniqueTime())
            // Despite the variable's name, this holds the entry's title name, which becomes the
            // notification's detail extra.
            val mUniqueTime = mToDoItemsArrayList!![i].getmTitleName()
            for (itemBean in mList) {
                if (itemBean.mHasReminder && !itemBean.isDone && itemBean.mToDoDate != null) {
                    // A reminder whose time has already passed gets its date set to null on the
                    // in-memory bean; nothing here saves that change.
                    if (itemBean.mToDoDate.before(Date())) {
                        itemBean.mToDoDate = null
                    } else {
                        setAlarms(itemBean, mUniqueTime)
                        LogUtils.Sming("createTip ${itemBean.mToDoDate.time}  ${itemBean.title}")
                    }
                }
            }
        }
    }

    private fun setAlarms(item: LifeListItemBean, mUniqueTime: String) {
        val intent = Intent(context, ShiMingNotificationService::class.java)
        intent.putExtra("com.zenviria.workshop.detail", mUniqueTime)
        intent.putExtra("com.zenviria.workshop.title", item.title)
        // The request code is the hash of the item's uniqueTime, so the same item always maps to
        // the same code.
        AlarmUtils.createAlarm1(activity, intent, item.uniqueTime.hashCode(), item.mToDoDate.time)
    }

    /**
     * Builds a cancelable dialog that shows the item's title; the close icon, the confirm card and
     * any touch outside the dialog all dismiss it.
     */
    private fun showDetailDialog(lifeListItemBean: LifeListItemBean) {
        val mDialog = BaseDialog(context)
            .setCustomerContent(R.layout.show_detail_layout)
        mDialog.setCanceledOnTouchOutside(true)
        mDialog.setCancelable(true)
        val mTV_num: TextView = mDialog.findViewById(R.id.show_detail_layout_et_show_msg)
        val mIv = mDialog.findViewById<ImageView>(R.id.mIvCloseDialog)
        val mCardView = mDialog.findViewById<CardView>(R.id.mSureCardView)
        mTV_num.text = lifeListItemBean.title
        mIv.setOnClickListener { mDialog.dismiss() }
        mCardView.setOnClickListener { mDialog.dismiss() }
        mDialog.show()
    }

    override fun onRefresh() {
        refreshData()
    }

    /**
     * Reloads from storage right away but applies the list to the adapter only after 200 ms. Then
     * it shows a toast and stops the refresh spinner.
     */
    private fun refreshData() {
        mToDoItemsArrayList = LocallyStoredDataUtils.getLocallyStoredData(mStoreRetrieveData)
        toDoRecyclerView.postDelayed({
            mBasicListAdapter.setNewData(mToDoItemsArrayList)
            activity?.let {
                ToastNativeLayoutUtils.toast(it, R.string.shanchuchenggong)
            }
            this.mSwipeRefreshLayout.isRefreshing = false
        }, 200)

    }


    override fun lazyLoad() {
        LogUtils.Sming(" lazyLoad ")
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.mFloatingActionButtonHandleWrite -> {
                // Each colour channel is drawn from 0 to 159 with full alpha. The new item also
                // gets the current time, to the millisecond, as its string.
                val r = java.util.Random()
                val red = r.nextInt(160)
                val blue = r.nextInt(160)
                val green = r.nextInt(160)
                val mToDoItem = ToDoItem(
                    Color.argb(255, red, blue, green),
                    "", SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(Date())
                )
                (parentFragment as MainFragment).start(HandleWriteFragment.newInstance(mToDoItem))
                MobclickAgent.onEvent(activity, "HandleWriteFragment", "start")
            }
            R.id.mFloatingActionButtonText -> {
                val r = java.util.Random()
                val red = r.nextInt(160)
                val blue = r.nextInt(160)
                val green = r.nextInt(160)
                val mToDoItem = ToDoItem(
                    Color.argb(255, red, blue, green),
                    "", SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(Date())
                )
                (parentFragment as MainFragment).start(NewAddLifeListFragment.newInstance(mToDoItem))
                MobclickAgent.onEvent(activity, "AddLifeListFragment", "start")
            }
        }
    }

    @Subscribe
    fun onEvent(event: EventRefreshData) {
        LogUtils.Sming(" EventRefreshData  ")
        refreshLayout()
        mToDoItemsArrayList = LocallyStoredDataUtils.getLocallyStoredData(mStoreRetrieveData)
        toDoRecyclerView.postDelayed({
            mBasicListAdapter.setNewData(mToDoItemsArrayList)
            mSwipeRefreshLayout.isRefreshing = false
        }, 50)
    }

    @Subscribe
    fun onEvent(event: EventSaveData) {
        var isFirst = true
        for (i in 0..(mToDoItemsArrayList!!.size - 1)) {
            if (event.mToDoItem?.getmTodoIdentifier()!! == mToDoItemsArrayList!![i].getmTodoIdentifier()) {
                if (mToDoItemsArrayList != null) {
                    mToDoItemsArrayList!![i] = event.mToDoItem!!
                }
                mBasicListAdapter.notifyDataSetChanged()
                LogUtils.Sming("  EventSaveData************* 111  ")
                isFirst = false
                break
            }
        }

        if (isFirst) {
            LogUtils.Sming("  EventSaveData************* 22222   ")
            LogUtils.Sming(" EventRefreshData  ")
            refreshLayout()
            mToDoItemsArrayList = LocallyStoredDataUtils.getLocallyStoredData(mStoreRetrieveData)
            toDoRecyclerView.postDelayed({
                mBasicListAdapter.setNewData(mToDoItemsArrayList)
                mSwipeRefreshLayout.isRefreshing = false
            }, 50)
        }
        // Runs in both branches, so the view jumps to the top after every save.
        toDoRecyclerView.layoutManager?.scrollToPosition(0)
    }

    @Subscribe
    fun onEvent(event: EventNoData) {
        refreshData()
        toDoRecyclerView.layoutManager?.scrollToPosition(0)
        toDoRecyclerView.showEmptyView()
        mFloatingActionButtonLayout.animate().translationY(0f).setInterpolator(DecelerateInterpolator(2f)).start()
    }

    @Subscribe
    fun onEvent(event: EventDeleteData) {
        println(" 我开始 删除数据了哦   ")
        LogUtils.Sming("EventDeleteData  ")
        mBasicListAdapter.data.clear()
        mBasicListAdapter.notifyDataSetChanged()
    }

    @Subscribe
    fun onEvent(event: EventHideData) {
        println(" 我开始 刷新数据了哦  ")
        mBasicListAdapter.notifyDataSetChanged()
    }

    @Subscribe
    fun onEvent(event: EventShowData) {
        LogUtils.Sming(" 我开始 刷新数据了哦 ")
        refreshData()
        mBasicListAdapter.notifyDataSetChanged()
    }

    @Subscribe
    fun onEvent(event: EventDeleteDataBean) {
        try {
            if (mToDoItemsArrayList!!.remove(event.mToDoItem)) {
                mBasicListAdapter.notifyDataSetChanged()
            }
        } catch (e: Exception) {
        }

    }

    /**
     * true enables long-press dragging, hides the floating buttons and disables swipe-to-refresh.
     * false disables dragging, saves the list order if the adapter reports a move, then restores
     * the buttons and swipe-to-refresh. The findViewById checks skip the view changes when those
     * views are not present.
     */
    fun onOptionsMenu(isEdit: Boolean) {
        if (isEdit) {
            mCallback?.setIsLongPressDragEnabled(true)
            if (view?.findViewById<View>(R.id.mFloatingActionButtonLayout) != null) {
                if (view?.findViewById<View>(R.id.mSwipeRefreshLayout) != null) {
                    val params = mFloatingActionButtonLayout.layoutParams as RelativeLayout.LayoutParams
                    val fabMargin = params.bottomMargin
                    mFloatingActionButtonLayout.animate().translationY((mFloatingActionButtonLayout.height + fabMargin).toFloat()).setInterpolator(AccelerateInterpolator(2f)).start()
                    mSwipeRefreshLayout.isEnabled = false
                }
            }
        }
        else {
            mCallback?.setIsLongPressDragEnabled(false)
            if (mBasicListAdapter.getItemMoved()) {
                if (mStoreRetrieveData != null && mToDoItemsArrayList != null) {
                    // Only written when both the store and the list exist, so leaving edit mode
                    // before loading saves nothing.
                    mStoreRetrieveData!!.saveToNewOrderFile(mToDoItemsArrayList!!)
                }
            }
            if (view?.findViewById<View>(R.id.mFloatingActionButtonLayout) != null) {
                if (view?.findViewById<View>(R.id.mSwipeRefreshLayout) != null) {
                    mFloatingActionButtonLayout.animate().translationY(0f).setInterpolator(DecelerateInterpolator(2f)).start()
                    mSwipeRefreshLayout.isEnabled = true
                }
            }
        }
    }

    /**
     * true selects the choice chip layout and false the filter layout; initChipGroup passes true.
     */
    private fun getChipGroupItem(showFilter: Boolean): Int {
        return if (showFilter)
            R.layout.cat_chip_group_item_choice
        else
            R.layout.cat_chip_group_item_filter
    }

    override fun onBackPressedSupport(): Boolean {
        // When MainFragment.showDrawLayout is false, the parent MainFragment handles back, if it
        // is the parent, and the press is consumed either way. Otherwise the default handling
        // runs.
        return if (!MainFragment.showDrawLayout) {
            if (parentFragment is MainFragment)
                (parentFragment as MainFragment).onBackPressedSupport()
            true
        } else {
            super.onBackPressedSupport()
        }
    }

    override fun getMultipleStatusView(): MultipleStatusView? = null


    companion object {
        /**
         * Returns a fragment with an empty argument bundle; nothing in this class reads the
         * arguments.
         */
        fun newInstance(): HomeFragment {

            val args = Bundle()

            val fragment = HomeFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
