/*
 * Backs a RecyclerView of NFC scan records. The adapter keeps its own list, which changes only
 * through setRecords, addRecord and removeRecord, and each of these sends the matching change
 * notification. Binding a row fills in its time, protocol, UID and a shortened content preview,
 * and tints the protocol badge by protocol name. Tapping a row opens a detail dialog. Its copy
 * button puts the full content on the clipboard, and its delete button hands the record and its
 * position to the registered listener, which is responsible for any removal.
 */
package com.zenviria.workshop.newui.laboratory.nfc;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.nfc.model.NfcRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史扫描记录列表适配器。
 * <ul>
 *   <li>点击条目弹出详情对话框（显示时间/协议/UID/内容/可写入），</li>
 *   <li>对话框内可复制内容或删除该条记录。</li>
 * </ul>
 */
public class NfcHistoryAdapter extends RecyclerView.Adapter<NfcHistoryAdapter.VH> {

    /**
     * The adapter does not remove the row itself, so the row stays until the implementation
     * changes the list, for example through removeRecord.
     */
    public interface OnRecordActionListener {
        /** 用户在详情对话框中点击删除 */
        void onDeleteRecord(NfcRecord record, int position);
    }

    /**
     * Private and changed only by setRecords, addRecord and removeRecord, so every change is
     * paired with a notify call.
     */
    private final List<NfcRecord> records = new ArrayList<>();
    /**
     * Optional; while it is null, the dialog's delete button only closes the dialog.
     */
    private OnRecordActionListener actionListener;

    public void setOnRecordActionListener(OnRecordActionListener l) {
        this.actionListener = l;
    }

    /**
     * Replaces the whole list by copying the given elements, so later changes to the caller's list
     * are not seen. The data must be non-null, and a full refresh is signalled because every
     * position may change.
     */
    public void setRecords(List<NfcRecord> data) {
        records.clear();
        records.addAll(data);
        notifyDataSetChanged();
    }

    /** 新增一条记录（插入到列表顶部） */
    public void addRecord(NfcRecord record) {
        // Inserts at index 0 so the newest record appears first; existing rows shift down by one.
        records.add(0, record);
        notifyItemInserted(0);
    }

    public void removeRecord(int position) {
        // Out-of-range positions are ignored instead of throwing, including -1 from a holder that
        // is no longer in the adapter.
        if (position >= 0 && position < records.size()) {
            records.remove(position);
            notifyItemRemoved(position);
        }
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_nfc_history, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        NfcRecord rec = records.get(position);
        holder.tvTime.setText(rec.formatTime());
        holder.tvType.setText(rec.techType);
        holder.tvUid.setText("UID: " + rec.uid);

        // 内容预览：超过 120 个字符则截断
        String preview = rec.content;
        // Null content passes through unchanged. A 200-character text shows its first 120
        // characters plus "...", 123 characters in all, while the dialog still shows the full
        // text.
        if (preview != null && preview.length() > 120)
            preview = preview.substring(0, 120) + "...";
        holder.tvContent.setText(preview);

        // 协议徽标颜色
        GradientDrawable bg = (GradientDrawable) holder.tvType.getBackground();
        // mutate() gives this row its own drawable state, so tinting one badge does not recolor
        // other rows that share the same background resource; rows without a background are
        // skipped.
        if (bg != null) ((GradientDrawable) bg.mutate()).setColor(typeColor(rec.techType));

        // 点击弹出详情对话框
        holder.itemView.setOnClickListener(v -> showDetailDialog(v.getContext(), rec, holder.getAdapterPosition()));
    }

    /** 弹出详情对话框 */
    private void showDetailDialog(Context context, NfcRecord rec, int position) {
        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_nfc_record_detail, null);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(dialogView)
                .setCancelable(true)
                .create();

        TextView tvTime = dialogView.findViewById(R.id.tv_detail_time);
        TextView tvType = dialogView.findViewById(R.id.tv_detail_type);
        TextView tvUid = dialogView.findViewById(R.id.tv_detail_uid);
        TextView tvContent = dialogView.findViewById(R.id.tv_detail_content);
        TextView tvWritable = dialogView.findViewById(R.id.tv_detail_writable);

        tvTime.setText(rec.formatTime());
        tvType.setText(rec.techType);
        tvUid.setText(rec.uid);
        tvContent.setText(rec.content);
        // The writable flag is shown both as text and as colour: #4CAF50 when writable, #EF9A9A
        // otherwise.
        tvWritable.setText(rec.writable ? "可写入: 是" : "可写入: 否");
        tvWritable.setTextColor(android.graphics.Color.parseColor(rec.writable ? "#4CAF50" : "#EF9A9A"));

        dialogView.findViewById(R.id.btn_detail_copy).setOnClickListener(v -> {
            android.content.ClipboardManager cm =
                    (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // If the clipboard service is unavailable, the copy does nothing and no toast appears;
            // otherwise the full, untruncated content is copied under the label "NFC".
            if (cm != null) {
                cm.setPrimaryClip(android.content.ClipData.newPlainText("NFC", rec.content));
                android.widget.Toast.makeText(context, R.string.nfc_copied, android.widget.Toast.LENGTH_SHORT).show();
            }
        });

        dialogView.findViewById(R.id.btn_detail_delete).setOnClickListener(v -> {
            // The dialog closes before the listener runs. The position passed on is the adapter
            // position read when the row was tapped.
            dialog.dismiss();
            if (actionListener != null) {
                actionListener.onDeleteRecord(rec, position);
            }
        });

        dialogView.findViewById(R.id.iv_detail_close).setOnClickListener(v -> dialog.dismiss());

        dialog.show();

        // Applied after show(): the transparent window background lets the dialog layout's own
        // background show, and the width becomes 90% of the screen, so a 1080 px screen gives 972
        // px.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9);
            window.setAttributes(params);
        }
    }

    @Override
    public int getItemCount() { return records.size(); }

    /**
     * Matches by substring in this order: "Mifare Classic 1K (16 扇区)" gives #E65100, "NTAG /
     * Mifare Ultralight" gives #1565C0, "ISO-DEP (ISO 14443-4)" gives #6A1B9A and "NFC-A (ISO
     * 14443-3A)" gives #2E7D32. Null, or anything else such as an NFC-B label, gives #607D8B.
     */
    private int typeColor(String type) {
        if (type == null) return android.graphics.Color.parseColor("#607D8B");
        if (type.contains("Mifare Classic")) return android.graphics.Color.parseColor("#E65100");
        if (type.contains("Ultralight")) return android.graphics.Color.parseColor("#1565C0");
        if (type.contains("ISO-DEP")) return android.graphics.Color.parseColor("#6A1B9A");
        if (type.contains("NFC-A")) return android.graphics.Color.parseColor("#2E7D32");
        return android.graphics.Color.parseColor("#607D8B");
    }

    /**
     * Looks up the four row views once per inflated row, so binding does not search the view tree
     * again.
     */
    static class VH extends RecyclerView.ViewHolder {
        TextView tvTime, tvType, tvUid, tvContent;
        VH(@NonNull View iv) {
            super(iv);
            tvTime    = iv.findViewById(R.id.tv_nfc_hist_time);
            tvType    = iv.findViewById(R.id.tv_nfc_hist_type);
            tvUid     = iv.findViewById(R.id.tv_nfc_hist_uid);
            tvContent = iv.findViewById(R.id.tv_nfc_hist_content);
        }
    }
}
