/*
 * Shows the stored draw items in a staggered grid, opens editors from the floating buttons and
 * list taps, and lets the user reorder items by long-press drag. Data is read through
 * MemoLocallyStoredDataUtils.getDrawData() into mToDoItemsArrayList and handed to the adapter;
 * event-bus handlers reload, patch or clear that list when other screens change the data. Mode is
 * shared state: flag is changed by menu, navigation, back and button handlers, each of which calls
 * invalidateOptionsMenu. The rebuilt menu runs onPrepareOptionsMenu, which sets showDrawLayout and
 * calls onOptionsMenu to switch dragging, swipe refresh and the button bar on or off. Views must
 * be bound in onViewCreated before init() runs.
 */
package com.zenviria.workshop.newui.home.draw

import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.lifecycle.LifecycleObserver
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.floatingactionbutton.FloatingActionButton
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
import com.zenviria.workshop.utils.RecyclerViewEmptySupport
import com.zenviria.workshop.utils.SPUtils
import com.umeng.analytics.MobclickAgent
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Random
import me.yokeyword.fragmentation.anim.FragmentAnimator
import org.greenrobot.eventbus.Subscribe

class DrawHomeFragment : BaseExitEventFragment(),
    View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener,
 BaseQuickAdapter.RequestLoadMoreListener {
    private lateinit var  mFloatingActionButtonLayout                   : LinearLayout

    private lateinit var  toDoRecyclerView                           : RecyclerViewEmptySupport

    private lateinit var  toDoEmptyViewIcon                             : ImageView
    private lateinit var  toDoEmptyViewText                             : TextView
    private lateinit var  mFloatingActionButtonText                     : FloatingActionButton
    private lateinit var  mFloatingActionButtonHandleWrite              : FloatingActionButton
    private lateinit var  mToolBarFragment                              : Toolbar
    private lateinit var  mSwipeRefreshLayout                           : SwipeRefreshLayout
     private lateinit var  mBasicListAdapter                             : HomePageAdapter
    /**
     * Null until init() loads it. Every reload replaces it with a fresh result from getDrawData(),
     * while EventSaveData and EventDeleteDataBean change it in place.
     */
    var                   mToDoItemsArrayList                           : ArrayList<ToDoItem>? = null
    /**
     * Set only in onPrepareOptionsMenu: true in normal mode (flag false), false in drag mode.
     * Navigation and back read it to choose between finishing the activity and leaving drag mode.
     */
    var showDrawLayout = false

    /**
     * True while drag-to-reorder mode is requested. The mBattery menu item sets it, and the
     * settings item, navigation, back and the text button clear it; each change takes effect only
     * after the menu is invalidated.
     */
    private var flag = false
    /**
     * The same instance is passed to HomePageAdapter in init().
     */
    private val mItemBeanDt = LifeListItemBeanDaoDt()

    /**
     * The base class gets neither a status view nor a presenter from this fragment.
     */
    override fun getMultipleStatusView(): MultipleStatusView? {
        return null
    }

    override fun getPresenter(): LifecycleObserver? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.memo_fragment_detail
    }

    /**
     * All lateinit views are bound before init(), because init() and the listeners it installs
     * read them right away.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mFloatingActionButtonLayout = view.findViewById(R.id.mFloatingActionButtonLayout)
        toDoRecyclerView = view.findViewById(R.id.toDoRecyclerView)
        toDoEmptyViewIcon = view.findViewById(R.id.toDoEmptyViewIcon)
        toDoEmptyViewText = view.findViewById(R.id.toDoEmptyViewText)
        mFloatingActionButtonText = view.findViewById(R.id.mFloatingActionButtonText)
        mFloatingActionButtonHandleWrite = view.findViewById(R.id.mFloatingActionButtonHandleWrite)
        mSwipeRefreshLayout = view.findViewById(R.id.mSwipeRefreshLayout)
        mToolBarFragment = view.findViewById(R.id.mToolBarFragment)
        init()
    }

    private var mCustomRecyclerScrollViewListener: CustomRecyclerScrollViewListener?=null

    /**
     * Order matters here: the scroll listener must exist before addOnScrollListener dereferences
     * it with !!, and the adapter must exist before ItemTouchHelperClass wraps it.
     */
    fun init() {
        //要执行这句话才有菜单
        setHasOptionsMenu(true)

        // Moves the button bar in step with list scrolling: show() slides it back to its resting
        // place, hide() pushes it below the screen edge.
        mCustomRecyclerScrollViewListener= object :CustomRecyclerScrollViewListener(){
            override fun show() {
                mFloatingActionButtonLayout
                    .animate().translationY(0f)
                    .setInterpolator(DecelerateInterpolator(2f))
                    .start()
            }
            override fun hide() {
                // The cast needs the bar's parent to be a RelativeLayout, or it throws
                // ClassCastException. The offset is height plus bottom margin, e.g. 150 + 40 = 190
                // px, so the whole bar leaves the screen.
                val mLayoutParams = mFloatingActionButtonLayout.layoutParams as RelativeLayout.LayoutParams
                val bottom = mLayoutParams.bottomMargin
                mFloatingActionButtonLayout
                    .animate()
                    .translationY((mFloatingActionButtonLayout.height + bottom).toFloat()).setInterpolator(AccelerateInterpolator(2f))
                    .start()
            }
        }

        //初始化View
        toDoRecyclerView.setEmptyView(view?.findViewById(R.id.toDoEmptyView))
        toDoRecyclerView.setHasFixedSize(true)
        toDoRecyclerView.setItemAnimator(DefaultItemAnimator())
        //展示模式
        refreshLayout()
        toDoEmptyViewIcon.setImageResource(R.mipmap.notuya)
        toDoEmptyViewText.setText(R.string.nodata_tuyan)

        //onScroll
        toDoRecyclerView.addOnScrollListener(mCustomRecyclerScrollViewListener!!)

        mBasicListAdapter = HomePageAdapter(activity, mItemBeanDt)
        // mCallback is kept as a field so onOptionsMenu can turn long-press dragging on and off
        // later.
        mCallback = ItemTouchHelperClass(mBasicListAdapter)
        itemTouchHelper = ItemTouchHelper(mCallback!!)
        itemTouchHelper!!.attachToRecyclerView(toDoRecyclerView)
        toDoRecyclerView.setAdapter(mBasicListAdapter)

        mFloatingActionButtonText.setOnClickListener(this)
        mFloatingActionButtonHandleWrite.setOnClickListener(this)
        // Only the handwriting button is shown; the text button keeps its click listener but stays
        // hidden.
        mFloatingActionButtonHandleWrite.visibility = View.VISIBLE
        mFloatingActionButtonText.visibility = View.GONE
        _mActivity.setFragmentAnimator(NewDefaultVerticalAnimator() as FragmentAnimator?) //设置垂直动画

        mBasicListAdapter.setOnClickListener(object : HomePageAdapter.OnClickListener {
            override fun onItemClick(bean: LifeListItemBean, mTVMultiSpecification: TextView) {
                showDetailDialog(bean)
            }

            // Items whose itemType is 1 open the handwriting viewer; every other type opens
            // NewAddLifeListFragment.
            override fun onClick(bean: ToDoItem) {
                if (bean.itemType == 1) {
                    start(HandleWriteShowFragment.newInstance(bean))
                } else {
                    start(NewAddLifeListFragment.newInstance(bean))
                }
            }
        })

        mSwipeRefreshLayout.setOnRefreshListener(this)
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189))

        // Initial load is synchronous here; later reloads post the adapter update with a delay.
        mToDoItemsArrayList = MemoLocallyStoredDataUtils.getDrawData()
        mBasicListAdapter.setNewData(mToDoItemsArrayList)

        // Runs last so setSupportActionBar installs a toolbar whose fragment state is already set
        // up.
        initToolBar()
    }


    /**
     * A stored value of "1" gives one column. Any other value, including the default "2" when
     * nothing is stored, gives two columns.
     */
    private fun refreshLayout() {
        if (SPUtils.getString(SPUtils.sp_file_name, SPUtils.is_liebiao_mode, "2") == "1") {
            toDoRecyclerView.setLayoutManager(StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL))
        } else {
            toDoRecyclerView.setLayoutManager(StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL))
        }
    }

    //在onPrepareOptionsMenu中设置
    override fun onPrepareOptionsMenu(menu: Menu) { //菜单按钮变化
        if (flag) { //隐藏
            menu.findItem(R.id.mBattery).setVisible(false)
            menu.findItem(R.id.mSettings).setVisible(true)
            mToolBarFragment.setTitle(getString(R.string.tuozhuaigaibianweizhi))
            mToolBarFragment.setNavigationIcon(R.drawable.ic_keyboard_backspace_black_24dp)
            showDrawLayout = false
        } else {
            menu.findItem(R.id.mSettings).setVisible(true)
            menu.findItem(R.id.mBattery).setVisible(true)
            mToolBarFragment.setTitle(getString(R.string.tuyan))
            showDrawLayout = true
            mToolBarFragment.setNavigationIcon(R.drawable.ic_keyboard_backspace_black_24dp)
        }
        onOptionsMenu(flag)
        super.onPrepareOptionsMenu(menu)
    }

    /**
     * mBattery enters drag mode. The settings item leaves it, which may save a changed order, and
     * then opens SettingFragment. Both return true so the selection is consumed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.mBattery -> {
                LogUtils.Sming(" onOptionsItemSelected mBattery ")
                flag = true
                _mActivity.invalidateOptionsMenu()
                return true
            }
            R.id.mSettings -> {
                LogUtils.Sming(" onOptionsItemSelected mSettings ")
                flag = false
                _mActivity.invalidateOptionsMenu()
                start(SettingFragment.newInstance(true))
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Navigation click finishes the activity in normal mode. In drag mode it clears flag and
     * rebuilds the menu, which returns the screen to normal mode.
     */
    private fun initToolBar() {
        _mActivity.setSupportActionBar(mToolBarFragment)
        mToolBarFragment.setTitle(getString(R.string.tuyan))
        mToolBarFragment.setNavigationIcon(R.drawable.ic_keyboard_backspace_black_24dp)
        mToolBarFragment.setNavigationOnClickListener {
            LogUtils.Sming(" initToolBar showDrawLayout " + showDrawLayout);
            LogUtils.Sming(" initToolBar flag " + flag);
            if (showDrawLayout) {
                _mActivity.finish()
            } else {
                flag = false
                getActivity()?.invalidateOptionsMenu()
            }
        }
    }

    /**
     * Always returns true, so the default back handling never runs. Only drag mode (showDrawLayout
     * false with flag true) is left in place; every other state finishes the activity.
     */
    override fun onBackPressedSupport(): Boolean {
        LogUtils.Sming(" onBackPressedSupport showDrawLayout " + showDrawLayout);
        LogUtils.Sming(" onBackPressedSupport flag " + flag);
        if (showDrawLayout) {
            flag = false
            _mActivity.finish()
        } else {
            if (flag) {
                flag = false
                ActivityCompat.invalidateOptionsMenu(getActivity())
            } else {
                flag = false
                _mActivity.finish()
            }

        }
        return true
    }

    /**
     * Both are null until init() creates them, so onOptionsMenu uses safe calls on mCallback.
     */
    private var mCallback: ItemTouchHelperClass? = null
    private var itemTouchHelper: ItemTouchHelper? = null
    /**
     * With true it enables long-press dragging, slides the button bar off-screen and disables
     * swipe refresh so a pull does not fight a drag. With false it reverses all three, and first
     * saves the list order through saveToNewOrderFile when the adapter reports a move.
     */
    fun onOptionsMenu(flag: Boolean) {
        if (flag) {
            mCallback?.setIsLongPressDragEnabled(true)

            val mLayoutParams =
                mFloatingActionButtonLayout.layoutParams as RelativeLayout.LayoutParams
            val bottom = mLayoutParams.bottomMargin
            mFloatingActionButtonLayout.animate().translationY(
                (mFloatingActionButtonLayout.height + bottom).toFloat()
            )
                .setInterpolator(AccelerateInterpolator(2f))
                .start()
            mSwipeRefreshLayout.isEnabled = false

        } else {
            mCallback?.setIsLongPressDragEnabled(false)
            // Skips the file write when nothing was dragged, because this branch also runs on
            // every ordinary menu preparation.
            if (mBasicListAdapter.getItemMoved()) { // 避免每次点动图片都会保存,是否进行了拖拽
                mToDoItemsArrayList?.let { MemoLocallyStoredDataUtils.saveToNewOrderFile(it) }
            }
            mFloatingActionButtonLayout
                .animate()
                .translationY(0f)
                .setInterpolator(DecelerateInterpolator(2f))
                .start()
            mSwipeRefreshLayout.isEnabled = true
        }
    }


    /**
     * Shows the item's title in a dialog; the close icon, the card and a touch outside all dismiss
     * it. The !! calls throw if the layout lacks those views.
     */
    private fun showDetailDialog(lifeListItemBean: LifeListItemBean) {
        val baseDialog = BaseDialog(context)
            .setCustomerContent(R.layout.show_detail_layout)
        baseDialog.setCanceledOnTouchOutside(true)
        baseDialog.setCancelable(true)
        val mTVMessage = baseDialog.findViewById<TextView>(R.id.show_detail_layout_et_show_msg)
        val mFloatingActionButton =
            baseDialog.findViewById<ImageView>(R.id.mIvCloseDialog)!!
        val mCardView = baseDialog.findViewById<CardView>(R.id.mSureCardView)
        mTVMessage!!.text = lifeListItemBean.title
        mFloatingActionButton.setOnClickListener { baseDialog.dismiss() }
        mCardView!!.setOnClickListener { baseDialog.dismiss() }
        baseDialog.show()
    }

    /**
     * A swipe pull goes through the same reload path as EventNoData and EventShowData.
     */
    override fun onRefresh() {
        refreshData()
    }

    /**
     * Reads storage right away, then updates the adapter 200 ms later on the view's queue, shows a
     * toast and stops the refresh spinner.
     */
    private fun refreshData() {
        //获取之前保存的文件
        mToDoItemsArrayList = MemoLocallyStoredDataUtils.getDrawData()
        toDoRecyclerView.postDelayed({
            mBasicListAdapter.setNewData(mToDoItemsArrayList)
            activity?.let { ToastNativeLayoutUtils.toast(it,R.string.shanchuchenggong ) }
            mSwipeRefreshLayout.isRefreshing = false
        }, 200)
    }

    /**
     * Only logs, because init() already loads the data.
     */
    override fun lazyLoad() {

        LogUtils.Sming(" lazyLoad ");
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.mFloatingActionButtonText -> {
                // Leaves drag mode before opening the editor; the handwriting branch below does
                // not change flag.
                flag = false
                _mActivity.invalidateOptionsMenu()
                val random = Random()
                val mToDoItem = ToDoItem(
                    Color.argb(
                        255,
                        random.nextInt(160),
                        random.nextInt(160),
                        random.nextInt(160)
                    ),
                    "",
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(Date())
                )
                start(NewAddLifeListFragment.newInstance(mToDoItem))
                MobclickAgent.onEvent(activity, "AddLifeListFragment", "start")
            }
            R.id.mFloatingActionButtonHandleWrite -> {
                //手写
                val random = Random()
                val mToDoItem = ToDoItem(
                    Color.argb(
                        255,
                        random.nextInt(160),
                        random.nextInt(160),
                        random.nextInt(160)
                    ),
                    "",
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(Date())
                )
                start(HandleWriteFragment.newInstance(mToDoItem))
                MobclickAgent.onEvent(activity, "HandleWriteFragment", "start")

            }
        }
    }

    /**
     * Reapplies the column preference in case it changed, reloads storage and updates the adapter
     * 50 ms later without a toast.
     */
    @Subscribe
    fun onEvent(event: EventRefreshData) {
        LogUtils.Sming(" EventRefreshData  ")
        refreshLayout()
        //获取之前保存的文件
        mToDoItemsArrayList = MemoLocallyStoredDataUtils.getDrawData()
        toDoRecyclerView.postDelayed({
            mBasicListAdapter.setNewData(mToDoItemsArrayList)
            mSwipeRefreshLayout.isRefreshing = false
        }, 50)
    }

    /**
     * Replaces the first list entry whose identifier matches the saved item and redraws. If none
     * matches, for example a newly created item, it reloads everything from storage instead. A
     * null list or a null event item throws at the !! calls.
     */
    @Subscribe
    fun onEvent(event: EventSaveData) {
        //获取被改变项mTodoItem的索引，并更新mToDoItemArrayList
        var found = false
        for (i in mToDoItemsArrayList!!.indices) {
            if (event.mToDoItem?.getmTodoIdentifier()!! == mToDoItemsArrayList!![i].getmTodoIdentifier()) {
                mToDoItemsArrayList?.set(i, event.mToDoItem!!)
                mBasicListAdapter.notifyDataSetChanged()
                found = true
                break
            }
        }
        //列表中没有该项时重新读取保存的数据
        if (!found) {
            refreshLayout()
            //获取之前保存的文件
            mToDoItemsArrayList = MemoLocallyStoredDataUtils.getDrawData()
            toDoRecyclerView.postDelayed({
                mBasicListAdapter.setNewData(mToDoItemsArrayList)
                mSwipeRefreshLayout.isRefreshing = false
            }, 50)
        }
        val layoutManager = toDoRecyclerView.layoutManager
        // Runs at once, so in the reload case it scrolls before the delayed adapter update lands.
        layoutManager?.scrollToPosition(0)
    }

    override fun onLoadMoreRequested() {


    }


    /**
     * Starts the delayed reload, then scrolls to the top, shows the empty view and brings the
     * button bar back into view.
     */
    @Subscribe
    fun onEvent(event: EventNoData) {
        refreshData()
        val layoutManager = toDoRecyclerView.layoutManager
        layoutManager?.scrollToPosition(0)
        toDoRecyclerView.showEmptyView()
        mFloatingActionButtonLayout.animate().translationY(0f)
            .setInterpolator(DecelerateInterpolator(2f))
            .start()

    }

    /**
     * Empties the adapter's own data list and redraws without reading storage again.
     */
    @Subscribe
    fun onEvent(event: EventDeleteData) {
        LogUtils.Sming("EventDeleteData  ")
        mBasicListAdapter.data.clear()
        mBasicListAdapter.notifyDataSetChanged()

    }

    /**
     * Only redraws the current rows, with no reload.
     */
    @Subscribe
    fun onEvent(event: EventHideData) {
        mBasicListAdapter.notifyDataSetChanged()
    }
    /**
     * The immediate notify redraws current data; the reloaded list reaches the adapter only after
     * refreshData's 200 ms delay.
     */
    @Subscribe
    fun onEvent(event: EventShowData) {
        refreshData()
        mBasicListAdapter.notifyDataSetChanged()

    }

    /**
     * Removes the item by equality and redraws only if something was removed. A null list makes
     * remove yield null, so the !! throws, and that exception, like any other here, is caught and
     * ignored.
     */
    @Subscribe
    fun onEvent(event: EventDeleteDataBean) {
        try {
            val remove = mToDoItemsArrayList?.remove(event.mToDoItem)
            if (remove!!) {
                mBasicListAdapter.notifyDataSetChanged()
            }
        } catch (e: Exception) {
        }
    }

    companion object {
        /**
         * Builds the fragment with an empty arguments bundle.
         */
        fun newInstance(): DrawHomeFragment {
            val args = Bundle()
            val fragment = DrawHomeFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
