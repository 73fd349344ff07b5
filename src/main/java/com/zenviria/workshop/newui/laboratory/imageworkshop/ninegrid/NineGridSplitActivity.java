/*
 * Splits one picked image into a 3×3 grid, previews the nine pieces as rounded tiles and saves
 * them as JPEGs. An image arrives either as the first entry of the iw_uri_list extra in onCreate
 * or from the picker through onActivityResult; both paths end in onImagePicked, which recycles the
 * previous bitmaps, decodes the new image into full, cuts the cells and rebuilds container.
 * saveAll exports whatever cells holds at that moment and records one history entry.
 */
package com.zenviria.workshop.newui.laboratory.imageworkshop.ninegrid;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;
import com.zenviria.workshop.newui.laboratory.imageworkshop.history.ImageWorkshopHistoryRepository;
import com.zenviria.workshop.newui.laboratory.imageworkshop.util.BitmapIoUtils;
import com.zenviria.workshop.newui.laboratory.imageworkshop.util.ImageExportHelper;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 九宫格切图。
 * <ul>
 *   <li>入口可传入 {@code iw_uri_list}（多选，取首张）；</li>
 *   <li>也可在页面内点击「选择图片」单独挑一张。</li>
 * </ul>
 */
public class NineGridSplitActivity extends BaseTooBarUIActivity {

    private TextView hint;
    /**
     * Decoded source image that the cells are cut from; it is kept until the next pick or
     * onDestroy recycles it.
     */
    private Bitmap full;
    /** 9 片位图，按行优先顺序排列。 */
    private final ArrayList<Bitmap> cells = new ArrayList<>();
    private LinearLayout container;
    private TextView tvPickInfo;

    /**
     * Request code passed to startActivityForResult and checked in onActivityResult to recognise
     * the picker's reply.
     */
    private static final int REQ_PICK = 31001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nine_grid_split);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.iw_tool_nine));
        }
        tvPickInfo = findViewById(R.id.tv_pick_info);
        findViewById(R.id.btn_pick).setOnClickListener(v -> openPicker());

        hint = findViewById(R.id.iw_nine_hint);
        container = findViewById(R.id.iw_nine_container);
        findViewById(R.id.iw_nine_save_all).setOnClickListener(v -> saveAll());

        // Only the first URI of a multi-image hand-off is used; a missing or empty list leaves the
        // page waiting for the picker.
        ArrayList<String> strs = getIntent().getStringArrayListExtra("iw_uri_list");
        if (strs != null && !strs.isEmpty()) {
            onImagePicked(Uri.parse(strs.get(0)));
        }
    }

    /**
     * Files are named iw_grid_1 to iw_grid_9 in row-major order. An IOException stops the loop, so
     * cells saved before it stay saved but no history entry is written. With nothing picked, cells
     * is empty, so nothing is saved while the history entry and toast still report a count of 0.
     */
    private void saveAll() {
        try {
            for (int i = 0; i < cells.size(); i++) {
                Bitmap b = cells.get(i);
                ImageExportHelper.saveJpeg(this, b, 92, "iw_grid_" + (i + 1));
            }
            new ImageWorkshopHistoryRepository().insert(
                    "NINE_GRID",
                    getString(R.string.iw_hist_nine, cells.size()));
            Toast.makeText(this, getString(R.string.iw_nine_saved_fmt, cells.size()), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.iw_save_fail, Toast.LENGTH_SHORT).show();
        }
    }

    private void openPicker() {
        Intent it = new Intent(Intent.ACTION_GET_CONTENT);
        it.setType("image/*");
        startActivityForResult(Intent.createChooser(it, "选择图片"), REQ_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, cancelled picks and replies without data.
        if (requestCode != REQ_PICK || resultCode != RESULT_OK || data == null) return;
        Uri u = null;
        ClipData cd = data.getClipData();
        // Only the first item is used when several come back; single picks may arrive in getData
        // instead of ClipData.
        if (cd != null && cd.getItemCount() > 0) {
            u = cd.getItemAt(0).getUri();
        } else {
            u = data.getData();
        }
        if (u != null) {
            onImagePicked(u);
        }
    }

    private void onImagePicked(Uri u) {
        // Old bitmaps are recycled before the list and views are cleared, so repeated picks do not
        // keep earlier grids in memory.
        for (Bitmap cached : cells) {
            if (cached != null && !cached.isRecycled()) {
                cached.recycle();
            }
        }
        cells.clear();
        if (full != null && !full.isRecycled()) {
            full.recycle();
            full = null;
        }
        container.removeAllViews();
        tvPickInfo.setText("已选择图片");
        // On a decode failure the method returns with cells empty and the container cleared, so
        // saveAll then has nothing to export.
        try {
            full = BitmapIoUtils.decodeSampledFromUri(this, u, MAX_SIDE);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.iw_load_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        hint.setText(getString(R.string.iw_nine_size_fmt, full.getWidth(), full.getHeight()));

        // Sizes are given in dp and converted to pixels: with density 2.0 the gap is 8 px, each
        // tile 210 px square and the corner radius 12 px.
        float density = getResources().getDisplayMetrics().density;
        int gap = (int) (4 * density);
        int cellSize = (int) (105 * density);

        for (int row = 0; row < 3; row++) {
            LinearLayout rowLayout = new LinearLayout(this);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lpRow = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The top margin starts at the second row and the left margin at the second column, so
            // gaps appear only between tiles.
            if (row > 0) lpRow.topMargin = gap;
            container.addView(rowLayout, lpRow);

            for (int col = 0; col < 3; col++) {
                // Bounds use integer thirds so neighbouring cells share edges. For a 1000 px wide
                // image the columns start at 0, 333 and 666 with widths 333, 333 and 334; the last
                // column and row are pinned to the image edge, so leftover pixels go there.
                int fx0 = col * full.getWidth() / 3;
                int fy0 = row * full.getHeight() / 3;
                int fw = (col + 1) * full.getWidth() / 3 - fx0;
                int fh = (row + 1) * full.getHeight() / 3 - fy0;
                if (col == 2) fw = full.getWidth() - fx0;
                if (row == 2) fh = full.getHeight() - fy0;

                // cells is filled in the same row-major order as the loops, which gives saveAll
                // its numbering.
                Bitmap part = Bitmap.createBitmap(full, fx0, fy0, fw, fh);
                cells.add(part);

                ImageView iv = new ImageView(this);
                iv.setImageBitmap(part);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setBackgroundColor(0xFFECEFF1);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(cellSize, cellSize);
                if (col > 0) lp.leftMargin = gap;
                iv.setClipToOutline(true);
                iv.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        int r = (int)(6 * density);
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), r);
                    }
                });
                rowLayout.addView(iv, lp);
            }
        }
    }

    private static final int MAX_SIDE = 4096;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // full and each cell are recycled separately.
        if (full != null && !full.isRecycled()) {
            full.recycle();
        }
        for (Bitmap c : cells) {
            if (c != null && !c.isRecycled()) {
                c.recycle();
            }
        }
    }
}
