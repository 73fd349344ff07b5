/*
 * Binds home entries into a list of MainItemView cells and supports drag-to-reorder through
 * ItemTouchHelperClass. onItemMoved shifts the dragged entry one slot at a time, swapping items
 * and main_order together so both lists stay index-aligned. It then notifies the RecyclerView and
 * the listener. Taps, long presses and moves all go to the single OnClickListener from
 * setOnClickListener, which must be set before cells are bound or dragged.
 */
package com.zenviria.workshop.newui.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.MyApplication;
import com.zenviria.workshop.R;
import com.zenviria.workshop.ui.view.ItemTouchHelperClass;
import com.zenviria.workshop.widget.MainItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainHomeAdapter extends RecyclerView.Adapter<MainHomeAdapter.ViewHolder>
        implements ItemTouchHelperClass.ItemTouchHelperAdapter {
    private List<MainHomeBean> items;
    /**
     * Each swap in onItemMoved uses the same indices here as in items, so this list needs at least
     * as many entries as items. Swaps change the very list object the caller passed in.
     */
    private List<String> main_order;
    private boolean moved;
    OnClickListener mListener;

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {

        // Moving 1 to 3 swaps slots (1,2) and then (2,3), so [A,B,C,D] becomes [A,C,D,B]. The else
        // branch mirrors this for upward moves, and equal positions swap nothing but still notify.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
                Collections.swap(main_order, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
                Collections.swap(main_order, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        mListener.onItemMoved();
        // Marks that a reorder happened; setItemMoved lets the owner overwrite the flag.
        moved = true;
    }

    public MainHomeAdapter(List<MainHomeBean> items, ArrayList<String> main_order) {
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
        this.main_order = main_order;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_home_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MainHomeBean bean = items.get(position);
        // Every cell gets the same fixed title colour, read through the application instance
        // rather than the cell's context.
        holder.mMainItemView.intData(bean.title, MyApplication.instance.getColor(R.color.clr_FF2684FF));
        holder.mMainItemView.setImageResource(bean.resID);
        holder.mMainItemView.setItemOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(bean);
            }
        });

        // This overload takes an OnLongClickListener, so it adds a long-press handler rather than
        // replacing the tap handler set just above.
        holder.mMainItemView.setItemOnClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mListener.onLongClick(bean);
                // Returning true consumes the long press, so no tap follows it.
                return true;
            }
        });

    }

    public void setOnClickListener(OnClickListener listener) {
        this.mListener = listener;
    }

    public void setItemMoved(boolean b) {
        moved = b;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onItemRemoved(int position) {

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        MainItemView mMainItemView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mMainItemView = itemView.findViewById(R.id.mMainItemView);
        }
    }

    /**
     * onItemMoved carries no positions; the receiver can read the new order from the main_order
     * list it passed in, which the swaps have already updated.
     */
    public interface OnClickListener {
        void onClick(MainHomeBean bean);

        void onLongClick(MainHomeBean bean);

        void onItemMoved();
    }
}
