/*
 * Shows how the stored to-do sub-items split between done and not done, as a two-slice pie chart
 * and two rows with a percentage and a progress bar. init creates the title lists and the store
 * reader, then calls initData, which rebuilds both lists and redraws everything. Selecting a slice
 * puts that group's label and count in the chart's center, and tapping a row opens a dialog
 * listing that group's titles. Pull-to-refresh and becoming visible again both clear and reload
 * the data. init must run before initData or the row clicks, because they dereference mDone and
 * mNotDone with !!.
 */
package com.zenviria.workshop.ui.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleObserver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.zenviria.base.BaseDialog
import com.zenviria.base.weight.MultipleStatusView
import com.zenviria.workshop.R
import com.zenviria.workshop.baseevent.BaseMainFragment
import com.zenviria.workshop.dao.LifeListItemBeanDaoDt
import com.zenviria.workshop.ui.fragment.data.LocallyStoredDataUtils
import com.zenviria.workshop.ui.fragment.data.StoreRetrieveData
import com.zenviria.workshop.ui.fragment.data.ToDoItem
import com.zenviria.workshop.ui.fragment.main.TextAdapter
import com.zenviria.workshop.ui.view.ZProgressBar
import com.zenviria.workshop.utils.UiUtils

class ShowCompleteFragment : BaseMainFragment(), SwipeRefreshLayout.OnRefreshListener {

    override fun getMultipleStatusView(): MultipleStatusView? {
        return null
    }

    override fun getPresenter(): LifecycleObserver? {
        return null
    }

