package com.zenviria.workshop.ui.fragment.data

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleObserver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.flask.colorpicker.ColorPickerView
import com.flask.colorpicker.builder.ColorPickerClickListener
import com.flask.colorpicker.builder.ColorPickerDialogBuilder
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zenviria.base.BaseDialog
import com.zenviria.base.LogUtils
import com.zenviria.base.utils.ToastNativeLayoutUtils
import com.zenviria.base.weight.MultipleStatusView
import com.zenviria.workshop.R
import com.zenviria.workshop.dao.LifeListBeanDaoUtils
import com.zenviria.workshop.dao.LifeListItemBean
import com.zenviria.workshop.dao.LifeListItemBeanDaoDt
import com.zenviria.workshop.eventbusactivityscope.EventBusActivityScope
import com.zenviria.workshop.eventbusactivityscope.EventRefreshData
import com.zenviria.workshop.eventbusactivityscope.EventSaveData
import com.zenviria.workshop.ui.fragment.main.DataAdapter
import com.zenviria.workshop.utils.JsonUtils
import com.zenviria.workshop.utils.SPUtils

class NewAddLifeListFragment : BaseShiBieAddItemFragment(), View.OnClickListener {
    /**
     * Set to true by row changes reported by the adapter, colour picks, importance toggles, added
     * rows and title edits; onDestroyView reads it and then resets it.
     */
    var mDataChange = false
    private var mAdapter: DataAdapter? = null
    private lateinit var et_show_msg: EditText
    private var teBie: MenuItem? = null
    private var share: MenuItem? = null
    private lateinit var mToolBarAddList: Toolbar
    private lateinit var mSureCardView: CardView
    private var mColor: MenuItem? = null
    private var mABoutMe: MenuItem? = null
    /**
     * Starts from the item's stored colour and is applied to the title field and to every adapter
     * row.
     */
    var mSelectedColor = 0
    private lateinit var mToDoItem: ToDoItem
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var tupinashibieCardView: CardView
    private lateinit var userToDoDescription: EditText
    var mUniqueTime = ""
    /**
     * Title as loaded; onDestroyView compares the field's text against it to detect a rename, and
     * the share text uses this value, not the live field text.
     */
    var mTitleName = ""
    /**
     * The same store instance goes to the adapter and is used here for inserts, deletes and share
     * queries.
     */
    private val mItemBeanDt = LifeListItemBeanDaoDt()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tupinashibieCardView = view.findViewById<CardView>(R.id.tupinashibieCardView)
        userToDoDescription = view.findViewById<EditText>(R.id.userToDoDescription)
        et_show_msg = view.findViewById<EditText>(R.id.et_show_msg)
        mToolBarAddList = view.findViewById<Toolbar>(R.id.mToolBarAddList)
        mSureCardView = view.findViewById<CardView>(R.id.mSureCardView)
        mRecyclerView = view.findViewById<RecyclerView>(R.id.mRecyclerView)
        tupinashibieCardView.setOnClickListener {
            startClickWenziShibie()
        }
        init()
    }

    fun init() {
        mToDoItem = arguments?.getSerializable(ToDoItem::class.java.simpleName) as ToDoItem
        LogUtils.Sming("initListener mToDoItem  " + JsonUtils.toJson(mToDoItem))
        mSelectedColor = mToDoItem.getmColor()
        userToDoDescription.setTextColor(mSelectedColor)
        mTitleName = mToDoItem.getmTitleName()
        mUniqueTime = mToDoItem.getmUniqueTime()
        userToDoDescription.setText(mTitleName)
        setHasOptionsMenu(true)
        // The menu is inflated straight into the Toolbar, and initInflateMenu must run after this
        // because it looks the items up by id.
        mToolBarAddList.inflateMenu(R.menu.menu_add_life_list)
        initInflateMenu()
        mToolBarAddList.setTitle(getString(R.string.beiwangluxiangqing))
        mToolBarAddList.setNavigationIcon(R.drawable.ic_keyboard_backspace_black_24dp)
        // Hides the keyboard before popping so it does not stay open over the previous screen.
        mToolBarAddList.setNavigationOnClickListener({ view ->
            hideKeyboard(userToDoDescription)
            pop()
        })
        mSureCardView.setOnClickListener(this)

        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(_mActivity)
        // The adapter starts with null data and is filled by setNewData at the end of init.
        mAdapter = DataAdapter(_mActivity, null, mItemBeanDt)
        mRecyclerView.adapter = mAdapter
        mAdapter?.setAllTextColor(mSelectedColor)

        //列表项有改动时标记数据已变化。
        mAdapter?.setOnClickListener { s: String ->
            mDataChange = true
        }

        //设定好数据。
        val list: List<LifeListItemBean> = mItemBeanDt.findLikesData(mUniqueTime)
        // Rows are loaded from the store only once here; later additions reach the adapter through
        // addData, not through a reload.
        mAdapter?.setNewData(list,userToDoDescription)
    }

    /**
     * TextUtils.isEmpty treats null as empty, so content is never null in the else branch.
     */
    override fun onHandleResult(content: String?) {
        if (TextUtils.isEmpty(content)){
            activity?.let {
                ToastNativeLayoutUtils.toast(it,R.string.meiyoushururenheneirong)
            }
        }else{
            saveAndShowData(""+content)
        }
    }
    private fun initInflateMenu() {
        teBie = mToolBarAddList.getMenu().findItem(R.id.tebie)
        // The red icon is shown only for items that are already important; otherwise the menu's
        // own icon stays.
        if (mToDoItem.isImportant()) {
            teBie?.setIcon(R.drawable.ic_baseline_favorite_border_red_1)
        }
        share = mToolBarAddList.getMenu().findItem(R.id.share)
        mColor = mToolBarAddList.getMenu().findItem(R.id.mColor)
        mABoutMe = mToolBarAddList.getMenu().findItem(R.id.mABoutMe)
        // Opens a confirm dialog; confirming deletes the item's rows and its list record, posts
        // EventDeleteDataBean and pops, while closing just dismisses.
        mABoutMe?.setOnMenuItemClickListener {
            val dialog = BaseDialog(getActivity())
                .setCustomerContent(R.layout.sure_layout)
            dialog.findViewById<View>(R.id.mTitle)
            val mIvCloseDialog = dialog.getContainerView().findViewById<View>(R.id.mIvCloseDialog)
            val mSureCardView = dialog.getContainerView().findViewById<CardView>(R.id.mSureCardView)
            dialog.setCanceledOnTouchOutside(true)
            dialog.setCancelable(true)
            dialog.show()
            mIvCloseDialog.setOnClickListener(View.OnClickListener {
                dialog.dismiss()
            })
            mSureCardView.setOnClickListener({
                val bean = EventDeleteDataBean()
                bean.setToDoItem(mToDoItem)

                //真正的数据库删除去。
                mItemBeanDt.deleteAll(mToDoItem.getmUniqueTime())
                // Both deletes use the item's unique time and finish before the event is posted,
                // so listeners see the data already removed.
                LifeListBeanDaoUtils.deleteByTime(mToDoItem.getmUniqueTime())
                EventBusActivityScope.getDefault(_mActivity).post(bean)
                dialog.dismiss()
                pop() //退出去。。
            })
            true
        }
        share?.setOnMenuItemClickListener {
            showBottomSheetDialog()
            true
        }
        mColor?.setOnMenuItemClickListener {
            // The picker opens at a fixed initial colour, not at mSelectedColor.
            val dialog = ColorPickerDialogBuilder
                .with(getActivity())
                .setTitle(getString(R.string.xuanzheyuanse))
                .initialColor(Color.parseColor("#ff0000"))
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(16)
                .setPositiveButton(getString(R.string.queding),
                    ColorPickerClickListener { d: DialogInterface?, mColor: Int, lineColors: Array<Int> ->
                        mSelectedColor = mColor
                        // On OK the colour goes to the title field, the item and all rows, and the
                        // edit is flagged; Cancel changes nothing.
                        userToDoDescription.setTextColor(mSelectedColor)
                        mToDoItem.setmColor(mColor)
                        mDataChange = true
                        mAdapter?.setAllTextColor(mSelectedColor)
                    })
                .setNegativeButton(
                    R.string.quexiao,
                    DialogInterface.OnClickListener { dialog: DialogInterface, which: Int -> })
                .build()
            dialog.show()
            // getButton is called after show because the dialog's buttons are created only when it
            // is shown.
            val b1 = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            val b2 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            val colorButton1: Int =
                ContextCompat.getColor(requireContext(), R.color.clr_000000)
            val colorButton2: Int =
                ContextCompat.getColor(requireContext(), R.color.clr_000000)
            b1.setTextColor(colorButton1)
            b2.setTextColor(colorButton2)
            true
        }
        // Important items are unmarked at once; marking needs confirmation unless the user has
        // chosen not to be asked again.
        teBie?.setOnMenuItemClickListener {

            //点击一下。就不重要。再点击就重要。
            if (mToDoItem.isImportant()) {
                teBie?.setIcon(R.drawable.ic_baseline_favorite_border_24)
                mToDoItem.setIsImportant(false)
                mDataChange = true
                return@setOnMenuItemClickListener true
            }
            val msg = SPUtils.getString(
                SPUtils.sp_file_name,
                SPUtils.buzaitip, ""
            )
            // "2" is the value the buzaitixing card stores below; any other value, including the
            // "" default, leads on to the dialog.
            if (msg.equals("2")) {
                mToDoItem.setIsImportant(true)
                teBie!!.setIcon(R.drawable.ic_baseline_favorite_border_red_1)
                mDataChange = true
                return@setOnMenuItemClickListener true
            }
            val dialog = BaseDialog(getActivity())
                .setCustomerContent(R.layout.tebei_sure_layout)
            dialog.findViewById<View>(R.id.mTitle)
            val mIvCloseDialog = dialog.getContainerView().findViewById<View>(R.id.mIvCloseDialog)
            val mSureCardView = dialog.getContainerView().findViewById<CardView>(R.id.mSureCardView)
            val buzaitixing = dialog.getContainerView().findViewById<CardView>(R.id.buzaitixing)
            dialog.setCanceledOnTouchOutside(true)
            dialog.setCancelable(true)
            dialog.show()
            // Saves the skip preference and shows a toast, but neither dismisses the dialog nor
            // marks the item; the user still confirms or closes.
            buzaitixing.setOnClickListener({
                SPUtils.saveValue(SPUtils.sp_file_name, SPUtils.buzaitip, "2")
                activity?.let {
                    val fromHtml1 = it.getString(R.string.buzaitixing_des)
                    ToastNativeLayoutUtils.toast(it,fromHtml1)
                }
            })
            mIvCloseDialog.setOnClickListener(View.OnClickListener {
                dialog.dismiss()
            })
            // Only this confirm path marks the item important from the dialog.
            mSureCardView?.setOnClickListener(View.OnClickListener {
                mToDoItem.setIsImportant(true)
                teBie?.setIcon(R.drawable.ic_baseline_favorite_border_red_1)
                dialog.dismiss()
                mDataChange = true
            })
            true
        }
    }

    private fun hideKeyboard(et: EditText) {
        val imm =
            et.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the field's window token; flag 0 requests no special hide behaviour.
        imm.hideSoftInputFromWindow(et.windowToken, 0)
    }

    /**
     * Only the confirm card is handled; empty input shows a toast, otherwise the text is saved and
     * the field is cleared so it is not added twice.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.mSureCardView) {
            val s = et_show_msg.text.toString()
            if (TextUtils.isEmpty(s)) {
                activity?.let {
                    ToastNativeLayoutUtils.toast(it, R.string.meiyoushururenheneirong)
                }
            } else {
                saveAndShowData(s)
                et_show_msg.text.clear()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_add_list_layout
    }

    override fun initListener() {

    }

    override fun lazyLoad() {
    }

    /**
     * Decides whether to save. With an empty title and no rows, the flag is cleared, so even
     * colour or importance edits are dropped. Otherwise a new non-empty title counts as a change:
     * loaded "A" and field "B" sets the title to "B"; field "" keeps "A" and leaves the flag as it
     * was.
     */
    override fun onDestroyView() {
        //如果用户没有输入东西。title改变了，那么就应该改变，如果用户没有输入东西，title没有改变，那么就应该不保存了。
        val itemText = userToDoDescription.text.toString()
        val itemEditText: CharSequence = itemText
        val list: List<LifeListItemBean>? = mAdapter?.getData()
        // A null adapter list skips this branch and falls through to the title check.
        if (TextUtils.isEmpty(itemEditText) && list != null && list.size == 0) {
            mDataChange = false
        } else if (TextUtils.isEmpty(mTitleName)
            || mTitleName != itemText.toString()
        ) {
            if (!TextUtils.isEmpty(itemEditText)) {
                mToDoItem.setmTitleName(itemText)
                mDataChange = true
            }
        }
        // On a change the item is written through StoreRetrieveData.updateToNewFile before
        // EventSaveData is posted, and the flag is reset; with no change only a refresh event goes
        // out.
        if (mDataChange) {
            val eventSaveData = EventSaveData()
            // The event is logged before setToDoItem, so the log shows it without the item.
            LogUtils.Sming("  eventSaveData  " + JsonUtils.toJson(eventSaveData))
            eventSaveData.setToDoItem(mToDoItem)
            StoreRetrieveData.updateToNewFile(mToDoItem)
            EventBusActivityScope.getDefault(_mActivity).post(eventSaveData)
            mDataChange = false
        } else {
            val eventRefreshData = EventRefreshData()
            EventBusActivityScope.getDefault(_mActivity).post(eventRefreshData)
        }
        // super runs last so the title field and adapter are still readable above.
        super.onDestroyView()


    }

    companion object {
        fun newInstance(toDoItem: ToDoItem?): NewAddLifeListFragment {
            val args = Bundle()
            args.putSerializable(ToDoItem::class.java.simpleName, toDoItem)
            val fragment = NewAddLifeListFragment()
            fragment.setArguments(args)
            return fragment
        }
    }

    /**
     * Builds an unfinished row under the current item's unique time, shows it through the adapter,
     * then inserts it into the store, and flags the edit.
     */
    private fun saveAndShowData(data: String) {
        val bean = LifeListItemBean()
        bean.setIsDone(false)
        bean.setTitle(data)
        bean.setUniqueTime(mToDoItem.getmUniqueTime())
        //获取内存数据
        mAdapter?.addData(bean)
        //永久保存
        mItemBeanDt.insert(bean)
        mDataChange = true
    }

    override fun getPresenter(): LifecycleObserver? {
        return null
    }

    override fun getMultipleStatusView(): MultipleStatusView? {
        return null
    }


    /**
     * These accessors return the menu items found by initInflateMenu; they stay null until it
     * runs.
     */
    fun getTeBie(): MenuItem? {
        return teBie
    }

    fun setTeBie(teBie: MenuItem?) {
        this.teBie = teBie
    }


    fun getShare(): MenuItem? {
        return share
    }

    fun setShare(share: MenuItem?) {
        this.share = share
    }


    fun getMColor(): MenuItem? {
        return mColor
    }

    fun setMColor(mColor: MenuItem?) {
        this.mColor = mColor
    }


    fun getMABoutMe(): MenuItem? {
        return mABoutMe
    }

    fun setMABoutMe(mABoutMe: MenuItem?) {
        this.mABoutMe = mABoutMe
    }


    private fun showBottomSheetDialog() {
        // With no attached context, no dialog is built and each later call on it is skipped.
        val dialog: BottomSheetDialog? = context?.let { BottomSheetDialog(it) }
        dialog?.setContentView(R.layout.bottom_dialog_layout)
        // Clears the background of the sheet container.
        dialog?.delegate?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            ?.setBackgroundColor(resources.getColor(android.R.color.transparent))
        dialog?.show()
        //分享文本。
        val textShare = dialog?.findViewById<TextView>(R.id.textShare)
        textShare?.setOnClickListener {
            // Share text is built from the stored rows, not the adapter. For two rows it gives a
            // title line, then lines like "1:title" and "2:title", each followed by the done or
            // not-done string.
            val likesData: List<LifeListItemBean> = mItemBeanDt.findLikesData(mUniqueTime)
            val msg = StringBuffer()
            msg.append(getString(R.string.biaoti) + ":").append(mTitleName).append("\n")
            for (i in likesData.indices) {
                val bean: LifeListItemBean = likesData[i]
                val isDone: Boolean = bean.getIsDone()
                if (isDone) msg.append((i + 1).toString() + ":").append(bean.getTitle())
                    .append(" " + getString(R.string.yiwancheng)).append("\n") else msg.append(
                    (i + 1).toString() + ":"
                ).append(bean.getTitle()).append(" " + getString(R.string.weiwancheng))
                    .append("\n")
            }
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.putExtra(Intent.EXTRA_TEXT, msg.toString())
            shareIntent.setType("text/plain")
            startActivity(
                Intent.createChooser(
                    shareIntent,
                    getString(R.string.fenxiangdao)
                )
            )
            dialog?.dismiss()
        }
        val textSharePic = dialog?.findViewById<TextView>(R.id.textSharePic)
        textSharePic?.setOnClickListener {
            // Opens the image-share screen with the unique time, loaded title and the item's
            // stored colour, then closes the sheet.
            start(SharePNGFragment.newInstance(mUniqueTime,mTitleName,mToDoItem.getmColor()))
            dialog?.dismiss()
        }
        val quexiao = dialog?.findViewById<TextView>(R.id.quexiao)
        quexiao?.setOnClickListener { dialog?.dismiss() }
    }
}
