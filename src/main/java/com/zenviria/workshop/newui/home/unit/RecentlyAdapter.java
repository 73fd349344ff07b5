/*
 * Shows a list of UnitDataBean entries as cards, each with a title and an image, and passes the
 * bean of a tapped card to the OnAdapterClickListener given to the constructor. The adapter keeps
 * one list object for its whole life: the constructor stores it, and setData empties and refills
 * that same list before redrawing. Each card looks up its image by resource name when it is bound,
 * and falls back to the bean's own resource id when the name does not resolve.
 */
package com.zenviria.workshop.newui.home.unit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.base.LogUtils;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.UnitDataBean;

import java.util.ArrayList;
import java.util.List;

public class RecentlyAdapter extends RecyclerView.Adapter<RecentlyAdapter.InnerViewHolder> {
    private List<UnitDataBean> unitDataBeans;
    private final OnAdapterClickListener onClickListener;
    private Context context;

    int status;

    /**
     * A null list becomes an empty ArrayList, so getItemCount returns 0 instead of failing. A
     * non-null list is stored as the same object, not copied, so setData later changes the
     * caller's list too.
     */
    public RecentlyAdapter(Context context, List<UnitDataBean> unitDataBeans, OnAdapterClickListener onClickListener) {
        if (unitDataBeans == null) {
            this.unitDataBeans = new ArrayList<>();
        } else {
            this.unitDataBeans = unitDataBeans;
        }
        this.onClickListener = onClickListener;
        this.context = context;
    }

    @NonNull
    @Override
    public InnerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.unit_item_recently_adapter_layout, parent, false);
        return new InnerViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull InnerViewHolder holder, int position) {
        UnitDataBean unitDataBean = unitDataBeans.get(position);
        holder.mTitle.setText(unitDataBean.getUnitName());
        try {
            String resFatherName = unitDataBean.getResFatherName();
            String resName = unitDataBean.getResName();
            Context context = holder.itemView.getContext();
            // getIdentifier treats resFatherName as the resource type and resName as the entry
            // name in this app's package. It returns 0 when no such resource exists, and the
            // branch below then uses the bean's background resource instead.
            int resID = context.getResources().getIdentifier(resName, resFatherName, context.getPackageName());
            if (resID != 0) {
                holder.image.setImageResource(resID);
            } else {
                holder.image.setImageResource(unitDataBean.getUnitBGRes());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If the lookup throws, the bean's background resource is used, or the fixed tools
            // icon when that id is 0.
            holder.image.setImageResource(unitDataBean.getUnitBGRes() != 0 ? unitDataBean.getUnitBGRes() : R.mipmap.tools_icon1);
            LogUtils.Sming(" onBindViewHolder " + e.toString());
        }

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.Sming(" onClick ");
                // unitDataBean is the bean bound in this call, so a recycled holder reports the
                // item it currently shows.
                onClickListener.onClick(unitDataBean);
            }
        });
    }

    @Override
    public int getItemCount() {
        return unitDataBeans.size();
    }

    /**
     * Clears and refills the list kept from the constructor, then redraws every row, because no
     * finer change notification is sent.
     */
    public void setData(ArrayList<UnitDataBean> data) {
        unitDataBeans.clear();
        unitDataBeans.addAll(data);
        notifyDataSetChanged();
    }

    protected static class InnerViewHolder extends RecyclerView.ViewHolder {
        private final CardView layout;
        private final TextView mTitle;
        private final ImageView image;
        private final ImageView mNiceImageView;

        InnerViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout);
            mTitle = itemView.findViewById(R.id.mTitle);
            image = itemView.findViewById(R.id.image);
            mNiceImageView = itemView.findViewById(R.id.mNiceImageView);
        }
    }

    public interface OnAdapterClickListener {
        void onClick(UnitDataBean unitDataBean);
    }
}
