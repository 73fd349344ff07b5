/*
 * Adapts a list of LifeListItemBean entries into read-only rows built from
 * share_png_in_class_layout. Each row shows the title and a checkbox that mirrors the done flag,
 * and done items get struck-through text. The activity is used to resolve colors, and the listener
 * and DAO handed in are stored on the adapter.
 */
package com.zenviria.workshop.ui.adapter;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.dao.LifeListItemBean;
import com.zenviria.workshop.dao.LifeListItemBeanDaoDt;

import java.util.ArrayList;
import java.util.List;

public class SharePNGAdapter extends RecyclerView.Adapter<SharePNGAdapter.ViewHolder> {

    FragmentActivity mFragmentActivity;
    private List<LifeListItemBean> items;
    OnClickListener mListener;
    LifeListItemBeanDaoDt mItemBeanDt;

    public SharePNGAdapter(final FragmentActivity activity, List<LifeListItemBean> items, LifeListItemBeanDaoDt mItemBeanDt) {
        this.mFragmentActivity = activity;
        this.mItemBeanDt = mItemBeanDt;
        // A null list becomes an empty one, so getItemCount and onBindViewHolder never dereference
        // null. A non-null list is kept by reference, so later changes to it show up once the
        // adapter is notified.
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
    }

    @NonNull
    @Override
    public SharePNGAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_png_in_class_layout, parent, false);
        return new SharePNGAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final SharePNGAdapter.ViewHolder holder, int position) {
        final LifeListItemBean bean = items.get(position);
        // Any exception from reading or formatting the title is swallowed, and the row keeps
        // whatever text its recycled holder already had.
        try {
            holder.mTVMultiSpecification.setText(String.format("%s", bean.getTitle()));
        } catch (Exception e) {
        }

        // Both branches set the checked state, color, paint flags and background, because holders
        // are recycled and any property left unset would carry over from the previous row. Done
        // rows get strike-through plus anti-aliasing, while setFlags(0) clears both.
        if (bean.getIsDone()) {
            holder.cbBought.setChecked(true);
            holder.mTVMultiSpecification.setTextColor(ContextCompat.getColor(mFragmentActivity, R.color.clr_000000));
            holder.mTVMultiSpecification.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            holder.mView.setBackgroundResource(R.drawable.ic_status_black_background_share_png);
        } else {
            holder.cbBought.setChecked(false);
            holder.mTVMultiSpecification.setTextColor(ContextCompat.getColor(mFragmentActivity, R.color.clr_000000));
            holder.mTVMultiSpecification.getPaint().setFlags(0);
            holder.mView.setBackgroundResource(R.drawable.ic_status_black_background_share_png);
        }
        // The checkbox only displays the done state here, and taps on it are disabled.
        holder.cbBought.setClickable(false);
    }

    /**
     * Stores the callback for callers; it is replaced on each call.
     */
    public void setOnClickListener(OnClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the three child views once per inflated row, so binding does no view searches.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTVMultiSpecification;
        private CheckBox cbBought;
        LinearLayout mView;

        public ViewHolder(View itemView) {
            super(itemView);
            mTVMultiSpecification = itemView.findViewById(R.id.mTVMultiSpecification);
            mView = itemView.findViewById(R.id.mView);
            cbBought = itemView.findViewById(R.id.cbBought);
        }
    }

    /**
     * Callback contract with a plain tap and a tap that carries the bean and the title view it was
     * shown in.
     */
    public interface OnClickListener {
        void onClick();

        void onItemClick(LifeListItemBean data, TextView view);
    }
}
