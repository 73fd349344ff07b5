package com.zenviria.workshop.ui.fragment.handle_write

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
import com.zenviria.workshop.dao.LifeListBeanDaoUtils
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
import com.zenviria.workshop.ui.fragment.data.ToDoItem
import com.zenviria.workshop.ui.fragment.main.HomePageAdapter
import com.zenviria.workshop.ui.fragment.main.MainFragment
import com.zenviria.workshop.ui.fragment.main.NewDefaultVerticalAnimator
import com.zenviria.workshop.ui.view.CustomRecyclerScrollViewListener
import com.zenviria.workshop.ui.view.ItemTouchHelperClass
import com.zenviria.workshop.utils.AlarmUtils
import com.zenviria.workshop.utils.SPUtils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Random

import kotlinx.android.synthetic.main.fragment_detail.*

import me.yokeyword.fragmentation.ISupportActivity

import org.greenrobot.eventbus.Subscribe

/**
 * 生活清单fragment
 */
class HandleWriteListFragment : BaseExitEventFragment(), View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    override fun onBackPressedSupport(): Boolean {

        // When MainFragment.showDrawLayout is true the default back handling runs; otherwise the
        // press goes to the parent MainFragment and is reported as consumed, even if the safe cast
        // finds no MainFragment parent.
        if (MainFragment.showDrawLayout) {
            return super.onBackPressedSupport()
        } else {
            //交给父级 MainFragment 处理返回键
            (parentFragment as? MainFragment)?.onBackPressedSupport()
            return true
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_detail
    }

    /***********  RecyclerView 设置部分  */
    private var itemTouchHelper: ItemTouchHelper? = null
    private var mCallback: ItemTouchHelperClass? = null
    private var mCustomRecyclerScrollViewListener: CustomRecyclerScrollViewListener? = null
    private lateinit var mBasicListAdapter: HomePageAdapter

