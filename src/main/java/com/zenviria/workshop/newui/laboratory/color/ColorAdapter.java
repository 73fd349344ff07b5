/*
 * Turns a list of ColorItem entries into RecyclerView color cards, one card per entry. Each card
 * is painted with its entry's hex code and gets a copy button and a share button. The list is held
 * by reference, so the owner can clear and refill it in place and then call notifyDataSetChanged
 * to show a new set. The category title is stored apart from the list and is read only when a
 * share button is tapped.
 */
package com.zenviria.workshop.newui.laboratory.color;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;

import java.util.List;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

    /**
     * Used to inflate cards, reach the clipboard service, show toasts and start the share chooser;
     * the activity passes itself.
     */
    private Context context;
    /**
     * Not copied: getItemCount and onBindViewHolder read this same list object, so changes made by
     * the owner appear only after a notify call.
     */
    private List<ColorItem> colorList;
    /**
     * Appears only in the share text; "Color" stays in use until setCategoryTitle is called.
     */
    private String categoryTitle = "Color";

    public ColorAdapter(Context context, List<ColorItem> colorList) {
        this.context = context;
        this.colorList = colorList;
    }

    public void setCategoryTitle(String title) {
        this.categoryTitle = title;
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_color_card, parent, false);
        return new ColorViewHolder(view);
    }

    /**
     * Cards are recycled, so each bind sets every view's state again, including visibility, and
     * replaces the click listeners left from the card's earlier entry; the new listeners capture
     * this position's item.
     */
    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        ColorItem item = colorList.get(position);
        holder.tvName.setText(item.getName());
        holder.tvPinyin.setText(item.getPinyin());
        holder.tvHex.setText("#" + item.getHexCode());
        
        // Set Description
        if (item.getDescription() != null && !item.getDescription().isEmpty()) {
            holder.tvDescription.setText(item.getDescription());
            holder.tvDescription.setVisibility(View.VISIBLE);
        } else {
            holder.tvDescription.setVisibility(View.GONE);
        }
        
        // Codes are stored without '#', so one is prefixed: "CD2E3A" becomes "#CD2E3A" and parses.
        // A code that Color.parseColor rejects, such as one already starting with '#' (giving
        // "##..."), throws IllegalArgumentException and the card turns gray instead of crashing.
        try {
            int colorInt = Color.parseColor("#" + item.getHexCode());
            holder.cvItem.setCardBackgroundColor(colorInt);
        } catch (IllegalArgumentException e) {
            holder.cvItem.setCardBackgroundColor(Color.GRAY); // Fallback
        }
        
        // Copy Hex
        holder.ivCopy.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Color Hex", "#" + item.getHexCode());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(context, "已复制: " + item.getName() + " #" + item.getHexCode(), Toast.LENGTH_SHORT).show();
        });

        // Share
        holder.ivShare.setOnClickListener(v -> {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // With the title 韩国传统色 and the entry 白 (Baek) / White / FFFFFF, this builds
            // "分享韩国传统色：\n白 (Baek) (White)\nHex: #FFFFFF". categoryTitle is read when the button is
            // tapped, not when the card is bound.
            sendIntent.putExtra(Intent.EXTRA_TEXT, "分享" + categoryTitle + "：\n" + item.getName() + " (" + item.getPinyin() + ")\nHex: #" + item.getHexCode());
            sendIntent.setType("text/plain");
            context.startActivity(Intent.createChooser(sendIntent, "分享颜色"));
        });
    }

    @Override
    public int getItemCount() {
        return colorList.size();
    }

    static class ColorViewHolder extends RecyclerView.ViewHolder {
        CardView cvItem;
        TextView tvPinyin;
        TextView tvName;
        TextView tvHex;
        TextView tvDescription;
        ImageView ivCopy;
        ImageView ivShare;

        public ColorViewHolder(@NonNull View itemView) {
            super(itemView);
            cvItem = itemView.findViewById(R.id.cv_color_item);
            tvPinyin = itemView.findViewById(R.id.tv_pinyin);
            tvName = itemView.findViewById(R.id.tv_name);
            tvHex = itemView.findViewById(R.id.tv_hex);
            tvDescription = itemView.findViewById(R.id.tv_description);
            ivCopy = itemView.findViewById(R.id.iv_copy);
            ivShare = itemView.findViewById(R.id.iv_share);
        }
    }
}
