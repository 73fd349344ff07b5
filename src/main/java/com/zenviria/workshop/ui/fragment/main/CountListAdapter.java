/*
 * Feeds a RecyclerView with CountList rows inflated from item_count_list. The adapter holds one
 * list, which setNewData and clear rewrite in place before a full refresh. Each bound row tints
 * its progress bar with the item's color and reports the item's type name to the one listener set
 * through setOnClickListener.
 */
package com.zenviria.workshop.ui.fragment.main;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.ui.CountList;
import com.zenviria.workshop.ui.view.ZProgressBar;

import java.util.ArrayList;
import java.util.List;

public class CountListAdapter extends RecyclerView.Adapter<CountListAdapter.ViewHolder> {

    /**
     * When the caller passes a list, this is that same list object, so changes from clear and
     * setNewData appear in the caller's list too.
     */
    private List<CountList> items;
    private Activity mActivity;

    public class ViewHolder extends RecyclerView.ViewHolder {
        ZProgressBar pbr_percent;
        ImageView img_icon;
        TextView txt_type_name;
        TextView txt_total_money;
        TextView txt_percent;
        TextView mTipName;
        View mLayout;

        public ViewHolder(View view) {
            super(view);

            pbr_percent = view.findViewById(R.id.pbr_percent);
            img_icon = view.findViewById(R.id.img_icon);
            txt_type_name = view.findViewById(R.id.txt_type_name);
            txt_total_money = view.findViewById(R.id.txt_total_money);
            txt_percent = view.findViewById(R.id.txt_percent);
            mLayout = view.findViewById(R.id.mLayout);
        }
    }

    /**
     * A null list is replaced by an empty one, so getItemCount, clear and setNewData never meet
     * null.
     */
    public CountListAdapter(Activity mActivity, List<CountList> itemProducts) {
        this.mActivity = mActivity;
        if (null == itemProducts) {
            items = new ArrayList<>();
        } else {
            items = itemProducts;
        }
    }

    public void setNewData(List<CountList> mData) {
        // The copy comes first because mData may be the very list held in items, and clearing
        // items would then empty mData before addAll read from it.
        List<CountList> newData = new ArrayList<>(mData);
        items.clear();
        items.addAll(newData);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_count_list, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final CountList item = items.get(position);
        try {
            // The listener field is read on each click rather than at bind time, so a listener set
            // after binding still gets clicks from rows already on screen.
            holder.mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mClickListener != null) {
                        mClickListener.onClick(item.getTypeName());
                    }
                }
            });
            holder.pbr_percent.setProgressColor(item.getColor());
        } catch (Exception e) {

        }
    }

    /**
     * Stays null until setOnClickListener is called, and row clicks are dropped until then.
     */
    OnAdapterClickListener mClickListener;

    public void setOnClickListener(OnAdapterClickListener listener) {
        mClickListener = listener;
    }

    public interface OnAdapterClickListener {
        void onClick(String typeName);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }
}
