/*
 * Shows a list of ClickDataBean entries as rows with an icon, a name and either an arrow or a
 * remove button, and reports taps to an OnItemListener. The adapter keeps its own copy of the
 * entries, filled by setData. Edit mode is one flag that every row reads when it is bound.
 * onRemove only reports the tap; a row leaves the list only when removeItem is called.
 */
package com.zenviria.workshop.newui.home.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.base.LogUtils;
import com.zenviria.workshop.R;
import com.zenviria.workshop.data.ClickDataBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义首页内容 RecyclerView 适配器
 * <p>
 * 支持编辑模式（显示删除按钮）和普通模式（显示箭头）
 */
public class CustomHomeAdapter extends RecyclerView.Adapter<CustomHomeAdapter.VH> {

    /**
     * The caller's list object is not kept: setData copies its elements here, so later changes to
     * that list show only after another setData.
     */
    private final List<ClickDataBean> items = new ArrayList<>();
    private final Context context;
    /**
     * Starts false. Each row reads it at bind time, so setEditMode has to rebind every row.
     */
    private boolean editMode = false;
    /**
     * May be null; both click handlers check it before calling.
     */
    private OnItemListener listener;

    public CustomHomeAdapter(Context ctx) {
        this.context = ctx;
    }

    public interface OnItemListener {
        void onClick(ClickDataBean bean);
        void onRemove(ClickDataBean bean, int position);
    }

    public void setListener(OnItemListener l) {
        this.listener = l;
    }

    /**
     * The list must not be null, since addAll would throw; an empty list clears the view.
     */
    public void setData(List<ClickDataBean> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void setEditMode(boolean edit) {
        this.editMode = edit;
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Positions outside 0..size-1 are ignored. notifyItemRangeChanged rebinds the rows that
     * shifted up; for example, removing position 1 from 5 items rebinds positions 1 to 3.
     */
    public void removeItem(int position) {
        if (position < 0 || position >= items.size()) return;
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size() - position);
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_custom_home, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        ClickDataBean bean = items.get(position);
        holder.tvName.setText(bean.getName());

        // 设置图标
        try {
            String iconName = bean.getResFatherName();
            String resName = bean.getResName();
            Context ctx = holder.itemView.getContext();
            // The bean's father name is passed as the resource type and its res name as the entry
            // name. getIdentifier returns 0 when no match exists, which falls back to unitBGRes
            // and then to tools_icon1.
            int resId = ctx.getResources().getIdentifier(
                    resName, iconName, ctx.getPackageName());
            if (resId != 0) {
                holder.ivIcon.setImageResource(resId);
            } else if (bean.unitBGRes != 0) {
                holder.ivIcon.setImageResource(bean.unitBGRes);
            } else {
                holder.ivIcon.setImageResource(R.mipmap.tools_icon1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (bean.unitBGRes != 0) {
                holder.ivIcon.setImageResource(bean.unitBGRes);
            } else {
                holder.ivIcon.setImageResource(R.mipmap.tools_icon1);
            }
            LogUtils.Sming(" onBindViewHolder " + e.toString());
        }

        // 编辑模式显示删除按钮，隐藏箭头
        holder.ivRemove.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.ivArrow.setVisibility(editMode ? View.GONE : View.VISIBLE);

        // 点击事件
        holder.itemView.setOnClickListener(v -> {
            // Row taps do nothing in edit mode.
            if (listener != null && !editMode) {
                listener.onClick(bean);
            }
        });

        holder.ivRemove.setOnClickListener(v -> {
            // The position is read when the tap happens, not captured at bind time, so it is
            // correct after earlier removals. A negative value means the holder no longer has a
            // position, and the tap is dropped.
            int pos = holder.getAdapterPosition();
            if (pos >= 0 && listener != null) {
                listener.onRemove(bean, pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the four child views once for each inflated row, so binding does not search the
     * view tree again.
     */
    static class VH extends RecyclerView.ViewHolder {
        final ImageView ivIcon;
        final TextView tvName;
        final ImageView ivArrow;
        final ImageView ivRemove;

        VH(@NonNull View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_item_icon);
            tvName = itemView.findViewById(R.id.tv_item_name);
            ivArrow = itemView.findViewById(R.id.iv_item_arrow);
            ivRemove = itemView.findViewById(R.id.iv_item_remove);
        }
    }
}
