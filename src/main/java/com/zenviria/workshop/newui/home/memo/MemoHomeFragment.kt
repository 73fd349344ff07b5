/*
 * Shows the stored memo list in a staggered grid, opens a viewer or editor when an item is tapped,
 * and starts new items from the floating buttons. The boolean flag switches between normal mode
 * and drag-to-reorder mode: a menu action changes flag and invalidates the menu,
 * onPrepareOptionsMenu reads it to set the toolbar and showDrawLayout, and then calls
 * onOptionsMenu to turn dragging, the buttons and pull-to-refresh on or off. Leaving reorder mode
 * saves the order if the adapter reports a move. EventBus handlers reload or patch the list when
 * other screens save, delete, hide or show items.
 */
package com.zenviria.workshop.newui.home.memo

import android.animation.TimeInterpolator
import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.lifecycle.LifecycleObserver
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.floatingactionbutton.FloatingActionButton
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
import com.zenviria.workshop.newui.home.uitls.MemoLocallyStoredDataUtils
import com.zenviria.workshop.ui.fragment.data.EventDeleteDataBean
import com.zenviria.workshop.ui.fragment.data.NewAddLifeListFragment
import com.zenviria.workshop.ui.fragment.data.ToDoItem
import com.zenviria.workshop.ui.fragment.handle_write.HandleWriteFragment
import com.zenviria.workshop.ui.fragment.handle_write.HandleWriteShowFragment
import com.zenviria.workshop.ui.fragment.main.HomePageAdapter
import com.zenviria.workshop.ui.fragment.main.NewDefaultVerticalAnimator
import com.zenviria.workshop.ui.fragment.settings.SettingFragment
import com.zenviria.workshop.ui.view.CustomRecyclerScrollViewListener
import com.zenviria.workshop.ui.view.ItemTouchHelperClass
import com.zenviria.workshop.utils.DialogUtils
import com.zenviria.workshop.utils.RecyclerViewEmptySupport
import com.zenviria.workshop.utils.SPUtils
import com.umeng.analytics.MobclickAgent

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Random

import me.yokeyword.fragmentation.ISupportActivity

import org.greenrobot.eventbus.Subscribe

