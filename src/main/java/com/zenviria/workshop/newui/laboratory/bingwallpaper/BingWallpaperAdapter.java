/*
 * Binds a list of wallpaper entries into a staggered grid and appends one footer row after them.
 * The footer always sits at position items.size(), and getItemCount, getItemViewType and
 * setFooterState all rely on that index. setData replaces the list, addData appends to it, and
 * setFooterState rebinds only the footer. Item taps go to the consumer set by
 * setOnItemClickListener; footer taps reach the retry listener only while the footer shows state
 * 2.
 */
package com.zenviria.workshop.newui.laboratory.bingwallpaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.zenviria.workshop.R;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The wallpaper cards of BingWallpaperActivity plus one footer row across both columns, whose
 * state is set by setFooterState: 0 loading, 1 idle, 2 error (tap to retry), 3 no more.
 */
public class BingWallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    /**
     * Indexed directly by footerState, so the state must be 0 to 3 or binding the footer throws.
     */
    private static final int[] FOOTER_TEXTS = {R.string.bing_wp_footer_loading, R.string.bing_wp_footer_idle,
            R.string.bing_wp_footer_error, R.string.bing_wp_footer_no_more};

    private final Context context;
    private final List<BingWallpaperBean> items = new ArrayList<>();
    private Consumer<BingWallpaperBean> onItemClickListener;
    private View.OnClickListener onRetryClickListener;
    /**
     * Starts as idle, index 1 of FOOTER_TEXTS.
     */
    private int footerState = 1;

    public BingWallpaperAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(Consumer<BingWallpaperBean> listener) {
        onItemClickListener = listener;
    }

    public void setOnRetryClickListener(View.OnClickListener listener) {
        onRetryClickListener = listener;
    }

    public void setFooterState(int state) {
        footerState = state;
        // The footer's position equals the item count, so only that row is rebound.
        notifyItemChanged(items.size());
    }

    public void setData(List<BingWallpaperBean> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(List<BingWallpaperBean> data) {
        int start = items.size();
        items.addAll(data);
        // start is the old footer position, so inserting there pushes the footer to the new end;
        // e.g. 10 items plus 5 inserts rows 10 to 14 and the footer moves to 15.
        notifyItemRangeInserted(start, data.size());
    }

    @Override
    public int getItemCount() {
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == items.size() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View footer = LayoutInflater.from(context).inflate(R.layout.item_bing_wallpaper_footer, parent, false);
            // Full span stretches the footer across every column; it only takes effect when the
            // RecyclerView uses a StaggeredGridLayoutManager.
            StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(footer.getLayoutParams());
            lp.setFullSpan(true);
            footer.setLayoutParams(lp);
            // ViewHolder is abstract, so the footer gets an empty anonymous subclass.
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.item_bing_wallpaper, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof ItemHolder)) {
            TextView footer = holder.itemView.findViewById(R.id.tv_footer);
            footer.setText(FOOTER_TEXTS[footerState]);
            // Set on every bind so that leaving state 2 also removes the retry handler.
            footer.setOnClickListener(footerState == 2 ? onRetryClickListener : null);
            return;
        }
        BingWallpaperBean bean = items.get(position);
        ItemHolder item = (ItemHolder) holder;
        item.title.setText(bean.title);
        item.date.setText(bean.startdate);
        Glide.with(context).load(bean.thumbUrl).centerCrop().into(item.image);
        // The listener field is read at tap time, so a listener set after binding still gets taps;
        // the lambda keeps the bean bound here.
        item.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) onItemClickListener.accept(bean);
        });
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView date;

        ItemHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_wallpaper);
            title = itemView.findViewById(R.id.tv_wallpaper_title);
            date = itemView.findViewById(R.id.tv_wallpaper_date);
        }
    }
}
