/*
 * RecyclerView adapter for a grid of calendar day cells. Cells with day 0 are blank padding, past
 * days are greyed out and cannot be clicked, and today has its own text colour. The selection is
 * stored as an adapter position. A click moves the highlight, redraws only the old and new cells,
 * and reports the date to the listener. setDays replaces the whole grid, and setSelected picks a
 * cell by date.
 */
package com.zenviria.workshop.newui.laboratory.futureletter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日历日期列表 Adapter：
 * 数字日期列表，可点击选中，选中项使用高亮背景 + 深色文字/14sp。
 */
public class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.DayHolder> {

    public interface OnDayClickListener {
        void onDayClick(int year, int month, int day);
    }

    private final List<DayItem> days = new ArrayList<>();
    /**
     * -1 means no cell is selected.
     */
    private int selectedPosition = -1;
    private final OnDayClickListener listener;
    private final long minDate;

    public CalendarAdapter(OnDayClickListener listener) {
        this.listener = listener;
        // minDate is the end of the current day at construction: 23:59:59, with the milliseconds
        // field left as it was.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        this.minDate = cal.getTimeInMillis();
    }

    public void setDays(List<DayItem> dayList) {
        days.clear();
        days.addAll(dayList);
        // The old position would point into the previous list, so the selection is cleared.
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Linear scan for the first matching cell; if none matches, the selection ends up cleared. The
     * month must follow the same convention as the DayItems.
     */
    public void setSelected(int year, int month, int day) {
        selectedPosition = -1;
        for (int i = 0; i < days.size(); i++) {
            DayItem item = days.get(i);
            if (item.day == day && item.year == year && item.month == month) {
                selectedPosition = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public DayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_calendar_day, parent, false);
        return new DayHolder(v);
    }

    @Override
    public void onBindViewHolder(DayHolder holder, int position) {
        DayItem item = days.get(position);
        TextView tv = holder.tvDay;
        // Padding cells get no text and no background, and the method returns before any click
        // listener is attached.
        if (item.day == 0) {
            tv.setText("");
            tv.setClickable(false);
            tv.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            return;
        }
        tv.setText(String.valueOf(item.day));
        // The selected check comes before isPast, so a past day chosen through setSelected still
        // shows as highlighted.
        if (position == selectedPosition) {
            tv.setBackgroundResource(R.drawable.bg_calendar_selected);
            tv.setTextColor(Color.parseColor("#4A4A4A"));
            // setTextSize(float) uses sp units, so this is 14sp, the same in every branch.
            tv.setTextSize(14);
        } else if (item.isPast) {
            tv.setTextColor(Color.parseColor("#33A09D98"));
            tv.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            tv.setTextSize(14);
            tv.setClickable(false);
            return;
        } else if (item.isToday) {
            tv.setTextColor(Color.parseColor("#8FA888"));
            tv.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            tv.setTextSize(14);
        } else {
            tv.setTextColor(Color.parseColor("#4A4A4A"));
            tv.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            tv.setTextSize(14);
        }
        tv.setClickable(true);
        tv.setOnClickListener(v -> {
            // Repeats the past-day guard inside the listener as well.
            if (item.isPast) return;
            int previousSelected = selectedPosition;
            // Reads the holder's current position rather than the bound one, since the item may
            // have moved since binding.
            selectedPosition = holder.getAdapterPosition();
            // Only the old and new cells are redrawn; -1 means there was no previous cell to
            // refresh.
            if (previousSelected >= 0) notifyItemChanged(previousSelected);
            notifyItemChanged(selectedPosition);
            if (listener != null) listener.onDayClick(item.year, item.month, item.day);
        });
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    /**
     * Plain value holder built by callers in this package; day 0 marks a blank cell.
     */
    public static class DayItem {
        int day;
        int year;
        int month;
        boolean isToday;
        boolean isPast;

        DayItem(int day, int year, int month, boolean isToday, boolean isPast) {
            this.day = day;
            this.year = year;
            this.month = month;
            this.isToday = isToday;
            this.isPast = isPast;
        }
    }

    static class DayHolder extends RecyclerView.ViewHolder {
        TextView tvDay;

        DayHolder(View itemView) {
            super(itemView);
            tvDay = itemView.findViewById(R.id.tv_day);
        }
    }
}
