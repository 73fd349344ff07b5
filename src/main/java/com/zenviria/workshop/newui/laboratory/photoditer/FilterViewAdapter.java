/*
 * Shows a scrollable row of photo filters, each with a preview image decoded from the app assets
 * and a localized label, and reports the tapped filter to a FilterListener. The constructor fills
 * a fixed list of (asset path, filter, label) entries that binding and clicks index by adapter
 * position. Six filters are free; the rest appear dimmed with a lock mark until
 * setVipUnlocked(true) is called. That call rebinds every row.
 */
package com.zenviria.workshop.newui.laboratory.photoditer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ja.burhanrashid52.photoeditor.PhotoFilter;
import ja.burhanrashid52.photoeditor.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FilterViewAdapter extends RecyclerView.Adapter<FilterViewAdapter.ViewHolder> {
    /**
     * Set lookup is by enum value; any filter outside these six is treated as locked while
     * vipUnlocked is false.
     */
    private static final Set<PhotoFilter> FREE_FILTERS = new HashSet<>(Arrays.asList(
            PhotoFilter.NONE,
            PhotoFilter.AUTO_FIX,
            PhotoFilter.BRIGHTNESS,
            PhotoFilter.CONTRAST,
            PhotoFilter.GRAY_SCALE,
            PhotoFilter.SEPIA
    ));

    /**
     * List order is display order, and both binding and clicks index it directly by adapter
     * position, so entries must not be reordered between binding and a click.
     */
    private final List<Pair<String, PhotoFilter, String>> mPairList = new ArrayList<>();
    private final FilterListener mFilterListener;
    private final Context context;
    /**
     * Starts false, so a new adapter shows the locked rows until the host reports the unlock.
     */
    private boolean vipUnlocked = false;

    public FilterViewAdapter(FilterListener mFilterListener, PhotoEditorActivity context) {
        this.mFilterListener = mFilterListener;
        // The context must be assigned before setupFilters runs, because every label is resolved
        // through context.getString.
        this.context = context;
        setupFilters();
    }

    public void setVipUnlocked(boolean unlocked) {
        // An unchanged value returns early and skips a full rebind; a real change rebinds all rows
        // so labels and alpha follow the new state.
        if (vipUnlocked == unlocked) return;
        vipUnlocked = unlocked;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_filter_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Pair<String, PhotoFilter, String> item = mPairList.get(position);

        // The preview is decoded from assets on every bind, with no cache; a null result leaves
        // whatever image the recycled row already held.
        Bitmap bitmap = getBitmapFromAsset(holder.itemView.getContext(), item.first);
        if (bitmap != null) {
            holder.mImageFilterView.setImageBitmap(bitmap);
        }

        // Both branches set the text and the alpha because rows are recycled; dropping either
        // assignment would let a row keep the state of a filter bound to it earlier.
        if (FREE_FILTERS.contains(item.second) || vipUnlocked) {
            holder.mTxtFilterName.setText(item.name);
            holder.itemView.setAlpha(1f);
        } else {
            holder.mTxtFilterName.setText(item.name + "🔒");
            holder.itemView.setAlpha(0.55f);
        }
    }

    @Override
    public int getItemCount() {
        return mPairList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageFilterView;
        TextView mTxtFilterName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mImageFilterView = itemView.findViewById(R.id.imgFilterView);
            mTxtFilterName = itemView.findViewById(R.id.txtFilterName);

            // The click handler does not check the lock, so the listener receives locked filters
            // as well and must decide what to do with them.
            itemView.setOnClickListener(v -> {
                final int position = getAdapterPosition();
                // NO_POSITION comes back while the row is being removed or waits for layout;
                // indexing the list with it would throw.
                if (position != RecyclerView.NO_POSITION)
                    mFilterListener.onFilterSelected(mPairList.get(position).second);
            });
        }
    }

    /**
     * Any failure, such as a missing asset or a stream error, is printed and turned into null,
     * which onBindViewHolder treats as no preview.
     */
    private Bitmap getBitmapFromAsset(Context context, String filePath) {
        try {
            return BitmapFactory.decodeStream(context.getAssets().open(filePath));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public interface FilterListener {
        void onFilterSelected(PhotoFilter photoFilter);
    }

    /**
     * Here first holds the asset path, second the filter and name the display label.
     */
    public static class Pair<F, S, T> {
        public final F first;
        public final S second;
        public final T name;

        public Pair(F first, S second, T name) {
            this.first = first;
            this.second = second;
            this.name = name;
        }
    }

    /**
     * Adds 24 entries; the first six are exactly the FREE_FILTERS, so the free filters lead the
     * row.
     */
    private void setupFilters() {
        mPairList.add(new Pair<>("filters/original.jpg", PhotoFilter.NONE, context.getString(com.zenviria.workshop.R.string.filter_none)));
        mPairList.add(new Pair<>("filters/auto_fix.png", PhotoFilter.AUTO_FIX, context.getString(com.zenviria.workshop.R.string.filter_auto_fix)));
        mPairList.add(new Pair<>("filters/brightness.png", PhotoFilter.BRIGHTNESS, context.getString(com.zenviria.workshop.R.string.filter_brightness)));
        mPairList.add(new Pair<>("filters/contrast.png", PhotoFilter.CONTRAST, context.getString(com.zenviria.workshop.R.string.filter_contrast)));
        mPairList.add(new Pair<>("filters/gray_scale.png", PhotoFilter.GRAY_SCALE, context.getString(com.zenviria.workshop.R.string.filter_gray_scale)));
        mPairList.add(new Pair<>("filters/sepia.png", PhotoFilter.SEPIA, context.getString(com.zenviria.workshop.R.string.filter_sepia)));
        mPairList.add(new Pair<>("filters/documentary.png", PhotoFilter.DOCUMENTARY, context.getString(com.zenviria.workshop.R.string.filter_documentary)));
        mPairList.add(new Pair<>("filters/dual_tone.png", PhotoFilter.DUE_TONE, context.getString(com.zenviria.workshop.R.string.filter_dual_tone)));
        mPairList.add(new Pair<>("filters/fill_light.png", PhotoFilter.FILL_LIGHT, context.getString(com.zenviria.workshop.R.string.filter_fill_light)));
        mPairList.add(new Pair<>("filters/fish_eye.png", PhotoFilter.FISH_EYE, context.getString(com.zenviria.workshop.R.string.filter_fish_eye)));
        mPairList.add(new Pair<>("filters/grain.png", PhotoFilter.GRAIN, context.getString(com.zenviria.workshop.R.string.filter_grain)));
        mPairList.add(new Pair<>("filters/lomish.png", PhotoFilter.LOMISH, context.getString(com.zenviria.workshop.R.string.filter_lomish)));
        mPairList.add(new Pair<>("filters/negative.png", PhotoFilter.NEGATIVE, context.getString(com.zenviria.workshop.R.string.filter_negative)));
        mPairList.add(new Pair<>("filters/posterize.png", PhotoFilter.POSTERIZE, context.getString(com.zenviria.workshop.R.string.filter_posterize)));
        mPairList.add(new Pair<>("filters/saturate.png", PhotoFilter.SATURATE, context.getString(com.zenviria.workshop.R.string.filter_saturate)));
        mPairList.add(new Pair<>("filters/sharpen.png", PhotoFilter.SHARPEN, context.getString(com.zenviria.workshop.R.string.filter_sharpen)));
        mPairList.add(new Pair<>("filters/temprature.png", PhotoFilter.TEMPERATURE, context.getString(com.zenviria.workshop.R.string.filter_temperature)));
        mPairList.add(new Pair<>("filters/tint.png", PhotoFilter.TINT, context.getString(com.zenviria.workshop.R.string.filter_tint)));
        mPairList.add(new Pair<>("filters/vignette.png", PhotoFilter.VIGNETTE, context.getString(com.zenviria.workshop.R.string.filter_vignette)));
        mPairList.add(new Pair<>("filters/cross_process.png", PhotoFilter.CROSS_PROCESS, context.getString(com.zenviria.workshop.R.string.filter_cross_process)));
        mPairList.add(new Pair<>("filters/b_n_w.png", PhotoFilter.BLACK_WHITE, context.getString(com.zenviria.workshop.R.string.filter_black_white)));
        mPairList.add(new Pair<>("filters/flip_horizental.png", PhotoFilter.FLIP_HORIZONTAL, context.getString(com.zenviria.workshop.R.string.filter_flip_horizontal)));
        mPairList.add(new Pair<>("filters/flip_vertical.png", PhotoFilter.FLIP_VERTICAL, context.getString(com.zenviria.workshop.R.string.filter_flip_vertical)));
        mPairList.add(new Pair<>("filters/rotate.png", PhotoFilter.ROTATE, context.getString(com.zenviria.workshop.R.string.filter_rotate)));
    }
}
