/*
 * Shows a list of LifeListItemBean entries as checkable rows and lets the user mark each one done
 * or not done in place. Tapping a row's checkbox restyles that row at once, sets or clears the
 * item's completion text, and saves the item through LifeListItemBeanDaoDt.update. Taps on the
 * whole row and on the title text are passed to the OnClickListener given to setOnClickListener.
 * Because those handlers call mListener directly, the listener must be set before the user can tap
 * a row.
 */
package com.zenviria.workshop.ui.fragment.main;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.dao.LifeListItemBean;
import com.zenviria.workshop.dao.LifeListItemBeanDaoDt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class InClassAdapter extends RecyclerView.Adapter<InClassAdapter.ViewHolder> {

    FragmentActivity mFragmentActivity;
    LifeListItemBeanDaoDt mItemBeanDt;

    /**
     * Holds the caller's list by reference, not a copy; a null list becomes an empty one so
     * getItemCount can return 0.
     */
    private List<LifeListItemBean> items;

    OnClickListener mListener;

    public void setOnClickListener(OnClickListener listener) {
        this.mListener = listener;
    }

    private static final int VIEW_TYPE_ITEM = 1;

    public InClassAdapter(FragmentActivity fragmentActivity, List<LifeListItemBean> items, LifeListItemBeanDaoDt daoDt) {
        this.mFragmentActivity = fragmentActivity;
        this.mItemBeanDt = daoDt;
        // Stable ids come from getItemId, which returns the row position, so an id is tied to the
        // row's place in the list rather than to its item.
        setHasStableIds(true);
        if (null == items) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns VIEW_TYPE_ITEM for every position, so every row is inflated
        // here.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.in_class_layout, parent, false);
            return new ViewHolder(view);
        }
        return null;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTVMultiSpecification;
        LinearLayout mView;

        private CheckBox cbBought;

        public ViewHolder(View view) {
            super(view);
            mTVMultiSpecification = view.findViewById(R.id.mTVMultiSpecification);
            mView = view.findViewById(R.id.mView);
            cbBought = view.findViewById(R.id.cbBought);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LifeListItemBean item = items.get(position);

        try {
            // Formatting with "%s" shows a null title as the text "null"; any exception is ignored
            // so the rest of the row still binds.
            holder.mTVMultiSpecification.setText(String.format("%s", item.getTitle()));
        } catch (Exception ignore) {
        }

        // Both branches set the checkbox, text colour, strike-through and background because
        // holders are recycled, and a previous item's look must not carry over. Done rows get grey
        // struck-through text; open rows get plain text in the button colour.
        if (item.getIsDone()) {
            holder.cbBought.setChecked(true);
            holder.mTVMultiSpecification.setTextColor(ContextCompat.getColor(mFragmentActivity, R.color.textGrayish));

            holder.mTVMultiSpecification.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            holder.mView.setBackgroundResource(R.drawable.ic_status_black_hei_background);
        } else {
            holder.cbBought.setChecked(false);
            holder.mTVMultiSpecification.setTextColor(ContextCompat.getColor(mFragmentActivity, R.color.bg_btn));
            holder.mTVMultiSpecification.getPaint().setFlags(0);
            holder.mView.setBackgroundResource(R.drawable.ic_status_black_background);
        }

        // The listener is set again on each bind, so it always acts on the item last bound to this
        // holder. The CheckBox has already toggled itself when onClick runs, so isChecked gives
        // the new state.
        holder.cbBought.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.cbBought.isChecked()) {
                    holder.cbBought.setChecked(true);
                    holder.mTVMultiSpecification.setTextColor(ContextCompat.getColor(mFragmentActivity, R.color.textGrayish));
                    holder.mTVMultiSpecification.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    item.setIsDone(true);

                    // The pattern gives the date and the 24-hour time in the default locale; the
                    // result fills the argument of the completion string resource.
                    SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    String dateString = format1.format(new Date());
                    item.setItemCompleteTime(mFragmentActivity.getString(R.string.daibanxiangqingwanchengyu, dateString));

                    // Saves the item through the static update method, not through the mItemBeanDt
                    // field.
                    LifeListItemBeanDaoDt.update(item);
                    holder.mView.setBackgroundResource(R.drawable.ic_status_black_hei_background);
                } else {
                    holder.cbBought.setChecked(false);
                    holder.mTVMultiSpecification.setTextColor(ContextCompat.getColor(mFragmentActivity, R.color.bg_btn));

                    holder.mTVMultiSpecification.getPaint().setFlags(0);
                    item.setIsDone(false);

                    // An empty string is stored as the completion time when a done item is
                    // unchecked.
                    item.setItemCompleteTime("");

                    LifeListItemBeanDaoDt.update(item);
                    holder.mView.setBackgroundResource(R.drawable.ic_status_black_background);
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onClick();
            }
        });

        // The title has its own listener, so a tap on the title calls onItemClick with the item
        // and its TextView, not the row's onClick.
        holder.mTVMultiSpecification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onItemClick(item, holder.mTVMultiSpecification);
            }
        });
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_ITEM;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * onItemClick receives the tapped item and its title view; onClick has no arguments and is
     * used for taps on the row outside the title.
     */
    public interface OnClickListener {
        void onItemClick(LifeListItemBean mBean, TextView mTVMultiSpecification);

        void onClick();
    }
}
