/*
 * Renders each saved TimeZoneEntry as a clock row: the display name with its standard GMT offset,
 * the weekday and date, the current hour and minute in that zone, and the entry's image as
 * background. Each value is computed at bind time from the entry's name used as a time-zone ID, so
 * a row shows the time at the moment it was bound. The adapter copies entries into its own list
 * and passes taps on a row to the listener.
 */
package com.zenviria.workshop.newui.laboratory.world_clock;

import android.content.Context;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;

import java.util.ArrayList;
import java.util.TimeZone;

public class WorldClockAdapter extends RecyclerView.Adapter<WorldClockAdapter.InnerViewHolder> {

    private final OnAdapterClickListener onClickListener;
    private       Context context;
    private       ArrayList<TimeZoneEntry>  timeZoneEntryArrayList;

    public WorldClockAdapter(Context context, ArrayList<TimeZoneEntry> mArrayList, OnAdapterClickListener onClickListener) {
        if (this.timeZoneEntryArrayList == null) {
            this.timeZoneEntryArrayList = new ArrayList<>();
        }
        // A null list leaves the adapter empty, which is how WorldClockActivity creates it before
        // any data is loaded.
        if (mArrayList != null) {
            this.timeZoneEntryArrayList.addAll(mArrayList);
        }
        this.onClickListener = onClickListener;
        this.context = context;
    }

    @NonNull
    @Override
    public InnerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.world_clock_item_adapter_layout, parent, false);
        return new InnerViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull InnerViewHolder holder, final int position) {
        final TimeZoneEntry timeZoneEntry = timeZoneEntryArrayList.get(position);
        // Any exception in this block is swallowed, leaving the holder's views and listener as
        // they were before this bind.
        try {
            String timezoneDisplayName = timeZoneEntry.getName();
            int index = timezoneDisplayName.lastIndexOf('/');
            String shortDisplayName = timezoneDisplayName.substring(index + 1, timezoneDisplayName.length());
            // TimeZone.getTimeZone falls back to GMT for an unknown ID, so such a row shows "(GMT
            // + 00:00)".
            TimeZone timeZone = TimeZone.getTimeZone(timezoneDisplayName);
            // The raw offset excludes daylight saving. Example: Asia/Kolkata is +19,800,000 ms, so
            // n = 5 hours and m = 330 % 60 = 30 minutes, giving "(GMT + 05:30)"; a negative offset
            // uses its absolute value with a "-" mark.
            int n = Math.abs(timeZone.getRawOffset()) / (60 * 60 * 1000);
            int m = (Math.abs(timeZone.getRawOffset() / 60_000)) % 60;
            String mark = timeZone.getRawOffset() >= 0 ? "+" : "-";
            Time time = new Time(timezoneDisplayName);
            time.setToNow();
            // %A, %B and %e give the full weekday name, the full month name and the day of month
            // in that zone's local time.
            String timezoneInfo = time.format("%A %B %e"); //显示格式
            String gmt = String.format("(GMT %s %02d:%02d)", mark, n, m);
            holder.name.setText(timeZoneEntry.getChineseNameName() + " " + gmt);
            holder.date.setText(timezoneInfo);
            holder.time.setText(time.format("%H:%M"));
            int imageTag=timeZoneEntry.getImage();
            holder.ic_country.setBackgroundResource(imageTag);

            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickListener.onClick(timeZoneEntry);
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        return timeZoneEntryArrayList.size();
    }

    /**
     * Replaces all rows with a copy of data and redraws them; data must not be null.
     */
    public void setData(ArrayList<TimeZoneEntry> data) {
        timeZoneEntryArrayList.clear();
        timeZoneEntryArrayList.addAll(data);
        notifyDataSetChanged();
    }


    protected static class InnerViewHolder extends RecyclerView.ViewHolder {
        private final TextView name;
        private final ImageView ic_country;
        private final View layout;
        private final TextView time;
        private final TextView date;

        InnerViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.layout);
            ic_country = view.findViewById(R.id.ic_country);
            time = view.findViewById(R.id.time);
            name = view.findViewById(R.id.name);
            date = view.findViewById(R.id.date);
        }
    }

    public interface OnAdapterClickListener {
        void onClick(TimeZoneEntry timeZoneEntry);
    }
}
