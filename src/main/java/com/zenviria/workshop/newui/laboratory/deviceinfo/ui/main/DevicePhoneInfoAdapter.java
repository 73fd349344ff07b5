/*
 * Lists device-information pairs of title and value, showing pairs with no value as section
 * headings and the rest as copyable rows. setData replaces the whole list and redraws it;
 * onBindViewHolder picks heading or value styling per row; tapping a value row puts "title: value"
 * on the clipboard and shows a short toast.
 */
package com.zenviria.workshop.newui.laboratory.deviceinfo.ui.main;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.base.LogUtils;
import com.zenviria.workshop.R;

import java.util.ArrayList;

public class DevicePhoneInfoAdapter extends RecyclerView.Adapter<DevicePhoneInfoAdapter.InformationViewHolder> {
    private final Context context;
    /**
     * Owned list filled only by setData, which copies the caller's entries in.
     */
    private final ArrayList<Pair<String,String>> deviceInformationLists = new ArrayList<>();

    public DevicePhoneInfoAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public InformationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_value,parent,false);
        return new InformationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull InformationViewHolder holder, int position) {
        Pair<String,String> pair = deviceInformationLists.get(position);
        // A pair whose value is null or empty is treated as a section heading, e.g. ("Screen", "")
        // becomes a heading and ("Model", "X1") a value row.
        boolean isSection = pair.second == null || pair.second.isEmpty();
        holder.tvTitle.setText(String.valueOf(pair.first));
        LogUtils.Sming(" pair.second  "+pair.second );
        // Views are recycled between headings and value rows, so each branch resets every property
        // the other branch sets: colour, size, visibility, alpha, focusability and the click
        // listener.
        if (isSection) {
            holder.tvTitle.setText("● " + pair.first);
            holder.tvTitle.setTextColor(0xFFFFC86B);
            holder.tvTitle.setTextSize(15);
            holder.tvValue.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
            holder.itemView.setFocusable(false);
            holder.itemView.setAlpha(0.95f);
        } else {
            holder.tvTitle.setTextColor(0xFF9CC0FF);
            holder.tvTitle.setTextSize(14);
            holder.tvValue.setVisibility(View.VISIBLE);
            holder.tvValue.setText(String.valueOf(pair.second));
            holder.itemView.setClickable(true);
            holder.itemView.setFocusable(true);
            holder.itemView.setAlpha(1f);
            holder.itemView.setOnClickListener(view -> copyLine(pair));
        }
    }

    private void copyLine(Pair<String, String> pair) {
        // A row ("Model", "X1") is copied as "Model: X1".
        String text = pair.first + ": " + pair.second;
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText("device-info", text));
            Toast.makeText(context, "已复制: " + pair.first, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemCount() {
        return deviceInformationLists.size();
    }

    /**
     * Entries are copied, so later changes to the caller's list do not show until setData is
     * called again.
     */
    public void setData(ArrayList<Pair<String,String>> dataLists){
        deviceInformationLists.clear();
        deviceInformationLists.addAll(dataLists);
        notifyDataSetChanged();
    }

    public static class InformationViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvTitle;

        private final TextView tvValue;

        InformationViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.title_tv);
            tvValue = itemView.findViewById(R.id.value_tv);
        }

    }
}
