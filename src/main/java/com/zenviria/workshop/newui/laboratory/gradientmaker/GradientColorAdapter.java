/*
 * Backs a RecyclerView of gradient color stops, one row per hex string in a single list, each with
 * a swatch, an editable hex field and a delete icon. addColor, updateColor and removeColor change
 * the list, notify RecyclerView and then call onChanged; text typed in a row writes straight into
 * the list and also calls onChanged. Swatch and delete taps only report a position to the
 * listener, and the adapter removes nothing itself.
 */
package com.zenviria.workshop.newui.laboratory.gradientmaker;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;

import java.util.ArrayList;
import java.util.List;

public class GradientColorAdapter extends RecyclerView.Adapter<GradientColorAdapter.VH> {

    public interface OnColorChangeListener {
        /** 颜色色块点击 */
        void onSwatchClick(int position, String currentHex);
        /** 颜色列表被修改（增删、更新或 HEX 输入框变化） */
        void onChanged();
        /** 删除位置 position */
        void onDelete(int position);
    }

    /**
     * Entries can hold incomplete or invalid hex, since typed text is stored as is.
     */
    private final List<String> colors = new ArrayList<>();
    private OnColorChangeListener listener;

    public void setOnColorChangeListener(OnColorChangeListener l) { this.listener = l; }

    /**
     * Returns the live list, so changes made through it skip every notification.
     */
    public List<String> getColors() { return colors; }

    /**
     * Unlike the other mutators, this does not call onChanged.
     */
    public void setColors(List<String> newColors) {
        colors.clear();
        colors.addAll(newColors);
        notifyDataSetChanged();
    }

    public void addColor(String hex) {
        colors.add(hex);
        // The new item is the last index, e.g. size 3 after adding gives position 2.
        notifyItemInserted(colors.size() - 1);
        if (listener != null) listener.onChanged();
    }

    public void updateColor(int pos, String hex) {
        // Out-of-range positions are ignored silently, in removeColor as well.
        if (pos < 0 || pos >= colors.size()) return;
        colors.set(pos, hex);
        notifyItemChanged(pos);
        if (listener != null) listener.onChanged();
    }

    public void removeColor(int pos) {
        if (pos < 0 || pos >= colors.size()) return;
        colors.remove(pos);
        notifyItemRemoved(pos);
        // All remaining rows are rebound, so their delete visibility is re-evaluated against the new
        // size.
        notifyItemRangeChanged(0, colors.size());
        if (listener != null) listener.onChanged();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_gradient_color, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        String hex = colors.get(position);

        // 移除旧 watcher 防止复用错误
        if (holder.watcher != null) {
            holder.etHex.removeTextChangedListener(holder.watcher);
        }

        // Done while no watcher is attached, so binding neither writes back into the list nor
        // fires onChanged.
        holder.etHex.setText(hex);

        // 设置色块颜色
        try {
            holder.viewSwatch.setBackgroundColor(Color.parseColor(hex));
        } catch (Exception e) {
            holder.viewSwatch.setBackgroundColor(0xFF888888);
        }

        // HEX 输入框
        holder.watcher = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Position is read at event time because the row may have moved since binding;
                // NO_POSITION (-1) is rejected.
                int pos = holder.getAdapterPosition();
                if (pos < 0 || pos >= colors.size()) return;
                String val = s.toString();
                // The swatch follows only text that parses, so while typing it keeps the last
                // valid color.
                colors.set(pos, val);
                // 实时更新 swatch 颜色
                try {
                    holder.viewSwatch.setBackgroundColor(Color.parseColor(val));
                } catch (Exception ignored) {}
                if (listener != null) listener.onChanged();
            }
        };
        holder.etHex.addTextChangedListener(holder.watcher);

        // 色块点击回调
        holder.viewSwatch.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos >= 0 && listener != null) {
                listener.onSwatchClick(pos, colors.get(pos));
            }
        });

        // 最少保留 2 个颜色，禁止删除
        boolean canDelete = colors.size() > 2;
        // INVISIBLE, unlike GONE, keeps the icon's space in the row.
        holder.ivDelete.setVisibility(canDelete ? View.VISIBLE : View.INVISIBLE);
        holder.ivDelete.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos >= 0 && listener != null) listener.onDelete(pos);
        });
    }

    @Override
    public int getItemCount() { return colors.size(); }

    static class VH extends RecyclerView.ViewHolder {
        final View viewSwatch;
        final EditText etHex;
        final ImageView ivDelete;
        /**
         * Kept per holder so the next bind can detach it before reusing the row.
         */
        TextWatcher watcher;

        VH(View v) {
            super(v);
            viewSwatch = v.findViewById(R.id.view_color_swatch);
            etHex = v.findViewById(R.id.et_color_hex);
            ivDelete = v.findViewById(R.id.iv_delete);
        }
    }
}