class MemoHomeFragment : BaseExitEventFragment(), View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener,
    BaseQuickAdapter.RequestLoadMoreListener {
    private lateinit var mFloatingActionButtonLayout: LinearLayout
    private lateinit var toDoRecyclerView: RecyclerViewEmptySupport
    /**
     * Holds the list last read from MemoLocallyStoredDataUtils.textData. It is null until init
     * runs, and several event handlers use !! on it, so they rely on init having run first.
     */
    var mToDoItemsArrayList: ArrayList<ToDoItem>? = null
    private lateinit var mBasicListAdapter: HomePageAdapter
    private var mCustomRecyclerScrollViewListener: CustomRecyclerScrollViewListener? = null
    private lateinit var mFloatingActionButtonText: FloatingActionButton
    private lateinit var mFloatingActionButtonHandleWrite: FloatingActionButton
    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    private var itemTouchHelper: ItemTouchHelper? = null
    private var mCallback: ItemTouchHelperClass? = null
    /**
     * True while drag-to-reorder mode is on. onOptionsItemSelected, the navigation click, back
     * handling and the text button click write it, and the menu-preparation pass turns it into
     * toolbar state.
     */
    private var flag = false
    private lateinit var mToolBarFragment: androidx.appcompat.widget.Toolbar
    var showDrawLayout = false   //非拖拽排序模式时为 true，返回即关闭页面

    override fun getPresenter(): LifecycleObserver? {
        return null
    }

    override fun getMultipleStatusView(): MultipleStatusView? {
        return null
    }
    override fun initListener() {
    }
    override fun getLayoutId(): Int {
        return R.layout.memo_fragment_detail
    }

    /**
     * All lateinit views must be bound before init, because init reads every one of them straight
     * away.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mFloatingActionButtonLayout = view.findViewById(R.id.mFloatingActionButtonLayout)
        toDoRecyclerView = view.findViewById(R.id.toDoRecyclerView)
        mFloatingActionButtonText = view.findViewById(R.id.mFloatingActionButtonText)
        mFloatingActionButtonHandleWrite =
            view.findViewById(R.id.mFloatingActionButtonHandleWrite)
        mSwipeRefreshLayout = view.findViewById(R.id.mSwipeRefreshLayout)
        mToolBarFragment = view.findViewById(R.id.mToolBarFragment)
        init()
    }

    /**
     * Given to HomePageAdapter in init; it is built with the fragment, so it already exists by the
     * time onViewCreated runs.
     */
    private val mItemBeanDt = LifeListItemBeanDaoDt()


    override fun onLoadMoreRequested() {

    }

    /**
     * Called once from onViewCreated. It wires the scroll-driven button hiding, the layout
     * manager, item dragging, the adapter, click routing and pull-to-refresh, then loads the
     * stored list and sets up the toolbar.
     */
    fun init() {
        setHasOptionsMenu(true)
        mCustomRecyclerScrollViewListener = object : CustomRecyclerScrollViewListener() {

            override fun show() {
                mFloatingActionButtonLayout.animate().translationY(0f).setInterpolator(
                    DecelerateInterpolator(2f) as TimeInterpolator
                ).start()
            }

            // Slides the button column down by its own height plus its bottom margin so it moves
            // fully out of view. For example, a height of 200 px and a margin of 32 px give
            // translationY 232. The cast assumes the parent is a RelativeLayout; any other parent
            // type throws ClassCastException.
            override fun hide() {
                val lp = mFloatingActionButtonLayout.layoutParams as RelativeLayout.LayoutParams
                val fabBottomMargin = lp.bottomMargin
                mFloatingActionButtonLayout.animate().translationY((mFloatingActionButtonLayout.height + fabBottomMargin).toFloat()).setInterpolator(
                    AccelerateInterpolator(2f) as TimeInterpolator
                ).start()
            }
        }

        // view is the fragment root here, because init runs from inside onViewCreated.
        toDoRecyclerView.setEmptyView(view?.findViewById(R.id.toDoEmptyView))
        toDoRecyclerView.setHasFixedSize(true)
        toDoRecyclerView.itemAnimator = DefaultItemAnimator()
        // The layout manager is set from the saved list-mode preference before the adapter is
        // attached.
        refreshLayout()
        toDoRecyclerView.addOnScrollListener(mCustomRecyclerScrollViewListener!!)

        mBasicListAdapter = HomePageAdapter(activity, mItemBeanDt)
        // Long-press dragging through this callback is switched on and off later by onOptionsMenu,
        // depending on reorder mode.
        mCallback = ItemTouchHelperClass(mBasicListAdapter)
        //用Callback构造ItemtouchHelper
        itemTouchHelper = ItemTouchHelper(mCallback!!)
        //调用ItemTouchHelper的attachToRecyclerView方法建立联系
        itemTouchHelper!!.attachToRecyclerView(toDoRecyclerView)
        toDoRecyclerView.adapter = mBasicListAdapter


        mFloatingActionButtonText.setOnClickListener(this)
        mFloatingActionButtonHandleWrite.setOnClickListener(this)
        // Only the text button stays visible after setup; the handwriting branch in onClick needs
        // this button to be shown again.
        mFloatingActionButtonHandleWrite.visibility = View.GONE
        (_mActivity as ISupportActivity).fragmentAnimator = NewDefaultVerticalAnimator()

        mBasicListAdapter.setOnClickListener(object : HomePageAdapter.OnClickListener {
            override fun onItemClick(bean: LifeListItemBean, mTVMultiSpecification: TextView) {
                showDetailDialog(bean)
            }

            override fun onClick(bean: ToDoItem) {
                // itemType 1 opens the handwriting viewer; any other type opens the text editor
                // with the tapped item.
                if (bean.itemType == 1) {
                    start(HandleWriteShowFragment.newInstance(bean))
                } else {
                    start(NewAddLifeListFragment.newInstance(bean))
                }
            }
        })
        mSwipeRefreshLayout.setOnRefreshListener(this)
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189))
        // The loaded list is kept in mToDoItemsArrayList so the save, delete and reorder paths can
        // work on it later.
        mToDoItemsArrayList = MemoLocallyStoredDataUtils.textData
        mBasicListAdapter.setNewData(mToDoItemsArrayList)
        initToolBar()
    }

    private fun refreshLayout() {
        // The default is "2". Only "1" gives a single column; every other value, including the
        // default, gives two columns.
        val isLinear = SPUtils.getString(SPUtils.sp_file_name, SPUtils.is_liebiao_mode, "2")

        if (isLinear == "1") {
            toDoRecyclerView.layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        } else {
            toDoRecyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        }
    }


    /**
     * Runs after each invalidateOptionsMenu call. In reorder mode it hides the battery item and
     * sets showDrawLayout to false, so back and navigation leave reorder mode instead of closing
     * the activity. It passes flag to onOptionsMenu every time, so the save check also reruns on
     * each normal-mode pass.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        if (flag){
            menu.findItem(R.id.mBattery).isVisible = false
            menu.findItem(R.id.mSettings).isVisible = true
            mToolBarFragment.title = getString(R.string.tuozhuaigaibianweizhi)
            mToolBarFragment.setNavigationIcon(R.drawable.ic_keyboard_backspace_black_24dp)
            showDrawLayout = false
        }else{
            menu.findItem(R.id.mSettings).isVisible = true
            menu.findItem(R.id.mBattery).isVisible = true
            mToolBarFragment.title = getString(R.string.beiwangluo)
            showDrawLayout = true
            mToolBarFragment.setNavigationIcon(R.drawable.ic_keyboard_backspace_black_24dp)
        }
        onOptionsMenu(flag)
        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // mBattery enters reorder mode. mSettings leaves it, so the next menu pass saves any moved
        // order, and then opens settings.
        if (id == R.id.mBattery) {
            LogUtils.Sming(" onOptionsItemSelected mBattery ")
            flag = true
            _mActivity.invalidateOptionsMenu()
            return true
        }else if (id == R.id.mSettings) {
            LogUtils.Sming(" onOptionsItemSelected mSettings ")
            flag = false
            _mActivity.invalidateOptionsMenu()
            start(SettingFragment.newInstance(false))
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun initToolBar() {
        _mActivity.setSupportActionBar(mToolBarFragment)
        mToolBarFragment.title = getString(R.string.beiwangluo)
        mToolBarFragment.setNavigationIcon(R.drawable.ic_keyboard_backspace_black_24dp)
        // In normal mode this closes the activity. In reorder mode it clears flag, and the menu
        // pass that follows restores normal mode.
        mToolBarFragment.setNavigationOnClickListener {
            LogUtils.Sming(" initToolBar showDrawLayout $showDrawLayout")
            LogUtils.Sming(" initToolBar flag $flag")
            if (showDrawLayout){
                _mActivity.finish()
            }else{
                flag = false
                activity?.invalidateOptionsMenu()
            }
        }
    }

    /**
     * When showDrawLayout is true the activity finishes. Otherwise, if flag is set, only reorder
     * mode is left; if neither is set, the activity finishes. It always returns true, so the
     * framework's default back handling never runs.
     */
    override fun onBackPressedSupport(): Boolean {
        LogUtils.Sming(" onBackPressedSupport showDrawLayout $showDrawLayout")
        LogUtils.Sming(" onBackPressedSupport flag $flag")
        if (showDrawLayout){
            flag = false
            _mActivity.finish()
        }else{
            if (flag){
                flag = false
                ActivityCompat.invalidateOptionsMenu(activity as Activity?)
            }else{
                flag = false
                _mActivity.finish()
            }
        }
        return true
    }
    /**
     * With isEditor true it enables dragging, slides the buttons off as hide does, and disables
     * pull-to-refresh so the pull gesture cannot compete with dragging. With false it disables
     * dragging and writes the order file only when the adapter reports a move and the list is
     * non-null, then restores the buttons and refresh.
     */
    fun onOptionsMenu(isEditor : Boolean) {
        if (isEditor) {
            mCallback?.setIsLongPressDragEnabled(true)
            val lp =
                mFloatingActionButtonLayout.layoutParams as RelativeLayout.LayoutParams
            val fabBottomMargin = lp.bottomMargin
            mFloatingActionButtonLayout.animate()
                .translationY((mFloatingActionButtonLayout.height + fabBottomMargin).toFloat())
                .setInterpolator(
                    AccelerateInterpolator(2f) as TimeInterpolator
                ).start()
            mSwipeRefreshLayout.isEnabled = false
        } else {
            mCallback?.setIsLongPressDragEnabled(false)
            //存储new_order.txt
            if (mBasicListAdapter.getItemMoved()) {
                if (mToDoItemsArrayList != null) {
                    MemoLocallyStoredDataUtils.saveToNewOrderFile(mToDoItemsArrayList!!)
                }
            }
            mFloatingActionButtonLayout.animate().translationY(0f).setInterpolator(
                DecelerateInterpolator(2f) as TimeInterpolator
            ).start()
            mSwipeRefreshLayout.isEnabled = true
        }
    }

    private fun showDetailDialog(lifeListItemBean: LifeListItemBean) {
        DialogUtils.showDaiBanItemDetailDialog(
            context, lifeListItemBean.title,
            lifeListItemBean.itemCompleteTime
        )
    }

    override fun onRefresh() {
        //刷新当前页
        refreshData()
    }

    /**
     * Re-reads the stored list at once but hands it to the adapter 200 ms later. At that point it
     * also shows the shanchuchenggong toast and stops the refresh spinner.
     */
    private fun refreshData() {
        mToDoItemsArrayList = MemoLocallyStoredDataUtils.textData
        toDoRecyclerView.postDelayed({
            mBasicListAdapter.setNewData(mToDoItemsArrayList)
            activity?.let { ToastNativeLayoutUtils.toast(it, R.string.shanchuchenggong) }
            mSwipeRefreshLayout.isRefreshing = false
        }, 200)
    }

    override fun lazyLoad() {
        LogUtils.Sming(" lazyLoad ")
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.mFloatingActionButtonText -> {
                flag = false
                _mActivity.invalidateOptionsMenu()
                val random = Random()
                val item = ToDoItem(
                    Color.argb(
                        0xff,
                        random.nextInt(160),
                        random.nextInt(160),
                        random.nextInt(160)
                    ), "",
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(Date())
                )
                start(
                    NewAddLifeListFragment.newInstance(
                        item
                    )
                )
                MobclickAgent.onEvent(activity, "AddLifeListFragment", "start")
            }
            R.id.mFloatingActionButtonHandleWrite -> {
                val random = Random()
                val item = ToDoItem(
                    Color.argb(
                        0xff,
                        random.nextInt(160),
                        random.nextInt(160),
                        random.nextInt(160)
                    ), "",
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(Date())
                )
                start(HandleWriteFragment.newInstance(item))
                MobclickAgent.onEvent(activity, "HandleWriteFragment", "start")
            }
        }

    }



    /**
     * Re-applies the list-mode preference, which may have changed, and reloads the list after 50
     * ms, with no toast.
     */
    @Subscribe
    fun onEvent(event: EventRefreshData) {
        LogUtils.Sming(" EventRefreshData  ")
        refreshLayout()
        mToDoItemsArrayList = MemoLocallyStoredDataUtils.textData
        toDoRecyclerView.postDelayed({
            mBasicListAdapter.setNewData(mToDoItemsArrayList)
            mSwipeRefreshLayout.isRefreshing = false
        }, 50)

    }

    /**
     * Looks for a list entry whose getmTodoIdentifier equals the saved item's. If one matches, it
     * is replaced in place, the adapter is notified, and return@run skips the full reload. It
     * assumes both the list and event.mToDoItem are non-null. The scroll to the top afterwards
     * runs in both cases.
     */
    @Subscribe
    fun onEvent(event: EventSaveData) {
        //列表中已有该条则只替换它，否则重新读取全部数据
        run {
            for (i in mToDoItemsArrayList!!.indices) {
                if (event.mToDoItem?.getmTodoIdentifier()!!.equals(
                        mToDoItemsArrayList!![i].getmTodoIdentifier()
                    )
                ) {
                    mToDoItemsArrayList?.set(i, event.mToDoItem!!)
                    mBasicListAdapter.notifyDataSetChanged()
                    return@run
                }
            }
            // No entry matched, so the layout mode is re-read and the whole stored list is
            // reloaded after 50 ms.
            refreshLayout()
            mToDoItemsArrayList = MemoLocallyStoredDataUtils.textData
            toDoRecyclerView.postDelayed({
                mBasicListAdapter.setNewData(mToDoItemsArrayList)
                mSwipeRefreshLayout.isRefreshing = false
            }, 50)
        }

        toDoRecyclerView.layoutManager?.scrollToPosition(0)

    }

    /**
     * Reloads the list through refreshData, scrolls to the top, shows the empty view and brings
     * the buttons back into view.
     */
    @Subscribe
    fun onEvent(event: EventNoData) {
        refreshData()
        toDoRecyclerView.layoutManager?.scrollToPosition(0)
        toDoRecyclerView.showEmptyView()
        mFloatingActionButtonLayout.animate().translationY(0f)
            .setInterpolator(DecelerateInterpolator(2f) as TimeInterpolator).start()

    }

    @Subscribe
    fun onEvent(event: EventDeleteData) {
        LogUtils.Sming("EventDeleteData  ")

        // Clears the adapter's own data list; mToDoItemsArrayList is not reassigned here.
        mBasicListAdapter.getData().clear()
        mBasicListAdapter.notifyDataSetChanged()
    }

    @Subscribe
    fun onEvent(event: EventHideData) {
        mBasicListAdapter.notifyDataSetChanged()
    }

    /**
     * The notify runs at once on the current data, while refreshData's setNewData only lands 200
     * ms later.
     */
    @Subscribe
    fun onEvent(event: EventShowData) {
        refreshData()
        mBasicListAdapter.notifyDataSetChanged()
    }

    /**
     * Removes the item using its equals check and notifies only when something was actually
     * removed. Any exception, including the one thrown when the list is still null, is caught and
     * ignored.
     */
    @Subscribe
    fun onEvent(event: EventDeleteDataBean) {

        try {
            if (mToDoItemsArrayList?.remove(event.mToDoItem)!!) {
                mBasicListAdapter.notifyDataSetChanged()
            }
        } catch (e: Exception) {

        }
    }
    /**
     * Returns a fragment with an empty arguments bundle; no arguments are read anywhere in this
     * class.
     */
    companion object {
        fun newInstance(): MemoHomeFragment {
            val args = Bundle()
            val fragment = MemoHomeFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
