/*
 * Binds a list of TextAdapterBean rows into RecyclerView items inflated from led_text_item,
 * writing each bean's name into led_text_name in that bean's own typeface. The listener given to
 * setOn receives the tapped row's bean and position. It is read when the tap happens, so it may be
 * set or replaced at any time after binding.
 */
package com.zenviria.workshop.newui.home.led;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;

import java.util.List;

/**
 * The typeface list of the marquee: each row shows its name in its own typeface; a tap hands the
 * typeface to the listener.
 */
public class LEDTextAdapter extends RecyclerView.Adapter<LEDTextAdapter.Holder> {

    public interface OnItemSelectListener {
        void applyTypeface(TextAdapterBean textPenBean, int position);
    }

    private final Context mContext;
    /**
     * Kept as the caller's list, not copied, so the caller's later changes to it show only after a
     * notify call on this adapter.
     */
    private final List<TextAdapterBean> mList;
    private OnItemSelectListener mListener;

    public LEDTextAdapter(Context context, List<TextAdapterBean> list) {
        mContext = context;
        mList = list;
    }

    public void setOn(OnItemSelectListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params and leaves attaching to the RecyclerView.
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.led_text_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        TextAdapterBean bean = mList.get(position);
        holder.mName.setText(bean.mName);
        holder.mName.setTypeface(bean.mTypeface);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than taken from binding, so a row that
                // has moved since binding still reports its current bean. NO_POSITION, seen while
                // a row is being removed, skips the tap.
                int pos = holder.getAdapterPosition();
                if (mListener != null && pos != RecyclerView.NO_POSITION) {
                    mListener.applyTypeface(mList.get(pos), pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty list instead of throwing.
        return mList == null ? 0 : mList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView mName;

        Holder(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.led_text_name);
        }
    }
}