    /**
     * Each view is looked up on first use through requireView, so none may be touched before the
     * view exists or after it is destroyed.
     */
    private val mRefreshLayout by lazy { requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout) }
    private val pieChartView by lazy { requireView().findViewById<com.github.mikephil.charting.charts.PieChart>(R.id.pieChartView) }
    private val mLayout by lazy { requireView().findViewById<RelativeLayout>(R.id.mLayout) }
    private val txtTypeName by lazy { requireView().findViewById<TextView>(R.id.txt_type_name) }
    private val txtPercent by lazy { requireView().findViewById<TextView>(R.id.txt_percent) }
    private val pbrPercent by lazy { requireView().findViewById<ZProgressBar>(R.id.pbr_percent) }
    private val imgArrow by lazy { requireView().findViewById<ImageView>(R.id.img_arrow) }
    private val mLayout1 by lazy { requireView().findViewById<RelativeLayout>(R.id.mLayout1) }
    private val txtTypeName1 by lazy { requireView().findViewById<TextView>(R.id.txt_type_name1) }
    private val txtPercent1 by lazy { requireView().findViewById<TextView>(R.id.txt_percent1) }
    private val pbrPercent1 by lazy { requireView().findViewById<ZProgressBar>(R.id.pbr_percent1) }
    private val imgArrow1 by lazy { requireView().findViewById<ImageView>(R.id.img_arrow1) }

    override fun getLayoutId(): Int {
        return R.layout.fragment_tab_data
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Sets up the refresh colors and listener, removes the pie's center hole and translucent ring,
     * empties the description, creates the store, loads data once, and wires the chart and row
     * listeners.
     */
    fun init() {
        mDone = ArrayList()
        mNotDone = ArrayList()
        mRefreshLayout.setColorSchemeResources(
            UiUtils.getResourceId(
                activity,
                com.google.android.material.R.attr.actionTextColorAlpha, R.color.colorAccent
            )
        )
        mRefreshLayout.setOnRefreshListener(this)
        pieChartView!!.holeRadius = 0f  //半径
        pieChartView!!.transparentCircleRadius = 0f // 半透明圈

        //设置饼状Item的说明
        val d = Description()
        d.text = ""
        pieChartView!!.description = d
        // The store object is kept in mStoreRetrieveData so every later initData call reads the
        // same file.
        mStoreRetrieveData = StoreRetrieveData(context, "items.json")
        initData()
        // The center text reads the list sizes at the moment of selection. For example, with 3
        // done titles, picking the yiwancheng slice shows its label over "(3)" plus the fixed
        // suffix.
        pieChartView.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry, h: Highlight) {
                val key = (e as PieEntry).label
                val size: Int? = mDone?.size
                val size1: Int? = mNotDone?.size
                println("shiming size==$size")
                if (key== getString(R.string.yiwancheng)) {
                    pieChartView!!.centerText = generateCenterSpannableText(key!!, "($size)")
                } else {
                    pieChartView!!.centerText = generateCenterSpannableText(key!!, "($size1)")
                }
            }

            // Clearing the selection reloads the data and redraws the chart.
            override fun onNothingSelected() {
                initData()

            }

        })

        mLayout.setOnClickListener {
            showDialog(getString(R.string.yiwancheng), mDone!!)
        }
        mLayout1.setOnClickListener {
            showDialog(getString(R.string.weiwancheng), mNotDone!!)
        }

    }

    /**
     * Builds a dialog from a custom layout, sized from the dp_100 dimension, whose RecyclerView
     * lists the given titles through TextAdapter under the given name. It can be closed by
     * touching outside, by back, or by its close icon.
     */
    private fun showDialog(name: String, mList: ArrayList<String>) {
        val base: BaseDialog = BaseDialog(activity)
            .setCustomerContent(R.layout.commodity_plus_num_layout)
            .setHeightAndWidthParent(resources.getDimension(R.dimen.dp_100), resources.getDimension(R.dimen.dp_100))
        val mTvCouponTitle = base.containerView.findViewById<TextView>(R.id.mTitle)
        val mIvCloseDialog = base.containerView.findViewById<View>(R.id.mIvCloseDialog)
        val mRecyclerView = base.containerView.findViewById<RecyclerView>(R.id.mRecyclerView)
        mRecyclerView.setLayoutManager(LinearLayoutManager(activity))
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.setAdapter(TextAdapter(activity, name, mList))
        base.setCanceledOnTouchOutside(true)//点击外面是否消失
        base.setCancelable(true)
        base.show()
        mIvCloseDialog.setOnClickListener {
            base.dismiss()
        }
    }

    /**
     * Returns "first\nsecond" followed by a fixed suffix. Everything before the tail (second plus
     * suffix), including the newline, is drawn 1.7x, bold and red, and the tail is drawn 0.9x,
     * italic and gray.
     */
    private fun generateCenterSpannableText(money: String, des: String): SpannableString {
        // The split index is the total length minus the tail length. Example: first "A" and des
        // "(3)" with the 3-character suffix give length 8 and a tail of 6, so the upper spans
        // cover indices 0 to 2, which is "A\n".
        val s = String.format("%s\n%s", money, des + "件事情")

        val spannableString = SpannableString(s)

        // 上半部分：
        // relative-size
        spannableString.setSpan(
            RelativeSizeSpan(1.7f),
            0,
            spannableString.length - (des + "件事情").length,
            0
        )

        // bold-type
        spannableString.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            spannableString.length - (des + "件事情").length,
            0
        )

        // foreground color
        spannableString.setSpan(
            ForegroundColorSpan(UiUtils.getColor(R.color.textRed)),
            0,
            spannableString.length - (des + "件事情").length,
            0
        )

        // 下半部分：
        // relative-size
        spannableString.setSpan(
            RelativeSizeSpan(0.9f),
            spannableString.length - (des + "件事情").length,
            spannableString.length,
            0
        )

        // italic
        spannableString.setSpan(
            StyleSpan(Typeface.ITALIC),
            spannableString.length - (des + "件事情").length,
            spannableString.length,
            0
        )

        // foreground color
        spannableString.setSpan(
            ForegroundColorSpan(UiUtils.getColor(R.color.textGrayish)),
            spannableString.length - (des + "件事情").length,
            spannableString.length,
            0
        )

        return spannableString
    }


    /**
     * Initialize items(from retrieved data, if there is any).
     */
    private fun initData() {

        // Clearing first stops repeated calls from piling up titles.
        mDone?.clear()
        mNotDone?.clear()
        //如果文件中有数据，则加入到mToDoItemsArrayList中，没有的话，则直接把mToDoItemsArrayList初始化。
        mToDoItemsArrayList = LocallyStoredDataUtils.getLocallyStoredData(mStoreRetrieveData)
        for (i in 0 until mToDoItemsArrayList?.size!!) {
            val toDoItem = mToDoItemsArrayList!![i]
            val list =
                mItemBeanDt.findByName(toDoItem.getmUniqueTime())
            for (j in 0 until list?.size!!) {
                val bean = list.get(j)
                // The record's isDone flag alone decides which list its title joins.
                if (bean.isDone) {
                    mDone?.add(bean.title)
                } else {
                    mNotDone?.add(bean.title)
                }
            }
        }
        // i is the total record count, or 1 when there are none so both shares are 0. Each share
        // is size / i * 100. Example: 3 done, 1 not gives 75 and 25.
        val i = (mDone!!.size + mNotDone!!.size).coerceAtLeast(1)
        //饼图数据
        val pieEntries: MutableList<PieEntry> = ArrayList()
        // The done entry is added first so that it takes the first color below.
        pieEntries.add(
            PieEntry(
                mDone!!.size.toFloat() / i.toFloat() * 100,
                getString(R.string.yiwancheng)
            )
        )
        pieEntries.add(
            PieEntry(
                mNotDone!!.size.toFloat() / i.toFloat() * 100,
                getString(R.string.weiwancheng)
            )
        )
        txtTypeName.setText(getString(R.string.yiwancheng))
        // The raw float is shown without rounding, so 2 of 3 done gives "66.66667%".
        txtPercent.setText((mDone!!.size.toFloat() / i.toFloat() * 100).toString() + "%")
        // toInt truncates, so that same share sets the bar to 66.
        pbrPercent.setProgress((mDone!!.size.toFloat() / i.toFloat() * 100).toInt())
        txtTypeName1.setText(getString(R.string.weiwancheng))
        txtPercent1.setText((mNotDone!!.size.toFloat() / i.toFloat() * 100).toString() + "%")
        pbrPercent1.setProgress((mNotDone!!.size.toFloat() / i.toFloat() * 100).toInt())
        //对饼状图设置数据源
        val pds = PieDataSet(pieEntries, "")
        //饼状图颜色
        val colors: MutableList<Int> = ArrayList()
        // Colors pair with entries by position: the first goes to the done slice and the second to
        // the not-done slice.
        colors.add(resources.getColor(R.color.clr_FF2684FF))
        colors.add(resources.getColor(R.color.textMaple))
        pds.setColors(colors)
        val pd = PieData(pds)
        //设置是否显示数据实体(百分比，true:以下属性才有意义)
        pd.setDrawValues(true)
        pd.setValueTextSize(16f)
        pd.setValueTextColor(R.color.te_img_left_bottom)

        // The entry values are already shares of 100, so the formatter only renders them as
        // percentages.
        pd.setValueFormatter(PercentFormatter())
        // invalidate forces a redraw with the new data.
        pieChartView?.data = pd
        pieChartView?.invalidate()
    }

    /**
     * Holds the items read by the last initData call.
     */
    var mToDoItemsArrayList: ArrayList<ToDoItem>? = null
    private var mStoreRetrieveData: StoreRetrieveData? = null
    private val mItemBeanDt: LifeListItemBeanDaoDt = LifeListItemBeanDaoDt()
    /**
     * mDone and mNotDone hold sub-item titles, are null until init creates them, and are rebuilt
     * on each load.
     */
    var mDone: ArrayList<String>? = null
    var mNotDone: ArrayList<String>? = null

    override fun lazyLoad() {
    }

    /**
     * The spinner is switched on first. The reload is posted to the refresh layout's queue so that
     * it runs on the main thread after the current frame, and the spinner is switched off once
     * initData returns.
     */
    override fun onRefresh() {
        mDone?.clear()
        mNotDone?.clear()
        mRefreshLayout.setRefreshing(true)
        mRefreshLayout.post(Runnable { //添加数据
            initData()
            mRefreshLayout.setRefreshing(false)
        })
    }

    /**
     * Refreshes each time the fragment is shown again after being hidden, so changes made
     * elsewhere appear.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            println("shiming onHiddenChanged  ")
            onRefresh()
        }
    }

    companion object {

        /**
         * Creates the fragment with an empty argument bundle; no arguments are read back.
         */
        fun newInstance(): ShowCompleteFragment {
            val args = Bundle().apply {

            }
            val fragment = ShowCompleteFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
