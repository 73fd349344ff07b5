/*
 * Binds to-do items to a home-page list that can be reordered by dragging, drawing each row as
 * either an image card or a colored card with a nested list. For the colored card, convert looks
 * up the row's entries by its unique time through the injected DAO, filters or orders them by a
 * stored preference, and hands them to a new InClassAdapter. onItemMoved reorders the adapter's
 * data in place and raises a flag that callers read through getItemMoved. Clicks from both the row
 * and the nested list go to one OnClickListener, registered with setOnClickListener.
 */
package com.zenviria.workshop.ui.fragment.main

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zenviria.base.LogUtils
import com.zenviria.workshop.R
import com.zenviria.workshop.dao.LifeListItemBean
import com.zenviria.workshop.dao.LifeListItemBeanDaoDt
import com.zenviria.workshop.ui.fragment.data.ToDoItem
import com.zenviria.workshop.ui.view.ItemTouchHelperClass
import com.zenviria.workshop.ui.view.TitleTipTextView
import com.zenviria.workshop.utils.SPUtils
import com.zenviria.workshop.utils.TimeConverter
import java.util.Collections

class HomePageAdapter(activity: FragmentActivity?, item: LifeListItemBeanDaoDt) :
BaseQuickAdapter<ToDoItem, BaseViewHolder>(R.layout.book_keep_item_layout, null), ItemTouchHelperClass.ItemTouchHelperAdapter {


    private var mListener: OnClickListener? = null
    val mFragmentActivity: FragmentActivity?
    val mItemBeanDt: LifeListItemBeanDaoDt

    /**
     * Scratch list shared by every convert call; it is cleared and refilled each time and then
     * given to that row's nested adapter.
     */
    private val newArray = ArrayList<LifeListItemBean>()
    /**
     * Only set to true inside this class; it is a public var, so outside code may clear it.
     */
    var mMoved = false

    init {
        mFragmentActivity = activity
        mItemBeanDt = item
    }

    /**
     * Moves one item by swapping it with each neighbour in turn, so the items between shift by one
     * place. For example, moving 1 to 3 swaps (1,2) and then (2,3): the item ends at 3 and the two
     * items after it each move up one place.
     */
    override fun onItemMoved(fromPosition: Int, toPosition: Int) {
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(mData, i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(mData, i, i - 1)
            }
        }
        notifyItemMoved(fromPosition, toPosition)

        mMoved = true
    }

    fun getItemMoved(): Boolean {
        return mMoved
    }

    override fun onItemRemoved(position: Int) {
 
    }

    /**
     * Fills one row. Rows with itemType 1 return early as image cards. Other rows show the title
     * and time and also rebuild the nested list of entries.
     */
    override fun convert(holder: BaseViewHolder, item: ToDoItem) {
        val mTextViewBookName = holder.getView<TitleTipTextView>(R.id.mTitleTipTextView)
        val mImageTextViewBookName = holder.getView<TextView>(R.id.mTitleTipTextViewImage)
        val mImageTextViewBookTime = holder.getView<TextView>(R.id.mTitleTipTextViewImageTime)
        val mLayoutBG = holder.getView<LinearLayout>(R.id.mLayoutBG)
        val mLayout = holder.getView<RecyclerView>(R.id.mRecyclerView)
        val mImage = holder.getView<ImageView>(R.id.image)
        val layout = holder.getView<View>(R.id.mLayout)
        val imageLayout = holder.getView<View>(R.id.imageLayout)
        val mTVTime = holder.getView<TextView>(R.id.tv_time);


        val mUniqueTime = item.getmUniqueTime()
        // The layout's background must be a GradientDrawable, or this cast throws.
        val bg = mLayoutBG.background as GradientDrawable

        // A color of 0 means none is set, so a fixed fallback color is used instead.
        if (item.getmColor() == 0) {
            bg.setColor(Color.parseColor("#b89bff"))
        } else {
            bg.setColor(item.getmColor())
        }

        // Both click areas report the whole item. With no listener set, clicks are ignored.
        layout.setOnClickListener {
            mListener?.onClick(item)
        }

        imageLayout.setOnClickListener {
            mListener?.onClick(item)
        }

        if (item.itemType == 1) {
            mLayoutBG.visibility = View.GONE
            imageLayout.visibility = View.VISIBLE
            //加载网络图片
            Glide.with(mContext).load(item.imageUrl).thumbnail(0.5f).into(mImage)

            if (TextUtils.isEmpty(mUniqueTime)) {
                mImageTextViewBookTime.visibility = View.GONE
            } else {
                mImageTextViewBookTime.visibility = View.VISIBLE
                mImageTextViewBookTime.text = TimeConverter.convertTime(item.getmUniqueTime())
            }

            if (TextUtils.isEmpty(item.getmTitleName())) {
                mImageTextViewBookName.visibility = View.GONE
            } else {
                mImageTextViewBookName.visibility = View.VISIBLE
                mImageTextViewBookName.text = item.getmTitleName()
            }

            if (item.isImportant) {
                mImageTextViewBookName.setTextColor(Color.parseColor("#ce0e2d"))
                mImageTextViewBookTime.setTextColor(Color.parseColor("#ce0e2d"))
            }else{
                mImageTextViewBookName.setTextColor(Color.parseColor("#007DD1"))
                mImageTextViewBookTime.setTextColor(Color.parseColor("#007DD1"))
            }
            // Image cards stop here, so no nested list is looked up or bound for them.
            return
        } else {
            mLayoutBG.visibility = View.VISIBLE
            imageLayout.visibility = View.GONE
            if (TextUtils.isEmpty(mUniqueTime)) {
                mTVTime.visibility = View.GONE
            } else {
                mTVTime.visibility = View.VISIBLE
                mTVTime.text = TimeConverter.convertTime(item.getmUniqueTime())
            }

            if (TextUtils.isEmpty(item.getmTitleName())) {
                mTextViewBookName.visibility = View.GONE
            } else {
                mTextViewBookName.visibility = View.VISIBLE
                mTextViewBookName.setText(item.getmTitleName())
            }

            if (item.isImportant) {
                mTextViewBookName.setTitleImportantBG()
            } else {
                mTextViewBookName.setTitleNormalBG()
            }
        }


        // Entries are found by the row's unique time string.
        val dataList = mItemBeanDt.findByName(item.getmUniqueTime())
        LogUtils.Sming(" dataList " + dataList)
        newArray.clear();
        // When the preference is missing it reads as "no". With "yes", only entries that are not
        // done are shown.
        if (SPUtils.getString(SPUtils.sp_file_name, SPUtils.show_success_data, "no") == "yes") {
            for (itemSrc in dataList) {
                if (!itemSrc.isDone) {
                    newArray.add(itemSrc)
                }
            }
        } else {
            // Done entries go at the end and other entries are inserted at index 0, which also
            // reverses their order. For example, [A done, B, C] gives [A], then [B, A], then [C,
            // B, A].
            for (itemSrc in dataList) {
                if (itemSrc.isDone) {
                    newArray.add(itemSrc)
                } else {
                    newArray.add(0, itemSrc)
                }
            }
        }


        val inClassAdapter = InClassAdapter(mFragmentActivity, newArray, mItemBeanDt)
        mLayout.adapter = inClassAdapter
        mLayout.setHasFixedSize(true)
        mLayout.itemAnimator = DefaultItemAnimator()
        mLayout.layoutManager = LinearLayoutManager(mFragmentActivity)
        // Sets the nested pool's limit to zero for the view type this adapter reports at position
        // 0, so views of that type are not kept for reuse.
        mLayout.recycledViewPool.setMaxRecycledViews(getItemViewType(0), 0)
        // Forwards nested clicks. A plain click reports this row's item, not the nested entry.
        inClassAdapter.setOnClickListener(object : InClassAdapter.OnClickListener {
            override fun onItemClick(bean: LifeListItemBean, mTVMultiSpecification: TextView) {
                mListener?.onItemClick(bean, mTVMultiSpecification)
            }

            override fun onClick() {
                mListener?.onClick(item)
            }
        })
    }

    fun setOnClickListener(listener: OnClickListener) {
        mListener = listener
    }

    interface OnClickListener {
        fun onItemClick(bean: LifeListItemBean, mTVMultiSpecification: TextView)
        fun onClick(item: ToDoItem)
    }
}
