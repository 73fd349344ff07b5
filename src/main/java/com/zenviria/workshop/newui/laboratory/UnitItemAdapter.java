/*
 * Shows a list of UnitDataBean items in a RecyclerView, each row inflated from
 * unit_item_adapter_layout with the bean's name as title and unitBGRes as image over a white
 * rounded card. onCreateViewHolder inflates a row and InnerViewHolder finds its views once.
 * onBindViewHolder fills those views and sends taps and long presses to the OnAdapterClickListener
 * together with the bound bean. The adapter keeps one list for its whole life: setData replaces
 * its contents in place, and getItemCount reads its size.
 */
package com.zenviria.workshop.newui.laboratory;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.base.LogUtils;
import com.zenviria.workshop.R;

import java.util.ArrayList;
import java.util.List;

public class UnitItemAdapter extends RecyclerView.Adapter<UnitItemAdapter.InnerViewHolder> {
    private List<UnitDataBean> unitDataBeans;
    private final OnAdapterClickListener onClickListener;
    private final Context context;

    public UnitItemAdapter(Context context, List<UnitDataBean> unitDataBeans, OnAdapterClickListener onClickListener) {
        // A null list becomes an empty one so getItemCount and setData still work. A non-null list
        // is stored as the same object, so setData later clears and refills the caller's own list.
        if (unitDataBeans == null) {
            this.unitDataBeans = new ArrayList<>();
        } else {
            this.unitDataBeans = unitDataBeans;
        }
        this.onClickListener = onClickListener;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull InnerViewHolder holder, int position) {
        final UnitDataBean bean = unitDataBeans.get(position);
        holder.mTitle.setText(bean.getUnitName());
        holder.image.setImageResource(bean.getUnitBGRes());
        //白色圆角背景
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(dp(14));
        gd.setColor(0xFFFFFFFF);
        // setStroke takes whole pixels, so the cast truncates: at density 1.5, dp(1) gives 1.5,
        // which becomes 1 px.
        gd.setStroke((int) dp(1), 0xFFE8ECF3);
        holder.flIconBg.setBackground(gd);
        // The lambdas capture this bind's bean, so when a recycled row is rebound its new
        // listeners report the new item.
        holder.layout.setOnClickListener(v -> {
            LogUtils.Sming(" onClick ");
            onClickListener.onClick(bean);
        });
        holder.layout.setOnLongClickListener(v -> {
            LogUtils.Sming(" onLongClick ");
            onClickListener.onLongClick(bean);
            // Returning true consumes the long press, so the click listener does not also fire for
            // it.
            return true;
        });
    }

    /**
     * Converts dp to pixels by multiplying by the display density. For example, at density 2.0,
     * dp(14) gives 28 px.
     */
    private float dp(float v) {
        return v * context.getResources().getDisplayMetrics().density;
    }

    @NonNull
    @Override
    public InnerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.unit_item_adapter_layout, parent, false);
        return new InnerViewHolder(view);
    }

    @Override
    public int getItemCount() {
        int itemSize = unitDataBeans.size();
        return itemSize;
    }

    /**
     * 更新单元格内容
     */
    public void setData(ArrayList<UnitDataBean> list) {
        // Clearing and copying keeps the adapter on the same list object. notifyDataSetChanged
        // redraws every row because no finer change is reported.
        unitDataBeans.clear();
        unitDataBeans.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Caches the views of one inflated row so that binding does not search the layout again.
     */
    protected static class InnerViewHolder extends RecyclerView.ViewHolder {
        private final FrameLayout layout;
        private final TextView mTitle;
        private final ImageView image;
        private final FrameLayout flIconBg;
        private final ImageView mNiceImageView;

        InnerViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.layout);
            flIconBg = view.findViewById(R.id.fl_icon_bg);
            mTitle = view.findViewById(R.id.mTitle);
            image = view.findViewById(R.id.image);
            mNiceImageView = view.findViewById(R.id.mNiceImageView);

        }
    }

    /**
     * Implemented by the adapter's owner. Both callbacks receive the bean bound to the row that
     * was touched.
     */
    public interface OnAdapterClickListener {

        void onClick(UnitDataBean bean);

        void onLongClick(UnitDataBean bean);

    }
}
