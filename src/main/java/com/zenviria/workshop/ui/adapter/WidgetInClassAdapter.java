/*
 * Binds LifeListItemBean entries into in_class_layout rows, styled by the done flag: grey
 * struck-through text on one background, or bg_btn-colored plain text on another. The checkbox is
 * hidden but still wired up, and a click on it flips the bean's done flag, saves it through the
 * static LifeListItemBeanDaoDt.update and restyles the row in place. A row tap goes to
 * mListener.onClick and a title tap goes to onItemClick with the bean, so setOnClickListener must
 * be called before the first tap.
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

public class WidgetInClassAdapter extends RecyclerView.Adapter<WidgetInClassAdapter.ViewHolder> {

    FragmentActivity mFragmentActivity;
    private List<LifeListItemBean> items;
    OnClickListener mListener;
    LifeListItemBeanDaoDt mItemBeanDt;

    public WidgetInClassAdapter(final FragmentActivity activity, List<LifeListItemBean> items, LifeListItemBeanDaoDt mItemBeanDt) {
        this.mFragmentActivity = activity;
        this.mItemBeanDt = mItemBeanDt;
        // A null list becomes an empty one, and a given list is kept by reference, not copied.
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.in_class_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final LifeListItemBean bean = items.get(position);
        // Exceptions while setting the title are swallowed, which leaves the recycled row's
        // previous text in place.
        try {
            holder.mTVMultiSpecification.setText(String.format("%s", bean.getTitle()));
        } catch (Exception e) {
        }

        // Every styled property is set in both branches so a recycled holder never keeps another
        // row's look. Done rows use textGrayish, strike-through and the hei background; open rows
        // use bg_btn, flags 0 and the plain background.
        if (bean.getIsDone()) {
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
        // Hidden, so the listener below runs only if the checkbox is shown again or clicked from
        // code.
        holder.cbBought.setVisibility(View.GONE);
        // A new listener is attached on each bind so it captures this position's bean. CheckBox
        // toggles its checked state before calling the listener, so isChecked already reports the
        // new value: a tap on an unchecked box takes the first branch.
        holder.cbBought.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.cbBought.isChecked()) {
                    holder.cbBought.setChecked(true);
                    holder.mTVMultiSpecification.setTextColor(ContextCompat.getColor(mFragmentActivity, R.color.textGrayish));
                    holder.mTVMultiSpecification.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    bean.setIsDone(true);
                    // Saves the new flag. The adapter is not notified, because the row was
                    // restyled directly above.
                    LifeListItemBeanDaoDt.update(bean);
                    holder.mView.setBackgroundResource(R.drawable.ic_status_black_hei_background);
                } else {
                    holder.cbBought.setChecked(false);
                    holder.mTVMultiSpecification.setTextColor(ContextCompat.getColor(mFragmentActivity, R.color.bg_btn));
                    holder.mTVMultiSpecification.getPaint().setFlags(0);
                    bean.setIsDone(false);
                    LifeListItemBeanDaoDt.update(bean);
                    holder.mView.setBackgroundResource(R.drawable.ic_status_black_background);
                }
            }
        });
        // mListener is called without a null check, so a tap before setOnClickListener has run
        // throws a NullPointerException.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onClick();
            }
        });
        // The title consumes its own taps, so they reach onItemClick with the bean and not the
        // row's onClick.
        holder.mTVMultiSpecification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onItemClick(bean, holder.mTVMultiSpecification);
            }
        });
    }

    /**
     * Replaces any earlier callback; each bound row reads the field at tap time, so rows already
     * on screen pick up the new one.
     */
    public void setOnClickListener(OnClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the title, container and checkbox views looked up once per inflated row.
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
     * Callback contract: onClick for row taps, and onItemClick for title taps with the bound bean
     * and its TextView.
     */
    public interface OnClickListener {
        void onClick();

        void onItemClick(LifeListItemBean data, TextView view);
    }
}
