/*
 * RecyclerView adapter that shows one row per style, with the style name and its converted text.
 * Tapping the copy control, or anywhere on the row, puts that row's result on the clipboard. The
 * activity pushes each new list through setData, which replaces the contents and rebinds every
 * row.
 */
package com.zenviria.workshop.newui.laboratory.fancytext;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;

import java.util.ArrayList;
import java.util.List;

public class FancyTextResultAdapter extends RecyclerView.Adapter<FancyTextResultAdapter.VH> {

    public static class Item {
        public final String styleName;
        public final String result;

        public Item(String styleName, String result) {
            this.styleName = styleName;
            this.result = result;
        }
    }

    private final Context context;
    private final List<Item> items = new ArrayList<>();

    public FancyTextResultAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the entries into the adapter's own list, so later additions or removals on the
     * caller's list don't touch the rows; notifyDataSetChanged rebinds every row because no
     * per-item diff is done.
     */
    public void setData(List<Item> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_fancy_text_result, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int pos) {
        Item item = items.get(pos);
        h.tvStyleName.setText(item.styleName);
        h.tvResult.setText(item.result);

        // The listener is reset on each bind and captures this row's item, so a recycled holder
        // copies the text it currently shows; the toast appears only when the clipboard service
        // was available.
        h.btnCopy.setOnClickListener(v -> {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                cm.setPrimaryClip(ClipData.newPlainText("fancy_text", item.result));
                Toast.makeText(context, R.string.fancy_text_copied, Toast.LENGTH_SHORT).show();
            }
        });
        // A tap anywhere on the row reuses the copy button's listener through performClick.
        h.itemView.setOnClickListener(v -> h.btnCopy.performClick());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the three child views once per inflated row, so binding never searches the layout
     * again.
     */
    static class VH extends RecyclerView.ViewHolder {
        final TextView tvStyleName;
        final TextView tvResult;
        final View btnCopy;

        VH(@NonNull View v) {
            super(v);
            tvStyleName = v.findViewById(R.id.tv_style_name);
            tvResult = v.findViewById(R.id.tv_result);
            btnCopy = v.findViewById(R.id.btn_copy);
        }
    }
}
