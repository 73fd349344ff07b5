/*
 * Shows TimeZoneEntry rows, each with the entry's chineseName text and image resource, and hands a
 * tapped row's entry to the listener given at construction. The adapter keeps its own copy of the
 * entries, filled in the constructor and replaced wholesale by setData.
 */
package com.zenviria.workshop.newui.laboratory.world_clock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;

import java.util.ArrayList;

public class TimeZoneAdapter extends RecyclerView.Adapter<TimeZoneAdapter.InnerViewHolder> {

    int  status;
    private final OnAdapterClickListener onClickListener;
    private       Context context;
    private       ArrayList<TimeZoneEntry>  timeZoneEntryArrayList;

    /**
     * mArrayList must not be null, since addAll on null throws NullPointerException; its elements
     * are copied, so later changes to the caller's list do not alter the rows.
     */
    public TimeZoneAdapter(Context context, ArrayList<TimeZoneEntry> mArrayList, OnAdapterClickListener onClickListener) {
        if (this.timeZoneEntryArrayList == null) {
            this.timeZoneEntryArrayList = new ArrayList<>();
        }
        this.timeZoneEntryArrayList.addAll(mArrayList);
        this.onClickListener = onClickListener;
        this.context = context;
    }

    @NonNull
    @Override
    public InnerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.time_zone_item_adapter_layout, parent, false);
        return new InnerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull InnerViewHolder holder, int position) {
        final TimeZoneEntry timeZoneEntry = timeZoneEntryArrayList.get(position);
        holder.name.setText(timeZoneEntry.getChineseNameName());
        holder.image.setImageResource(timeZoneEntry.getImage());
        // A new listener is set on each bind, replacing the one from the holder's previous
        // position, so a tap reports the entry now shown.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickListener.onClick(timeZoneEntry);
            }
        });
    }

    @Override
    public int getItemCount() {
        return timeZoneEntryArrayList.size();
    }

    /**
     * Clears and refills the same list object, then redraws every row; passing the adapter's own
     * list would empty it before addAll runs.
     */
    public void setData(ArrayList<TimeZoneEntry> data) {
        timeZoneEntryArrayList.clear();
        timeZoneEntryArrayList.addAll(data);
        notifyDataSetChanged();
    }


    protected static class InnerViewHolder extends RecyclerView.ViewHolder {
        private final TextView name;
        private final ImageView image;
        private final View layout;

        InnerViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.layout);
            image = view.findViewById(R.id.image);
            name = view.findViewById(R.id.name);
        }
    }

    public interface OnAdapterClickListener {
        void onClick(TimeZoneEntry timeZoneEntry);
    }
}
