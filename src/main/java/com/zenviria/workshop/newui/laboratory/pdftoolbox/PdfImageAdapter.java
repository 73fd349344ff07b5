/*
 * Shows an editable list of picked images. Each ImageItem is bound to a row with a numbered name,
 * a formatted size, a downsampled thumbnail, and up, down and delete buttons. The list is held by
 * reference, so swaps and removals made here change the caller's list directly. After each change
 * the adapter notifies RecyclerView and then calls the listener so the owner can react. Row
 * numbers come from the bind position, which is why neighbouring rows are rebound after every move
 * or delete.
 */
package com.zenviria.workshop.newui.laboratory.pdftoolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;

/**
 * 图片转 PDF 工具的图片列表适配器：展示缩略图、文件名和大小，
 * 支持上下移动和删除操作。
 */
public class PdfImageAdapter extends RecyclerView.Adapter<PdfImageAdapter.ImageHolder> {

    public interface OnDataSetChangedListener {
        void onChanged();
    }

    public static class ImageItem {
        public final Uri uri;
        public final String name;
        public long sizeBytes;

        public ImageItem(Uri uri, String name, long sizeBytes) {
            this.uri = uri;
            this.name = name;
            this.sizeBytes = sizeBytes;
        }
    }

    private final Context context;
    private final List<ImageItem> items;
    private final OnDataSetChangedListener listener;

    public PdfImageAdapter(Context context, List<ImageItem> items, OnDataSetChangedListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_pdf_toolbox_image, parent, false);
        return new ImageHolder(v);
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        ImageItem item = items.get(position);

        // The number shown is position + 1, so it goes stale when rows move; the
        // notifyItemRangeChanged calls below rebind the affected rows to refresh it and the arrow
        // visibility.
        holder.tvName.setText((position + 1) + ". " + item.name);
        holder.tvSize.setText(formatSize(item.sizeBytes));

        loadThumbnail(item.uri, holder.ivThumb);

        holder.ivUp.setOnClickListener(v -> {
            // The position is read at click time rather than captured at bind, because the row may
            // have moved since then; a row being removed reports -1, which the checks reject.
            int pos = holder.getAdapterPosition();
            // Moves and deletes happen only when a listener was supplied; with a null listener the
            // buttons do nothing.
            if (pos > 0 && listener != null) {
                Collections.swap(items, pos, pos - 1);
                notifyItemMoved(pos, pos - 1);
                // Example: tapping up on row "3." (pos 2) swaps indices 2 and 1, then rebinds
                // positions 1 and 2 so they read "2." and "3." again.
                notifyItemRangeChanged(pos - 1, 2);
                listener.onChanged();
            }
        });
        holder.ivUp.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);

        holder.ivDown.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            // pos < size - 1 stops the last row from moving down past the end.
            if (pos >= 0 && pos < items.size() - 1 && listener != null) {
                Collections.swap(items, pos, pos + 1);
                notifyItemMoved(pos, pos + 1);
                notifyItemRangeChanged(pos, 2);
                listener.onChanged();
            }
        });
        // INVISIBLE rather than GONE keeps the button's space, so the first and last rows line up
        // with the others.
        holder.ivDown.setVisibility(position == items.size() - 1 ? View.INVISIBLE : View.VISIBLE);

        holder.ivDelete.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos >= 0 && listener != null) {
                items.remove(pos);
                notifyItemRemoved(pos);
                // Every row after the removed one shifts up by one and needs a new number;
                // deleting the last row gives a count of 0, so nothing is rebound.
                notifyItemRangeChanged(pos, items.size() - pos);
                listener.onChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Decodes on the calling thread, which during binding is the UI thread. A null stream or any
     * exception clears the image, so a recycled row never keeps another item's thumbnail.
     */
    private void loadThumbnail(Uri uri, ImageView target) {
        try {
            InputStream is = context.getContentResolver().openInputStream(uri);
            if (is == null) {
                target.setImageDrawable(null);
                return;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // inSampleSize 4 decodes at a quarter of the width and height, e.g. a 4000x3000 photo
            // becomes 1000x750, cutting memory about sixteenfold.
            opts.inSampleSize = 4;
            Bitmap bmp = BitmapFactory.decodeStream(is, null, opts);
            target.setImageBitmap(bmp);
            is.close();
        } catch (Exception e) {
            target.setImageDrawable(null);
        }
    }

    private String formatSize(long bytes) {
        // Below 1024 the exact byte count is shown; 1536 gives "1.5 KB" and 3145728 gives "3.0
        // MB". String.format uses the default locale, so the decimal mark may be a comma.
        if (bytes < 1024) {
            return bytes + " B";
        } else if (bytes < 1024 * 1024) {
            return String.format("%.1f KB", bytes / 1024.0);
        } else {
            return String.format("%.1f MB", bytes / (1024.0 * 1024));
        }
    }

    /**
     * Looks up the row's child views once per inflated row, so rebinding a recycled row skips the
     * findViewById calls.
     */
    static class ImageHolder extends RecyclerView.ViewHolder {
        ImageView ivThumb;
        TextView tvName;
        TextView tvSize;
        ImageView ivUp;
        ImageView ivDown;
        ImageView ivDelete;

        ImageHolder(View itemView) {
            super(itemView);
            ivThumb = itemView.findViewById(R.id.iv_thumb);
            tvName = itemView.findViewById(R.id.tv_name);
            tvSize = itemView.findViewById(R.id.tv_size);
            ivUp = itemView.findViewById(R.id.iv_up);
            ivDown = itemView.findViewById(R.id.iv_down);
            ivDelete = itemView.findViewById(R.id.iv_delete);
        }
    }
}
