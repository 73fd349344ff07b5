/*
 * Lists the files in WebService's receive folder and lets the user open, share or delete them. The
 * list is reloaded on every onResume and after each delete. FileAdapter binds the rows from
 * mFiles, and their click targets call open, share and delete. Open and share hand out
 * FileProvider content URIs with a read grant, so the receiving app can read the file through the
 * URI.
 */
package com.zenviria.transmission;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.utils.RecyclerViewEmptySupport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The second page: the files received through WebService, to open, share or delete.
 */
public class FileListFragment extends FlashSendBaseFragment {

    /**
     * Must equal the authority of a FileProvider declared for the app whose paths cover the
     * receive folder; otherwise getUriForFile throws IllegalArgumentException.
     */
    private static final String AUTHORITY = "com.zenviria.workshop.fileprovider";

    /**
     * The adapter's backing list. It is always refilled in place, so the adapter keeps the same
     * reference.
     */
    private final List<File> mFiles = new ArrayList<>();
    private final FileAdapter mAdapter = new FileAdapter();

    @Override
    protected int getLayoutId() {
        return R.layout.flash_send_file_list_fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerViewEmptySupport list = view.findViewById(R.id.fileList);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setEmptyView(view.findViewById(R.id.emptyView));
        list.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // files arrive while another page shows: read the folder each time this page comes up
        refresh();
    }

    /**
     * Rereading the folder picks up removed files as well as new ones; notifyDataSetChanged
     * rebinds every row because any part of the list may have changed.
     */
    private void refresh() {
        mFiles.clear();
        mFiles.addAll(WebService.listReceivedFiles(requireContext()));
        mAdapter.notifyDataSetChanged();
    }

    private void open(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uriOf(file), typeOf(file))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A chooser is started instead of the bare intent, so the user picks the app each time.
        startActivity(Intent.createChooser(intent, getString(R.string.flash_send_open)));
    }

    private void share(File file) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType(typeOf(file))
                .putExtra(Intent.EXTRA_STREAM, uriOf(file))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.flash_send_share)));
    }

    private void delete(File file) {
        new AlertDialog.Builder(requireContext())
                .setMessage(getString(R.string.flash_send_delete_confirm, file.getName()))
                .setPositiveButton(R.string.flash_send_delete, (dialog, which) -> {
                    // refresh rereads the folder, so the row disappears only if the file is really
                    // gone.
                    file.delete();
                    refresh();
                })
                .setNegativeButton(R.string.flash_send_cancel, null)
                .show();
    }

    private Uri uriOf(File file) {
        return FileProvider.getUriForFile(requireContext(), AUTHORITY, file);
    }

    private static String typeOf(File file) {
        String name = file.getName();
        // Takes the text after the last dot; with no dot, lastIndexOf returns -1, so the whole
        // name is looked up. Example: Photo.JPG gives jpg, which maps to image/jpeg.
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type != null ? type : "*/*";
    }

    private class FileAdapter extends RecyclerView.Adapter<FileAdapter.Holder> {

        class Holder extends RecyclerView.ViewHolder {
            final TextView name;
            final TextView size;

            Holder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.fileName);
                size = itemView.findViewById(R.id.fileSize);
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.flash_send_file_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            File file = mFiles.get(position);
            holder.name.setText(file.getName());
            holder.size.setText(Formatter.formatFileSize(holder.itemView.getContext(), file.length()));
            // Listeners are set on every bind because recycled rows are reused for other files;
            // each lambda captures this row's file.
            holder.itemView.setOnClickListener(v -> open(file));
            holder.itemView.findViewById(R.id.fileShare).setOnClickListener(v -> share(file));
            holder.itemView.findViewById(R.id.fileDelete).setOnClickListener(v -> delete(file));
        }

        @Override
        public int getItemCount() {
            return mFiles.size();
        }
    }
}