    /**
     * Replaced by every reload from LocallyStoredDataUtils.getImageItem(), then passed to the
     * adapter; createTip and the EventDeleteDataBean handler read this field rather than the
     * adapter's data.
     */
    var mToDoItemsArrayList: ArrayList<ToDoItem>? = null
    var mPageNum: Int = 0
    var mPageSize: Int = 12
    override fun initListener() {
        setHasOptionsMenu(true)



        // show() returns the button layout to translationY 0; hide() moves it down by its height
        // plus its bottom margin so it leaves the screen, e.g. height 56 px and margin 16 px give
        // translationY 72. The cast needs the layout to sit in a RelativeLayout.
        mCustomRecyclerScrollViewListener = object : CustomRecyclerScrollViewListener() {
            override fun show() {
                mFloatingActionButtonLayout.animate().translationY(0f).setInterpolator(DecelerateInterpolator(2F)).start()
            }

            override fun hide() {
                val params = mFloatingActionButtonLayout.layoutParams as RelativeLayout.LayoutParams
                val bottomMargin = params.bottomMargin
                mFloatingActionButtonLayout.animate().translationY((mFloatingActionButtonLayout.height + bottomMargin).toFloat()).setInterpolator(AccelerateInterpolator(2F)).start()

            }
        }

        toDoRecyclerView.setEmptyView(toDoEmptyView)
        toDoRecyclerView.setHasFixedSize(true)
        toDoRecyclerView.setItemAnimator(DefaultItemAnimator())
        // The layout manager is chosen from the stored list mode before the adapter is attached.
        refreshLayout()
        toDoRecyclerView.addOnScrollListener(mCustomRecyclerScrollViewListener!!)

        mFloatingActionButtonHandleWrite.setOnClickListener(this)
        // mItemBeanDt is a property initialized when the fragment is constructed, so it already
        // exists when initListener runs.
        mBasicListAdapter = HomePageAdapter(activity,mItemBeanDt)

        mCallback = ItemTouchHelperClass(
            mBasicListAdapter
        )
        itemTouchHelper = ItemTouchHelper(mCallback!!)
        itemTouchHelper!!.attachToRecyclerView(toDoRecyclerView)
        toDoRecyclerView.adapter = mBasicListAdapter
        mFloatingActionButtonText.setOnClickListener(this)

        (_mActivity as ISupportActivity).setFragmentAnimator(NewDefaultVerticalAnimator())

        mBasicListAdapter.setOnClickListener(object : HomePageAdapter.OnClickListener {
            override fun onItemClick(lifeListItemBean: LifeListItemBean, mTVMultiSpecification: TextView) {
                showDetailDialog(lifeListItemBean)
            }

            override fun onClick(bean: ToDoItem) {


                // itemType 1 opens HandleWriteShowFragment and any other value opens
                // NewAddLifeListFragment. Both go through the parent fragment with a hard cast,
                // which throws if the parent is not a MainFragment.
                if (bean.itemType == 1){
                    (parentFragment as MainFragment).start(HandleWriteShowFragment.newInstance(bean))
                }else{
                    (parentFragment as MainFragment).start(NewAddLifeListFragment.newInstance(bean))
                }
            }

        })


        mSwipeRefreshLayout.setOnRefreshListener(this)
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189))

    }

    private fun refreshLayout() {
        // The mode defaults to "2"; only "1" gives a single column, and any other stored value
        // gives two columns. The refresh and save event handlers call this again, so a changed
        // mode takes effect on the next such event.
        var mode = SPUtils.getString(SPUtils.sp_file_name, SPUtils.is_liebiao_mode, "2")

        if (mode.equals("1")) {
            toDoRecyclerView.setLayoutManager(

                StaggeredGridLayoutManager(
                    1,
                    StaggeredGridLayoutManager.VERTICAL
                )
            );

        } else {
            toDoRecyclerView.setLayoutManager(
                StaggeredGridLayoutManager(
                    2,
                    StaggeredGridLayoutManager.VERTICAL
                )
            );

        }
    }

    companion object {
        fun newInstance(): HandleWriteListFragment {
            val args = Bundle()
            val fragment = HandleWriteListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * DAO helper shared by the adapter and by createTip, which looks up sub-entries by an item's
     * unique time string.
     */
    private val mItemBeanDt = LifeListItemBeanDaoDt()
    /**
     *创建定时
     */
    private fun createTip() {
        // Requires mToDoItemsArrayList to be loaded first, otherwise the !! throws. Each item's
        // title becomes the notification detail for all of its sub-entries.
        for (item in mToDoItemsArrayList!!) {
            val list = mItemBeanDt.findByName(item.getmUniqueTime())
            val detail = item.getmTitleName()

            for (mLifeListItemBean in list!!) {
                // Only entries that have a reminder, are not done and carry a date qualify. A date
                // already past is set to null in memory, and this method does not write it back. A
                // date one hour ahead gets an alarm, while one from yesterday gets none.
                if(mLifeListItemBean.mHasReminder && !mLifeListItemBean.isDone  && mLifeListItemBean.mToDoDate!= null){
                    if(mLifeListItemBean.mToDoDate.before(Date())){
                        mLifeListItemBean.mToDoDate = null
                    }else{
                        setAlarms(mLifeListItemBean,detail)
                        LogUtils.Sming("createTip "+ mLifeListItemBean.mToDoDate.time+"  "+ mLifeListItemBean.getTitle())

                    }

                }

            }


        }
    }

    private fun setAlarms(mLifeListItemBean: LifeListItemBean,detail : String) {


        // The alarm intent targets ShiMingNotificationService and carries the item title as detail
        // and the entry title as title.
        val intent = Intent(
            context,
            ShiMingNotificationService::class.java
        )
        intent.putExtra("com.zenviria.workshop.detail", detail)
        intent.putExtra("com.zenviria.workshop.title", mLifeListItemBean.getTitle())

        // The request code is the hashCode of the entry's unique time string, so the same entry
        // always yields the same code. The trigger time is mToDoDate in epoch milliseconds.
        AlarmUtils.createAlarm1(activity, intent, mLifeListItemBean.getUniqueTime().hashCode(), mLifeListItemBean.mToDoDate.time
        )


    }

    /**
     * 显示详细内容
     * @param lifeListItemBean LifeListItemBean
     */
    private fun showDetailDialog(lifeListItemBean: LifeListItemBean) {
        // Read-only view of the entry title; both the close icon and the confirm card just dismiss
        // the dialog.
        val dialog = BaseDialog(context).setCustomerContent(R.layout.show_detail_layout)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        val mCardView = dialog.findViewById<CardView>(R.id.mSureCardView)
        val mIvCloseDialog = dialog.findViewById<ImageView>(R.id.mIvCloseDialog)
        val mEtShowMsg = dialog.findViewById<TextView>(R.id.show_detail_layout_et_show_msg)
        mEtShowMsg.text = lifeListItemBean.title

        mIvCloseDialog.setOnClickListener {
            dialog.dismiss()
        }

        mCardView.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }
    /**
     * 显示编辑界面
     */
    private fun showEditDialog(toDoItem: LifeListItemBean, mTVMultiSpecification: TextView) {
        val dialog = BaseDialog(context).setCustomerContent(R.layout.edtext_layout)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        val mEtTitleInfo = dialog.findViewById<EditText>(R.id.et_show_msg)
        val mIvCloseDialog = dialog.findViewById<ImageView>(R.id.mIvCloseDialog)
        val mCardView = dialog.findViewById<CardView>(R.id.mSureCardView)

        mEtTitleInfo.requestFocus()
        mIvCloseDialog.setOnClickListener {
            dialog.dismiss()
        }
        mCardView.setOnClickListener {


            // An empty input shows a toast and keeps the dialog open. Otherwise the visible
            // TextView, the bean title and the stored record are all updated before the field is
            // cleared and the dialog dismissed.
            val editable = mEtTitleInfo.text.toString()
            if (TextUtils.isEmpty(editable)) {
                ToastNativeLayoutUtils.toast(activity!!, R.string.meiyoushururenheneirong)

            } else {


                mTVMultiSpecification.text = editable

                toDoItem.setTitle(editable)
                LifeListItemBeanDaoDt.update(toDoItem)
                mEtTitleInfo.text.clear()
                mEtTitleInfo.clearFocus()
                dialog.dismiss()
            }
        }
        dialog.show()


    }
    override fun onRefresh() {
        refreshData()
    }


    private fun refreshData() {
        LogUtils.Sming(" getHomeLocallyStoredData refreshData   ")
        // Data loads at once on the calling thread, but the adapter only receives it 200 ms later
        // through a post on the RecyclerView.
        mToDoItemsArrayList = LocallyStoredDataUtils.getImageItem()
        LogUtils.Sming(" getHomeLocallyStoredData refreshData   11111111  ")

        toDoRecyclerView.postDelayed(
            {
                mBasicListAdapter.setNewData(mToDoItemsArrayList)
                activity?.run {
                    // This toast is shown on every completed refreshData, including
                    // pull-to-refresh and the EventNoData and EventShowData handlers.
                    ToastNativeLayoutUtils.toast(this, R.string.shanchuchenggong)
                }
                // The delayed callback may run after the fragment's view is gone, so the swipe
                // layout is looked up in the current view before its spinner is stopped.
                if (view?.findViewById<View>(R.id.mSwipeRefreshLayout) != null) {
                    mSwipeRefreshLayout.isRefreshing = false
                }
            },
            200

        )

    }

    /**
     * Load-more requests do nothing here; mPageNum and mPageSize are not applied.
     */
    override fun onLoadMoreRequested() {

    }

    override fun lazyLoad() {
        LogUtils.Sming(" lazyLoad  ****    ")
    }

    /**
     * Returning null supplies the base fragment with neither a status view nor a presenter.
     */
    override fun getMultipleStatusView(): MultipleStatusView? {

        return null
    }

    override fun getPresenter(): LifecycleObserver? {
        return null

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mFloatingActionButtonHandleWrite -> {
                val rnd = Random()
                // Each RGB channel is drawn from 0 to 159 at full alpha, e.g. (120, 40, 150), so
                // the colour is never brighter than 159 in any channel. The timestamp is formatted
                // down to milliseconds.
                val color = Color.argb(255, rnd.nextInt(160), rnd.nextInt(160), rnd.nextInt(160))

                val toDoItem =
                    ToDoItem(color, "", SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(Date()))

                (parentFragment as MainFragment).start(HandleWriteFragment.newInstance(toDoItem))
            }

            // Same random colour and timestamp as the other button, but this one opens
            // NewAddLifeListFragment instead of HandleWriteFragment.
            R.id.mFloatingActionButtonText -> {
                //自定义的颜色
                val rnd = Random()
                val color = Color.argb(255, rnd.nextInt(160), rnd.nextInt(160), rnd.nextInt(160))

                val toDoItem =
                    ToDoItem(color, "", SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(Date()))
                (parentFragment as MainFragment).start(NewAddLifeListFragment.newInstance(toDoItem))

            }


        }
    }

    /**
     * 刷新数据
     * @param event EventRefreshData
     */
    @Subscribe
    fun onEvent(event: EventRefreshData) {
        LogUtils.Sming(" EventRefreshData  ")
        // Re-applies the layout mode, reloads and sets the data after 50 ms, and stops the refresh
        // spinner without the toast that refreshData shows; the EventSaveData handler below does
        // the same.
        refreshLayout()
        mToDoItemsArrayList = LocallyStoredDataUtils.getImageItem()
        toDoRecyclerView.postDelayed({
            mBasicListAdapter.setNewData(mToDoItemsArrayList)
            mSwipeRefreshLayout.isRefreshing = false
        }, 50)


    }

    /**
     * 刷新数据
     * @param event EventSaveData
     */
    @Subscribe
    fun onEvent(event: EventSaveData) {

        refreshLayout()
        mToDoItemsArrayList =  LocallyStoredDataUtils.getImageItem()
        toDoRecyclerView.postDelayed({
            mBasicListAdapter.setNewData(mToDoItemsArrayList)
            mSwipeRefreshLayout.isRefreshing = false
        }, 50)


    }
    /**
     * 刷新数据
     * @param event EventNoData
     */
    @Subscribe
    fun onEvent(event: EventNoData) {
        // refreshData defers its adapter update by 200 ms, so the scroll to top, the empty view
        // and the button slide-in below run before the new data arrives.
        LogUtils.Sming(" 我开始 刷新数据了哦 EventNoData ")
        refreshData()
        LogUtils.Sming(" 我开始 刷新数据了哦 EventNoData  2222  ")
        (toDoRecyclerView.layoutManager)?.run {
            scrollToPosition(0)
        }

        toDoRecyclerView.showEmptyView()

        mFloatingActionButtonLayout.animate().translationY(0f).setInterpolator(DecelerateInterpolator(2f)).start()

    }

    /**
     * 清空列表数据
     * @param event EventDeleteData
     */
    @Subscribe
    fun onEvent(event: EventDeleteData) {
        LogUtils.Sming("EventDeleteData  ")
        // Clears the adapter's list in place and redraws; mToDoItemsArrayList is not reassigned
        // here.
        mBasicListAdapter.data.clear()

        mBasicListAdapter.notifyDataSetChanged()


    }

    /**
     * 刷新数据
     * @param event EventHideData
     */
    @Subscribe
    fun onEvent(event: EventHideData) {
        LogUtils.Sming(" 我开始 刷新数据了哦  ")
        // Only redraws the current adapter data; nothing is reloaded.
        mBasicListAdapter.notifyDataSetChanged()
    }

    @Subscribe
    fun onEvent(event: EventShowData) {
        LogUtils.Sming(" 我开始 刷新数据了哦 ")
        // refreshData delivers new data 200 ms later, so this immediate notify redraws the data
        // the adapter already has.
        refreshData()
        mBasicListAdapter.notifyDataSetChanged()
    }
    @Subscribe
    fun onEvent(event: EventDeleteDataBean) {
        LogUtils.Sming(" 我开始 刷新数据了哦 EventDeleteDataBean ")
        try {
            // remove returns true only if the item was in the list; only then is the view redrawn
            // and the stored record deleted by its unique time. A null list makes b null, and the
            // !! throw is swallowed by the empty catch along with any other exception.
            val b = mToDoItemsArrayList?.remove(event.mToDoItem)
            if(b!!){
                mBasicListAdapter.notifyDataSetChanged()
                LifeListBeanDaoUtils.deleteByTime(event.mToDoItem?.getmUniqueTime())
            }

        } catch (e: Exception) {
        }
    }

    /**
     * 重新加载数据并创建提醒
     */
    fun newLazyLoad() {
        LogUtils.Sming(" 我开始 刷新数据了哦 newLazyLoad ")
        // Unlike the other reloads, the data reaches the adapter without a delay, and createTip
        // then uses the list that was just assigned.
        mToDoItemsArrayList = LocallyStoredDataUtils.getImageItem()
        LogUtils.Sming("   执行了   ")
        mBasicListAdapter.setNewData(mToDoItemsArrayList)

        createTip()
    }


}
