/*
 * Shows recent conversion records in a RecyclerView, newest first and capped at twenty. Callers
 * push records through add and wipe them with clear. Each bind reads one ConvertHistory and writes
 * its formats, sizes and dimensions into the four text views held by VH. It also colours the size
 * change by its direction and prints the time as hours and minutes.
 */
package com.zenviria.workshop.newui.laboratory.imgformat;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 图片格式转换历史列表适配器
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.VH> {
    /**
     * Upper bound on kept records; older ones are dropped from the tail of the list.
     */
    private static final int MAX_ITEMS = 20;
    private final List<ConvertHistory> items = new ArrayList<>();

    /**
     * Inserts at index 0 so the newest record comes first, then trims from the end, so a 21st
     * record pushes out the oldest.
     */
    public void add(ConvertHistory item) {
        items.add(0, item);
        while (items.size() > MAX_ITEMS) {
            items.remove(items.size() - 1);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        // The count is taken before clearing, because the removal notice needs the old size.
        int count = items.size();
        items.clear();
        notifyItemRangeRemoved(0, count);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_img_format_history, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        ConvertHistory item = items.get(position);
        holder.tvTitle.setText(String.format("%s → %s",
                item.sourceFormat, item.targetFormat));
        holder.tvDetail.setText(String.format("%s → %s  |  %dx%d → %dx%d",
                formatSize(item.sourceSize),
                formatSize(item.resultSize),
                item.sourceWidth, item.sourceHeight,
                item.resultWidth, item.resultHeight));

        String sizeText = item.getSizeChangeText();
        holder.tvSizeChange.setText(sizeText);
        // Green when the result shrank below 99% of the source, red when the text shows growth
        // above 101%, and grey for unchanged or for a zero source size ("N/A").
        if (item.isCompressed()) {
            holder.tvSizeChange.setTextColor(Color.parseColor("#43A047"));
        } else if (sizeText.startsWith("↑")) {
            holder.tvSizeChange.setTextColor(Color.parseColor("#E53935"));
        } else {
            holder.tvSizeChange.setTextColor(Color.parseColor("#9E9E9E"));
        }

        // 时间格式化
        SimpleDateFormat sdf = new SimpleDateFormat(
                "HH:mm", Locale.getDefault());
        holder.tvTime.setText(sdf.format(new Date(item.timestamp)));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Uses binary units: below 1024 bytes the value is shown raw, below 1 MiB in KB with one
     * decimal, otherwise in MB with up to two. For example, 500 gives "500 B", 1536 gives "1.5 KB"
     * and 2621440 gives "2.5 MB".
     */
    private String formatSize(long bytes) {
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1024 * 1024) return new DecimalFormat("#.#").format(bytes / 1024.0) + " KB";
        return new DecimalFormat("#.##").format(bytes / (1024.0 * 1024.0)) + " MB";
    }

    static class VH extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvDetail;
        TextView tvSizeChange;
        TextView tvTime;

        VH(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_hist_title);
            tvDetail = itemView.findViewById(R.id.tv_hist_detail);
            tvSizeChange = itemView.findViewById(R.id.tv_hist_size_change);
            tvTime = itemView.findViewById(R.id.tv_hist_time);
        }
    }
}
