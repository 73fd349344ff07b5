/*
 * Adapter that shows ClickDataBean entries as grid cells with a name and an optional icon found by
 * resource name. It forwards taps and long presses on each cell to an OnAdapterClickListener
 * supplied by the owning screen. The owner loads the data and pushes it in through setData, which
 * replaces the list and redraws every cell. Icons are looked up at bind time with getIdentifier,
 * using resName and resFatherName as the resource name and type within the app's own package.
 */
package com.zenviria.workshop.newui.collect;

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

public class CollectItemAdapter extends
        RecyclerView.Adapter<CollectItemAdapter.InnerViewHolder> {

    /**
     * Never null after construction. setData clears and refills this same list, so a list passed
     * to the constructor is changed by later setData calls.
     */
    private List<ClickDataBean> unitDataBeans;
    private final OnAdapterClickListener onClickListener;
    int status;
    private Context context;


    /**
     * The context is used both to inflate cells and to resolve icon names, so it must be able to
     * reach the app's resources.
     */
    public CollectItemAdapter(Context context, List<ClickDataBean> data, OnAdapterClickListener onClickListener) {
        if (data == null) {
            unitDataBeans = new ArrayList<>();
        } else {
            unitDataBeans = data;
        }
        this.onClickListener = onClickListener;
        this.context = context;
    }

    @NonNull
    @Override
    public InnerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.collect_item_adapter_layout,
                parent, false);
        return new InnerViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull InnerViewHolder holder, int position) {
        ClickDataBean clickDataBean = unitDataBeans.get(position);
        LogUtils.Sming(" onBindViewHolder  " + clickDataBean.unitBGRes);
        holder.button_tip.setText(clickDataBean.getName());
        // An icon is looked up only when resFatherName is set; if it is null or empty, the icon
        // view keeps whatever visibility and image it already had.
        if (clickDataBean.resFatherName != null && !clickDataBean.resFatherName.isEmpty()) {
            // 按资源名字获取资源ID
            int resIds = context.getResources().getIdentifier(clickDataBean.resName, clickDataBean.resFatherName,
                    context.getPackageName());
            // getIdentifier returns 0 when no resource with that name and type exists. For
            // example, resName "star" with type "drawable" yields 0 if no such drawable exists,
            // and the icon is hidden with INVISIBLE, so the cell keeps its space.
            if (resIds != 0) {
                holder.src.setImageResource(resIds);
                holder.src.setVisibility(View.VISIBLE);
            } else {
                holder.src.setVisibility(View.INVISIBLE);
            }
        }
        // Listeners are reattached on every bind and capture this position's bean, so a recycled
        // holder reports the entry it currently shows.
        holder.button_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.Sming(" onClick ");
                onClickListener.onClick(clickDataBean);
            }
        });

        holder.button_layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                LogUtils.Sming(" onLongClick ");
                onClickListener.onLongClick(clickDataBean);
                // Returning true consumes the long press, so the tap listener does not also fire
                // after it.
                return true;
            }
        });

    }

    @Override
    public int getItemCount() {
        return unitDataBeans.size();
    }

    /**
     * Copies the given items into the adapter's own list rather than keeping the caller's list. An
     * empty list leaves zero cells.
     */
    public void setData(ArrayList<ClickDataBean> clickDataBeans) {
        unitDataBeans.clear();
        unitDataBeans.addAll(clickDataBeans);
        // A full refresh rebinds every cell, because no per-item change information is kept.
        notifyDataSetChanged();
    }

    public interface OnAdapterClickListener {
        void onClick(ClickDataBean bean);

        void onLongClick(ClickDataBean bean);
    }

    /**
     * Holds the clickable cell container, the name text and the icon view found once when the cell
     * is created.
     */
    protected static class InnerViewHolder extends RecyclerView.ViewHolder {
        private final View button_layout;
        private final TextView button_tip;
        private final ImageView src;


        InnerViewHolder(View view) {
            super(view);
            button_layout = view.findViewById(R.id.button_layout);
            button_tip = view.findViewById(R.id.button_tip);
            src = view.findViewById(R.id.src);
        }
    }

}
