/*
 * Binds a list of named pitches to card rows that show the name and the frequency with an Hz
 * suffix, and passes a tap on a row's card to the listener along with that row's bean. The list
 * given to the constructor is kept, not copied, and setData clears and refills that same list
 * before asking for a full refresh.
 */
package com.zenviria.workshop.newui.home.hz.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.base.LogUtils;
import com.zenviria.workshop.R;

import java.util.ArrayList;
import java.util.List;

public class YingHuItemAdapter extends RecyclerView.Adapter<YingHuItemAdapter.InnerViewHolder> {

    private List<YingHuBean> unitDataBeans;
    private final OnAdapterClickListener onClickListener;
    private Context mContext;
    int status;


    /**
     * A null list becomes a new empty list, so getItemCount and setData never meet null.
     */
    public YingHuItemAdapter(Context context, List<YingHuBean> datas, OnAdapterClickListener onClickListener) {
        if (datas == null) {
            unitDataBeans = new ArrayList<>();
        } else {
            unitDataBeans = datas;
        }
        this.onClickListener = onClickListener;
        mContext = context;

    }

    @Override
    public InnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.yinghu_item_adapter_layout, parent, false);
        return new InnerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(InnerViewHolder holder, int position) {
        // The listener is set on every bind and captures this row's bean, so a recycled holder
        // reports the bean it currently shows.
        YingHuBean yingHuBean = unitDataBeans.get(position);
        holder.mTitle.setText(yingHuBean.getName());
        // Concatenating the double gives text such as 261.63Hz, or 440.0Hz for A4.
        holder.mTitle1.setText(yingHuBean.getHz() + "Hz");
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.Sming(" onClick ");
                onClickListener.onClick(yingHuBean);
            }
        });
    }

    @Override
    public int getItemCount() {
        return unitDataBeans.size();
    }

    /**
     * Clears before adding, so passing the adapter's own list would leave it empty.
     */
    public void setData(ArrayList<YingHuBean> unitDataBeans) {
        this.unitDataBeans.clear();
        this.unitDataBeans.addAll(unitDataBeans);
        notifyDataSetChanged();
    }

    /**
     * Looks up the card and both text views once per inflated row, so each bind reuses them.
     */
    protected static class InnerViewHolder extends RecyclerView.ViewHolder {

        private final CardView layout;
        private final TextView mTitle;
        private final TextView mTitle1;


        InnerViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout);
            mTitle = itemView.findViewById(R.id.mTitle);
            mTitle1 = itemView.findViewById(R.id.mTitle1);
        }
    }

    /**
     * Receives the bean of the tapped row.
     */
    public interface OnAdapterClickListener {
        void onClick(YingHuBean binding);
    }

}
