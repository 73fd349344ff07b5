/*
 * Builds one combined picture from images the user supplies, then shows it in a preview where it
 * can be saved or shared. The mode string from the launching intent picks the layout: vertical or
 * horizontal strips, grid, mirror, watermark, polaroid cards, film strip, or a decorated frame.
 * Images arrive as content URIs and are decoded, then rescaled to a shared target size kept in
 * targetWidth or targetHeight. They are listed in a reorderable RecyclerView backed by imageItems,
 * whose order every stitch follows. Stitching runs on a worker thread and posts the finished
 * bitmap to a preview dialog on the UI thread; save and share each encode it as PNG on their own
 * worker thread.
 */
package com.zenviria.workshop.newui.laboratory.longimage;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseToolBarActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 图片拼接预览页面
 * 支持多种拼接模式：纵向长图、电影胶片、拍立得等
 */
public class VerticalStitchPreviewActivity extends BaseToolBarActivity {

    // 拼接模式常量
    public static final String MODE_VERTICAL = "vertical";
    public static final String MODE_FILM = "film";
    public static final String MODE_GRID = "grid";
    public static final String MODE_MIRROR = "mirror";
    public static final String MODE_HORIZONTAL = "horizontal";
    public static final String MODE_WATERMARK = "watermark";
    public static final String MODE_POLAROID = "polaroid";
    public static final String MODE_FRAME = "frame";
    /**
     * Intent extra key whose value is one of the MODE_ strings. A missing value becomes vertical
     * mode in onCreate, and any unknown value also takes the vertical title, the vertical sizing
     * branch and stitchVertical through the default branches.
     */
    public static final String EXTRA_MODE = "stitch_mode";

    /** 边框图拼图前等比下采样，避免全尺寸解码 OOM；导出时再按底图宽高拉伸填充 */
    private static final int FRAME_IMAGE_MAX_PIXEL = 2048;

    /**
     * Links the multi-image chooser started in pickMoreImages to its result handling in
     * onActivityResult.
     */
    private static final int REQUEST_ADD_IMAGES = 3001;

    // UI组件
    private RecyclerView rvImages;
    private View llEmpty;
    private TextView tvImageCount;
    private TextView tvTargetWidth;
    private TextView btnStitch;
    private TextView btnAddImages;
    private TextView btnColumnSelector;
    private View llFrameCustom;
    private TextView btnClearFrameImage;

    // 数据
    private final List<ImageItem> imageItems = new ArrayList<>();
    private ImageAdapter adapter;
    /**
     * Shared target size. In vertical-type modes it is the common width of every scaled image, in
     * grid mode the square cell side, and in film and polaroid mode the photo size, read from this
     * same field. It is 0 while the list is empty.
     */
    private int targetWidth = 0;
    /**
     * Grid column count, set only through the column picker to a value from 2 to 5; stitchGrid
     * divides by it.
     */
    private int gridColumns = 3;
    /**
     * Frame style number; it indexes the name arrays and matches the case labels in stitchFrame,
     * where 0 is also the fallback.
     */
    private int frameStyle = 0;
    private String mode = MODE_VERTICAL;
    /**
     * Frame image the user picked, already downsampled. The activity owns it and recycles it when
     * it is replaced, cleared or destroyed, so stitching draws from a copy of it.
     */
    private Bitmap customFrameBitmap;

    private Dialog loadingDialog;
    private Dialog previewDialog;
    /**
     * Result currently shown in the preview dialog; the dialog's close button sets it back to
     * null.
     */
    private Bitmap previewBitmap;

    /**
     * Registered as a field initializer, so registration happens before the activity starts, as
     * the AndroidX result API requires. The callback receives the picked URI, or null when nothing
     * was chosen.
     */
    private final ActivityResultLauncher<String> framePickerLauncher =
            registerForActivityResult(new ActivityResultContracts.GetContent(), this::onFramePicked);

    /**
     * 单张图片数据模型
     */
    static class ImageItem {
        Uri uri;
        /**
         * Full decoded image as returned by loadBitmap; every rescale starts again from this
         * bitmap.
         */
        Bitmap originalBitmap;
        /**
         * Mode-specific resized image. It starts as the same object as originalBitmap and is
         * replaced by scaleAllToTargetWidth. Stitching reads only this field.
         */
        Bitmap scaledBitmap;
        /**
         * Decoded source size. The list shows it, and computeTargetWidth derives the shared target
         * from it.
         */
        int originalWidth;
        int originalHeight;
        /**
         * One-based position shown in the list. updateIndexes rewrites it after adds, drags and
         * removals, so it follows the list order.
         */
        int index;

        /**
         * Setting scaledBitmap to the original lets an item be displayed and stitched even if no
         * rescale has run for it.
         */
        ImageItem(Uri uri, Bitmap bitmap, int w, int h, int index) {
            this.uri = uri;
            this.originalBitmap = bitmap;
            this.scaledBitmap = bitmap;
            this.originalWidth = w;
            this.originalHeight = h;
            this.index = index;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vertical_stitch_preview);

        setSupportActionBar(findViewById(R.id.toolbar));
        // The mode is read once here. It then drives the title, target sizing, scaling, stitching
        // and label text for the whole life of the activity.
        mode = getIntent().getStringExtra(EXTRA_MODE);
        if (mode == null) mode = MODE_VERTICAL;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            String title;
            // Unknown mode values get the vertical title, which matches the vertical fallback used
            // when stitching.
            switch (mode) {
                case MODE_HORIZONTAL: title = "横向长图拼接"; break;
                case MODE_GRID: title = "自定义拼图"; break;
                case MODE_MIRROR: title = "镜像拼接"; break;
                case MODE_WATERMARK: title = "图片水印"; break;
                case MODE_POLAROID: title = "拍立得风格"; break;
                case MODE_FILM: title = "电影胶片"; break;
                case MODE_FRAME: title = "拼图加框"; break;
                default: title = "纵向长图拼接"; break;
            }
            getSupportActionBar().setTitle(title);
        }

        rvImages = findViewById(R.id.rv_images);
        llEmpty = findViewById(R.id.ll_empty);
        tvImageCount = findViewById(R.id.tv_image_count);
        tvTargetWidth = findViewById(R.id.tv_target_width);
        btnStitch = findViewById(R.id.btn_stitch);
        btnAddImages = findViewById(R.id.btn_add_images);
        btnColumnSelector = findViewById(R.id.btn_column_selector);

        if (btnColumnSelector != null) {
            // One button serves as the column picker in grid mode and as the frame-style picker in
            // frame mode, and is hidden in every other mode. The click handler picks the dialog
            // with the same frame-mode test.
            btnColumnSelector.setVisibility(
                    MODE_GRID.equals(mode) || MODE_FRAME.equals(mode) ? View.VISIBLE : View.GONE);
            // Sets the initial label, either the style name or the column count, before the user
            // opens any dialog.
            updateColumnText();
            btnColumnSelector.setOnClickListener(v -> {
                if (MODE_FRAME.equals(mode)) {
                    showFrameStyleDialog();
                } else {
                    showColumnPickerDialog();
                }
            });
        }

        // Frame-only controls are looked up only in frame mode, so llFrameCustom and
        // btnClearFrameImage stay null in other modes. The frame callbacks check them for null
        // before use.
        if (MODE_FRAME.equals(mode)) {
            llFrameCustom = findViewById(R.id.ll_frame_custom);
            if (llFrameCustom != null) {
                llFrameCustom.setVisibility(View.VISIBLE);
            }
            TextView btnPickFrame = findViewById(R.id.btn_pick_frame_image);
            btnClearFrameImage = findViewById(R.id.btn_clear_frame_image);
            if (btnPickFrame != null) {
                // Opens a content picker filtered to images; the chosen URI comes back through
                // onFramePicked.
                btnPickFrame.setOnClickListener(v -> framePickerLauncher.launch("image/*"));
            }
            if (btnClearFrameImage != null) {
                btnClearFrameImage.setOnClickListener(v -> clearCustomFrameImage());
            }
        }

        // The adapter must exist before the load that loadImagesFromIntent posts runs, because
        // that load calls notifyDataSetChanged on it.
        setupRecyclerView();
        loadImagesFromIntent();
        setupClickListeners();
    }

    @Override
    protected void onDestroy() {
        // Only the picked frame bitmap is recycled here; the isRecycled check guards against a
        // bitmap already released by clearing or replacing.
        if (customFrameBitmap != null && !customFrameBitmap.isRecycled()) {
            customFrameBitmap.recycle();
            customFrameBitmap = null;
        }
        super.onDestroy();
    }

    /**
     * A null URI means the picker returned nothing, and the current frame stays as it is.
     */
    private void onFramePicked(Uri uri) {
        if (uri == null) {
            return;
        }
        // Decodes with the longest side capped near FRAME_IMAGE_MAX_PIXEL. On failure a toast is
        // shown and the previous frame is kept.
        Bitmap b = decodeBitmapUpToMaxSide(uri, FRAME_IMAGE_MAX_PIXEL);
        if (b == null) {
            Toast.makeText(this, "边框图加载失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // The old frame is recycled only after the new one decoded, so a failed pick never leaves
        // the activity without its earlier frame.
        if (customFrameBitmap != null && !customFrameBitmap.isRecycled()) {
            customFrameBitmap.recycle();
        }
        customFrameBitmap = b;
        // The clear button appears once a frame is set; in non-frame modes the field is null and
        // this step is skipped.
        if (btnClearFrameImage != null) {
            btnClearFrameImage.setVisibility(View.VISIBLE);
        }
    }

    private void clearCustomFrameImage() {
        // Recycles and drops the frame, so the next frame-mode stitch applies only the drawn
        // style.
        if (customFrameBitmap != null && !customFrameBitmap.isRecycled()) {
            customFrameBitmap.recycle();
        }
        customFrameBitmap = null;
        if (btnClearFrameImage != null) {
            btnClearFrameImage.setVisibility(View.GONE);
        }
    }

    /**
     * 先读边界再下采样解码，避免大图直接 decode 导致 OOM
     */
    private Bitmap decodeBitmapUpToMaxSide(Uri uri, int maxSide) {
        // Makes two passes over the content. The first reads only the header for dimensions and
        // the second decodes with a sample size. Each pass opens its own stream because the probe
        // pass consumes the first. Any exception in either pass returns null.
        int outW;
        int outH;
        try (InputStream in1 = getContentResolver().openInputStream(uri)) {
            if (in1 == null) {
                return null;
            }
            BitmapFactory.Options probe = new BitmapFactory.Options();
            probe.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in1, null, probe);
            outW = probe.outWidth;
            outH = probe.outHeight;
        } catch (Exception e) {
            return null;
        }
        try (InputStream in2 = getContentResolver().openInputStream(uri)) {
            if (in2 == null) {
                return null;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = false;
            // When the probe could not read a size, the image is decoded at full resolution.
            if (outW <= 0 || outH <= 0) {
                opts.inSampleSize = 1;
            } else {
                int longest = Math.max(outW, outH);
                // Example: a 4000×3000 image with maxSide 2048 gives ceil(4000/2048) = 2, so it
                // decodes at about 2000×1500. Images already within maxSide get a sample size of
                // 1.
                opts.inSampleSize = (int) Math.max(1, Math.ceil((float) longest / maxSide));
            }
            // Still yields null when the stream is not a decodable image; the caller treats that
            // as a failed pick.
            return BitmapFactory.decodeStream(in2, null, opts);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Rows are dragged by long press only, since the callback declares no swipe directions.
     */
    private void setupRecyclerView() {
        adapter = new ImageAdapter(imageItems);
        rvImages.setLayoutManager(new LinearLayoutManager(this));
        rvImages.setAdapter(adapter);

        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // Up and down drags always reorder the vertical list. Horizontal mode also accepts left
        // and right.
        if (MODE_HORIZONTAL.equals(mode)) {
            dragFlags |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }

        ItemTouchHelper touchHelper = new ItemTouchHelper(
                new ItemTouchHelper.SimpleCallback(dragFlags, 0) {
                    @Override
                    public boolean onMove(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder source,
                            @NonNull RecyclerView.ViewHolder target) {
                        // A position can be NO_POSITION while a layout pass is pending, and the
                        // move is refused in that case.
                        int from = source.getAdapterPosition();
                        int to = target.getAdapterPosition();
                        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION)
                            return false;
                        // The helper calls onMove each time the dragged row passes a neighbour, so
                        // swapping the two positions moves the item one slot per step. The adapter
                        // shares the imageItems list itself, so this order becomes the stitching
                        // order.
                        Collections.swap(imageItems, from, to);
                        adapter.notifyItemMoved(from, to);
                        // Renumbers the one-based index after every swap so the numbers follow the
                        // new order.
                        updateIndexes();
                        return true;
                    }

                    @Override
                    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) { }

                    @Override
                    public boolean isLongPressDragEnabled() { return true; }
                });
        touchHelper.attachToRecyclerView(rvImages);
    }

    private void loadImagesFromIntent() {
        Intent intent = getIntent();
        if (intent == null) return;

        ArrayList<Uri> uris;
        // The typed overload exists from API 33 on; older releases use the untyped call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            uris = intent.getParcelableArrayListExtra("image_uris", Uri.class);
        } else {
            uris = intent.getParcelableArrayListExtra("image_uris");
        }

        // With no URIs the empty view is shown and the list stays empty.
        if (uris == null || uris.isEmpty()) {
            showEmpty(true);
            return;
        }

        final ArrayList<Uri> finalUris = uris;
        // The work is posted to the main looper, so it runs after onCreate returns but still on
        // the UI thread. URIs are decoded in order, and any that fail to load are skipped.
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Uri uri : finalUris) {
                Bitmap bitmap = loadBitmap(uri);
                if (bitmap != null) {
                    // The index passed here is provisional; updateIndexes below rewrites it.
                    imageItems.add(new ImageItem(uri, bitmap,
                            bitmap.getWidth(), bitmap.getHeight(), imageItems.size() + 1));
                }
            }
            // The order matters here. The target size must be taken from the full list before
            // rescaling, and updateUI reads the new target for its label.
            computeTargetWidth();
            scaleAllToTargetWidth();
            updateIndexes();
            adapter.notifyDataSetChanged();
            updateUI();
        });
    }

    private void setupClickListeners() {
        btnAddImages.setOnClickListener(v -> pickMoreImages());
        btnStitch.setOnClickListener(v -> performStitch());
    }

    /**
     * Frame mode shows the style name and every other mode shows the column count.
     */
    private void updateColumnText() {
        if (btnColumnSelector != null) {
            if (MODE_FRAME.equals(mode)) {
                btnColumnSelector.setText(getFrameStyleName(frameStyle));
            } else {
                btnColumnSelector.setText(gridColumns + "列");
            }
        }
    }

    /**
     * The names array must stay in the same order as the options in showFrameStyleDialog and the
     * cases in stitchFrame. Out-of-range values fall back to the first name, which is the style
     * stitchFrame draws by default.
     */
    private String getFrameStyleName(int style) {
        String[] names = {"简约白框", "经典黑框", "复古花边", "渐变彩框", "双线精致", "圆角卡片", "撕纸边缘", "胶片边框"};
        return (style >= 0 && style < names.length) ? names[style] : "简约白框";
    }

    /**
     * Reuses the column picker layout and fills its option container with one row per frame style;
     * a row's position is the style number stored in frameStyle.
     */
    private void showFrameStyleDialog() {
        String[] options = {"简约白框", "经典黑框", "复古花边", "渐变彩框", "双线精致", "圆角卡片", "撕纸边缘", "胶片边框"};
        // Parallel to options: icons[i] prefixes options[i].
        String[] icons = {"☐", "■", "❧", "◈", "▣", "▢", "✄", "▦"};

        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_column_picker);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setDimAmount(0.6f);
        }

        dialog.findViewById(R.id.iv_column_close).setOnClickListener(v -> dialog.dismiss());

        LinearLayout llOptions = dialog.findViewById(R.id.ll_column_options);
        // dpToPx truncates; for example, 18dp at density 2.75 gives 49.5, which becomes 49 px.
        int dp10 = dpToPx(18);
        int dp8 = dpToPx(12);

        for (int i = 0; i < options.length; i++) {
            TextView tv = new TextView(this);
            tv.setText(icons[i] + "  " + options[i]);
            tv.setTextSize(14);
            tv.setPadding(dp10, dp8, dp10, dp8);
            tv.setGravity(Gravity.CENTER_VERTICAL);

            // Only the row matching the current frameStyle starts highlighted.
            boolean selected = (i == frameStyle);
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(dpToPx(12));
            bg.setColor(selected ? 0xFF1A237E : 0xFFF0F0F0);
            tv.setTextColor(selected ? 0xFFFFFFFF : 0xFF555555);
            tv.setBackground(bg);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, dpToPx(3), 0, dpToPx(3));
            tv.setLayoutParams(lp);
            tv.setClickable(true);
            tv.setFocusable(true);

            final int finalI = i;
            // A tap stores the style at once and recolours every row so only the chosen one is
            // highlighted. The dialog then closes after a 200 ms delay.
            tv.setOnClickListener(v -> {
                frameStyle = finalI;
                updateColumnText();
                for (int j = 0; j < llOptions.getChildCount(); j++) {
                    TextView opt = (TextView) llOptions.getChildAt(j);
                    // The cast holds because each row's background was set to a GradientDrawable
                    // when it was built.
                    GradientDrawable optBg = (GradientDrawable) opt.getBackground();
                    boolean sel = (j == finalI);
                    optBg.setColor(sel ? 0xFF1A237E : 0xFFF0F0F0);
                    opt.setTextColor(sel ? 0xFFFFFFFF : 0xFF555555);
                }
                v.postDelayed(dialog::dismiss, 200);
            });

            llOptions.addView(tv);
        }

        dialog.show();
    }

    /**
     * Builds the same dialog shell as the frame-style picker, but offers column counts instead.
     */
    private void showColumnPickerDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_column_picker);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setDimAmount(0.6f);
        }

        View ivClose = dialog.findViewById(R.id.iv_column_close);
        ivClose.setOnClickListener(v -> dialog.dismiss());

        LinearLayout llOptions = dialog.findViewById(R.id.ll_column_options);

        // The three arrays are parallel; labels[i] and icons[i] describe columnValues[i].
        int[] columnValues = {2, 3, 4, 5};
        String[] labels = {"2 列", "3 列（推荐）", "4 列", "5 列"};
        String[] icons = {"▥", "▦", "▤", "◐"};

        int padding18 = dpToPx(18);
        int padding12 = dpToPx(12);

        for (int i = 0; i < columnValues.length; i++) {
            TextView tv = new TextView(this);
            tv.setText(icons[i] + "  " + labels[i]);
            tv.setTextSize(14);
            tv.setPadding(padding18, padding12, padding18, padding12);
            tv.setGravity(Gravity.CENTER_VERTICAL);

            // The row whose value equals the current gridColumns starts highlighted.
            boolean selected = (columnValues[i] == gridColumns);
            boolean fSelected = selected;
            GradientDrawable optBg = new GradientDrawable();
            optBg.setCornerRadius(dpToPx(12));
            optBg.setColor(fSelected ? 0xFF1A237E : 0xFFF0F0F0);
            tv.setTextColor(fSelected ? 0xFFFFFFFF : 0xFF555555);
            tv.setBackground(optBg);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, dpToPx(3), 0, dpToPx(3));
            tv.setLayoutParams(lp);
            tv.setClickable(true);
            tv.setFocusable(true);

            // Captures the column value, not the loop index, which is why the recolour loop
            // compares against columnValues.
            final int finalIdx = columnValues[i];
            tv.setOnClickListener(v -> {
                // Only the count changes here. Target sizes and scaled images do not depend on it,
                // and stitchGrid reads it when a stitch runs.
                gridColumns = finalIdx;
                updateColumnText();
                // 更新所有选项状态
                for (int j = 0; j < llOptions.getChildCount(); j++) {
                    TextView opt = (TextView) llOptions.getChildAt(j);
                    GradientDrawable optBgInner = (GradientDrawable) opt.getBackground();
                    boolean sel = (columnValues[j] == finalIdx);
                    optBgInner.setColor(sel ? 0xFF1A237E : 0xFFF0F0F0);
                    opt.setTextColor(sel ? 0xFFFFFFFF : 0xFF555555);
                }
                v.postDelayed(dialog::dismiss, 200);
            });

            llOptions.addView(tv);
        }

        dialog.show();
    }

    /**
     * Converts by the display density and truncates toward zero.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    private void pickMoreImages() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Lets the chooser return several images, which arrive as clip data in onActivityResult.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(Intent.createChooser(intent, "添加图片"), REQUEST_ADD_IMAGES);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_IMAGES && resultCode == RESULT_OK && data != null) {
            List<Uri> uris = new ArrayList<>();
            // A multiple selection arrives in clip data, while a single pick may arrive only as
            // getData.
            if (data.getClipData() != null) {
                int count = data.getClipData().getItemCount();
                for (int i = 0; i < count; i++)
                    uris.add(data.getClipData().getItemAt(i).getUri());
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            if (!uris.isEmpty()) {
                final List<Uri> finalUris = uris;
                // Runs the same decode, rescale and refresh sequence as the initial load. Because
                // the target is recomputed over the whole list, images added earlier are rescaled
                // as well.
                new Handler(Looper.getMainLooper()).post(() -> {
                    for (Uri uri : finalUris) {
                        Bitmap bitmap = loadBitmap(uri);
                        if (bitmap != null) {
                            // New images go to the end of the list; the index is provisional until
                            // updateIndexes runs.
                            imageItems.add(new ImageItem(uri, bitmap,
                                    bitmap.getWidth(), bitmap.getHeight(), imageItems.size() + 1));
                        }
                    }
                    computeTargetWidth();
                    scaleAllToTargetWidth();
                    updateIndexes();
                    adapter.notifyDataSetChanged();
                    updateUI();
                });
            }
        }
    }

    private void computeTargetWidth() {
        // An empty list resets both sizes to 0, and scaleAllToTargetWidth and updateUI then see
        // that 0.
        if (imageItems.isEmpty()) { targetWidth = 0; targetHeight = 0; return; }

        if (MODE_HORIZONTAL.equals(mode)) {
            // 横向拼接：取所有图片高度的中位数作为目标高度
            List<Integer> heights = new ArrayList<>();
            for (ImageItem item : imageItems) heights.add(item.originalHeight);
            Collections.sort(heights);
            // Takes the median by sorting and reading the element at size/2. Heights 720, 1080 and
            // 1440 give 1080. With four values, index 2 picks the upper of the two middle ones.
            targetHeight = heights.get(heights.size() / 2);
            // Capped at 2048; a non-positive median falls back to 1080.
            if (targetHeight > 2048) targetHeight = 2048;
            if (targetHeight <= 0) targetHeight = 1080;
        } else if (MODE_GRID.equals(mode)) {
            // 宫格拼图：取平均长边作为单元格尺寸
            int totalSide = 0;
            for (ImageItem item : imageItems) totalSide += Math.max(item.originalWidth, item.originalHeight);
            // Averages each image's longer side: sides 3000 and 1000 average 2000, which is then
            // clamped to 1024. The cell is square, so both sizes get the same value.
            int avgSide = totalSide / imageItems.size();
            // 限制单元格大小
            int maxCell = 1024;
            if (avgSide > maxCell) avgSide = maxCell;
            // Integer division can only give 0 here if the sizes are 0, and then a 600 px cell is
            // used.
            if (avgSide <= 0) avgSide = 600;
            targetWidth = avgSide;
            targetHeight = avgSide;
        } else {
            // 纵向/胶片/拍立得等：取宽度中位数
            List<Integer> widths = new ArrayList<>();
            for (ImageItem item : imageItems) widths.add(item.originalWidth);
            Collections.sort(widths);
            // Median width: 800, 1000 and 1200 give 1000. It is then capped at 2048, and a
            // non-positive value falls back to 1080.
            targetWidth = widths.get(widths.size() / 2);
            if (targetWidth > 2048) targetWidth = 2048;
            if (targetWidth <= 0) targetWidth = 1080;
        }
    }

    private void scaleAllToTargetWidth() {
        // Each scaledBitmap is rebuilt from originalBitmap, never from the previous scaled copy,
        // so repeated calls do not compound resampling.
        if (imageItems.isEmpty()) return;
        for (ImageItem item : imageItems) {
            if (item.originalBitmap == null) continue;
            Bitmap scaled = null;
            if (MODE_HORIZONTAL.equals(mode)) {
                // 横向拼接：统一高度
                if (targetHeight <= 0) continue;
                // Example: a target of 1080 and a 4000×2160 image give a scale of 0.5 and a result
                // of 2000×1080.
                float scale = (float) targetHeight / item.originalBitmap.getHeight();
                int newWidth = Math.round(item.originalBitmap.getWidth() * scale);
                if (newWidth <= 0) newWidth = 1;
                scaled = Bitmap.createScaledBitmap(item.originalBitmap, newWidth, targetHeight, true);
            } else if (MODE_GRID.equals(mode)) {
                // 宫格拼图：等比缩放适配单元格
                if (targetWidth <= 0) continue;
                // Fits the image inside a square of side targetWidth. A 2000×1000 image with
                // target 1024 takes min(0.512, 1.024) = 0.512 and becomes 1024×512. stitchGrid
                // later crops it to fill the cell.
                float scale = Math.min((float) targetWidth / item.originalBitmap.getWidth(),
                        (float) targetWidth / item.originalBitmap.getHeight());
                int newW = Math.round(item.originalBitmap.getWidth() * scale);
                int newH = Math.round(item.originalBitmap.getHeight() * scale);
                // Rounding can reach 0 for very thin images, so each side is kept at least 1 px,
                // as createScaledBitmap needs.
                if (newW <= 0) newW = 1;
                if (newH <= 0) newH = 1;
                scaled = Bitmap.createScaledBitmap(item.originalBitmap, newW, newH, true);
            } else {
                // 纵向/其他模式：统一宽度
                if (targetWidth <= 0) continue;
                // Example: a target of 1000 and a 2000×3000 image give a scale of 0.5 and a result
                // of 1000×1500.
                float scale = (float) targetWidth / item.originalBitmap.getWidth();
                int newHeight = Math.round(item.originalBitmap.getHeight() * scale);
                if (newHeight <= 0) newHeight = 1;
                scaled = Bitmap.createScaledBitmap(item.originalBitmap, targetWidth, newHeight, true);
            }
            // When scaling produced no distinct bitmap, the item points at its original again.
            if (scaled != null && scaled != item.originalBitmap) item.scaledBitmap = scaled;
            else item.scaledBitmap = item.originalBitmap;
        }
    }

    private Bitmap loadBitmap(Uri uri) {
        // Decodes at full size through MediaStore. Any failure is logged and returned as null, and
        // callers skip that URI.
        try { return MediaStore.Images.Media.getBitmap(getContentResolver(), uri); }
        catch (Exception e) { e.printStackTrace(); return null; }
    }

    /**
     * Set together with targetWidth by computeTargetWidth: the median height in horizontal mode
     * and the cell side in grid mode. It is reset to 0 for an empty list and left unchanged in the
     * other modes.
     */
    private int targetHeight = 0; // 横向拼接时使用的目标高度

    private void performStitch() {
        if (imageItems.isEmpty()) { Toast.makeText(this, "请先选择图片", Toast.LENGTH_SHORT).show(); return; }
        // The button stays disabled until the worker posts back, so a second stitch cannot start
        // while one is running.
        btnStitch.setText("拼接中...");
        btnStitch.setEnabled(false);

        new Thread(() -> {
            List<Bitmap> bitmaps = new ArrayList<>();
            // Items with a null scaled bitmap are skipped; list order is layout order.
            for (ImageItem item : imageItems) {
                if (item.scaledBitmap != null) bitmaps.add(item.scaledBitmap);
            }
            if (bitmaps.isEmpty()) {
                runOnUiThread(() -> {
                    Toast.makeText(this, "没有可用图片", Toast.LENGTH_SHORT).show();
                    btnStitch.setText("开始拼接");
                    btnStitch.setEnabled(true);
                });
                return;
            }

            Bitmap result;
            Bitmap frameOverlay = null;
            // In frame mode the picked frame is copied first. Only the copy reaches stitchFrame,
            // and the finally block recycles it, so customFrameBitmap itself stays with the
            // activity.
            if (MODE_FRAME.equals(mode) && customFrameBitmap != null && !customFrameBitmap.isRecycled()) {
                try {
                    Bitmap.Config cfg = customFrameBitmap.getConfig();
                    // getConfig can return null, so ARGB_8888 is used as the fallback for the
                    // copy.
                    frameOverlay = customFrameBitmap.copy(cfg != null ? cfg : Bitmap.Config.ARGB_8888, false);
                } catch (Exception e) {
                    frameOverlay = null;
                }
            }
            try {
                switch (mode) {
                    case MODE_FILM:
                        result = stitchFilm(bitmaps);
                        break;
                    case MODE_GRID:
                        result = stitchGrid(bitmaps);
                        break;
                    case MODE_MIRROR:
                        result = stitchMirror(bitmaps);
                        break;
                    case MODE_HORIZONTAL:
                        result = stitchHorizontal(bitmaps);
                        break;
                    case MODE_WATERMARK:
                        result = stitchWatermark(bitmaps);
                        break;
                    case MODE_POLAROID:
                        result = stitchPolaroid(bitmaps);
                        break;
                    case MODE_FRAME:
                        result = stitchFrame(bitmaps, frameOverlay);
                        break;
                    default:
                        result = stitchVertical(bitmaps);
                        break;
                }
            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
                result = null;
            } finally {
                if (frameOverlay != null && !frameOverlay.isRecycled()) {
                    frameOverlay.recycle();
                }
            }

            final Bitmap finalResult = result;
            // The button is restored before the preview or toast appears, whether or not the
            // stitch succeeded.
            runOnUiThread(() -> {
                btnStitch.setText("开始拼接");
                btnStitch.setEnabled(true);
                if (finalResult != null) {
                    showPreviewDialog(finalResult);
                } else {
                    Toast.makeText(this, "拼接失败", Toast.LENGTH_SHORT).show();
                }
            });
        }).start();
    }

    /**
     * 纵向长图拼接：图片从上到下排列
     */
    private Bitmap stitchVertical(List<Bitmap> bitmaps) {
        int totalHeight = 0;
        // Expects every bitmap to be targetWidth wide, as scaleAllToTargetWidth makes them in the
        // vertical-type modes. The height is the sum of the heights: 1000×1500 and 1000×500 give
        // 1000×2000.
        for (Bitmap bmp : bitmaps) totalHeight += bmp.getHeight();

        Bitmap result = Bitmap.createBitmap(targetWidth, totalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        // The white fill shows through wherever a source image is transparent.
        canvas.drawColor(0xFFFFFFFF);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

        float currentY = 0;
        for (Bitmap bmp : bitmaps) {
            canvas.drawBitmap(bmp, 0, currentY, paint);
            currentY += bmp.getHeight();
        }
        return result;
    }

    /**
     * 横向长图拼接：图片从左到右排列，统一高度
     */
    private Bitmap stitchHorizontal(List<Bitmap> bitmaps) {
        int totalWidth = 0;
        // Every bitmap is targetHeight tall after horizontal scaling, and their widths add up:
        // 2000 and 1440 give a 3440×1080 strip.
        for (Bitmap bmp : bitmaps) totalWidth += bmp.getWidth();

        Bitmap result = Bitmap.createBitmap(totalWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(0xFFFFFFFF);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

        float currentX = 0;
        for (Bitmap bmp : bitmaps) {
            canvas.drawBitmap(bmp, currentX, 0, paint);
            currentX += bmp.getWidth();
        }
        return result;
    }

    /**
     * 宫格拼图：自适应网格，每格中心裁剪
     */
    private Bitmap stitchGrid(List<Bitmap> bitmaps) {
        int cols = gridColumns;
        int total = bitmaps.size();
        // Rounds the row count up: 7 images in 3 columns need 3 rows, with two cells empty in the
        // last row.
        int rows = (int) Math.ceil((double) total / cols);

        int gap = 3;
        int cellSize = targetWidth; // 每个单元格尺寸
        // A 3 px gap runs around and between cells. With 3 columns of 1000 px the width is 3×1000
        // + 4×3 = 3012.
        int resultW = cols * cellSize + (cols + 1) * gap;
        int resultH = rows * cellSize + (rows + 1) * gap;

        Bitmap result = Bitmap.createBitmap(resultW, resultH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(0xFFFFFFFF);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

        for (int i = 0; i < total; i++) {
            // Cells are filled row by row, left to right.
            int row = i / cols;
            int col = i % cols;
            Bitmap bmp = bitmaps.get(i);

            // 单元格位置
            float cellLeft = gap + col * (cellSize + gap);
            float cellTop = gap + row * (cellSize + gap);

            // 中心裁剪：等比缩放到填满单元格
            float scale = Math.max((float) cellSize / bmp.getWidth(), (float) cellSize / bmp.getHeight());
            float newW = bmp.getWidth() * scale;
            float newH = bmp.getHeight() * scale;
            float offsetX = (cellSize - newW) / 2f;
            float offsetY = (cellSize - newH) / 2f;

            // The clip is saved and restored per cell, so the overflow of one image never reaches
            // its neighbours.
            canvas.save();
            canvas.clipRect(cellLeft, cellTop, cellLeft + cellSize, cellTop + cellSize);
            canvas.drawBitmap(bmp, null,
                    new RectF(cellLeft + offsetX, cellTop + offsetY,
                            cellLeft + offsetX + newW, cellTop + offsetY + newH),
                    paint);
            canvas.restore();
        }
        return result;
    }

    /**
     * 水印拼接：纵向拼接后在右下角和左上角绘制文字水印
     */
    private Bitmap stitchWatermark(List<Bitmap> bitmaps) {
        Bitmap result = stitchVertical(bitmaps);
        if (result == null) return null;

        // Draws on a mutable ARGB_8888 copy and returns that copy instead of the vertical strip.
        Bitmap watermarked = result.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(watermarked);

        // 文字水印
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.parseColor("#40000000"));
        // The size scales with width but has a floor: a 1000 px image gives 40, and narrow images
        // stay at 24.
        textPaint.setTextSize(Math.max(24, result.getWidth() * 0.04f));
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        String watermarkText = "Photo Stitch";
        // With right alignment, the text ends 20 px from the right edge, and its baseline sits 30
        // px above the bottom.
        canvas.drawText(watermarkText, result.getWidth() - 20, result.getHeight() - 30, textPaint);

        // 左上角也加
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(Color.parseColor("#30000000"));
        // The second mark is lighter and smaller (30 for a 1000 px width, at least 18),
        // left-aligned with its baseline at 40 px from the top.
        textPaint.setTextSize(Math.max(18, result.getWidth() * 0.03f));
        canvas.drawText(watermarkText, 20, 40, textPaint);

        return watermarked;
    }

    /**
     * 镜像拼接：原图在上，翻转倒影在下
     */
    private Bitmap stitchMirror(List<Bitmap> bitmaps) {
        Bitmap top = stitchVertical(bitmaps);
        if (top == null) return null;

        // The result is twice the strip's height plus a 4 px white band between the original and
        // its reflection.
        int totalHeight = top.getHeight() * 2 + 4;
        Bitmap result = Bitmap.createBitmap(top.getWidth(), totalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(0xFFFFFFFF);

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(top, 0, 0, paint);

        // 垂直翻转
        Matrix flipMatrix = new Matrix();
        flipMatrix.postScale(1, -1);
        // Scaling y by -1 flips the strip upside down; createBitmap returns a new bitmap of the
        // same size.
        Bitmap bottom = Bitmap.createBitmap(top, 0, 0, top.getWidth(), top.getHeight(), flipMatrix, true);

        // Alpha 160 out of 255 draws the reflection at about 63% opacity over the white fill.
        paint.setAlpha(160);
        canvas.drawBitmap(bottom, 0, top.getHeight() + 4, paint);
        return result;
    }

    /**
     * 拍立得风格拼接：每张图片带白色边框和阴影
     */
    private Bitmap stitchPolaroid(List<Bitmap> bitmaps) {
        int imgSize = targetWidth;
        // With imgSize 1000 the side and top borders are 60, the bottom border is 180, and each
        // card is 1120×1240.
        int borderTop = (int) (imgSize * 0.06f);
        int borderBottom = (int) (imgSize * 0.18f);
        int cellW = imgSize + borderTop * 2;
        int cellH = imgSize + borderTop + borderBottom;

        // At most two columns; a single image gets one column.
        int cols = Math.min(bitmaps.size(), 2); // 最多2列
        int rows = (int) Math.ceil((double) bitmaps.size() / cols);
        int gap = (int) (imgSize * 0.04f);

        int resultW = cols * cellW + (cols + 1) * gap;
        // Example: 3 images give 2 columns and 2 rows with a 40 px gap, so the result is 2×1120 +
        // 3×40 = 2360 by 2×1240 + 3×40 = 2600.
        int resultH = rows * cellH + (rows + 1) * gap;

        Bitmap result = Bitmap.createBitmap(resultW, resultH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(0xFFF5F5F5); // 浅灰背景
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(Color.parseColor("#15000000"));

        for (int i = 0; i < bitmaps.size(); i++) {
            int row = i / cols;
            int col = i % cols;
            Bitmap bmp = bitmaps.get(i);

            float cellX = gap + col * (cellW + gap);
            float cellY = gap + row * (cellH + gap);

            // 阴影
            canvas.drawRect(cellX + 4, cellY + 4, cellX + cellW + 4, cellY + cellH + 4, shadowPaint);

            // 白色底框
            Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setColor(Color.WHITE);
            canvas.drawRect(cellX, cellY, cellX + cellW, cellY + cellH, borderPaint);

            // 图片（中心裁剪填满内框）
            float innerSize = imgSize;
            // Covers the square photo area, then centres and clips it, in the same way as the grid
            // cells.
            float scale = Math.max(innerSize / bmp.getWidth(), innerSize / bmp.getHeight());
            float newW = bmp.getWidth() * scale;
            float newH = bmp.getHeight() * scale;
            float offsetX = cellX + borderTop + (innerSize - newW) / 2f;
            float offsetY = cellY + borderTop + (innerSize - newH) / 2f;

            canvas.save();
            canvas.clipRect(cellX + borderTop, cellY + borderTop,
                    cellX + borderTop + innerSize, cellY + borderTop + innerSize);
            canvas.drawBitmap(bmp, null,
                    new RectF(offsetX, offsetY, offsetX + newW, offsetY + newH), paint);
            canvas.restore();

            // 底部文字
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.parseColor("#888888"));
            textPaint.setTextSize(Math.max(14, imgSize * 0.04f));
            textPaint.setTextAlign(Paint.Align.CENTER);
            // Numbers start at 1. The baseline sits 0.35 of the bottom border above the card's
            // lower edge, which is 63 px for a 180 px border.
            canvas.drawText("# " + (i + 1), cellX + cellW / 2f, cellY + cellH - borderBottom * 0.35f, textPaint);
        }
        return result;
    }

    /**
     * 胶片风格拼接：横向排列，上下带胶片孔效果
     */
    private Bitmap stitchFilm(List<Bitmap> bitmaps) {
        // targetWidth is used as the frame height, and each frame is three quarters as wide.
        int imgH = targetWidth;
        int imgW = (int) (imgH * 0.75f); // 3:4 比例
        int padding = (int) (imgH * 0.12f);
        int gap = (int) (imgH * 0.03f);

        int resultW = bitmaps.size() * imgW + (bitmaps.size() + 1) * gap;
        // Example: targetWidth 1000 gives 750×1000 frames, a padding of 120 and a gap of 30. Four
        // images give 4×750 + 5×30 = 3150, and the canvas is that plus 240 wide by 1240 tall.
        int resultH = imgH + padding * 2;

        Bitmap result = Bitmap.createBitmap(resultW + padding * 2, resultH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(0xFF1A1A1A); // 深色胶片背景

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap bmp = bitmaps.get(i);
            // Each frame begins after the left padding and one gap, then advances by one frame
            // width plus a gap.
            float cellX = gap + padding + i * (imgW + gap);
            float cellY = padding;

            // 中心裁剪
            float scale = Math.max(imgW / (float) bmp.getWidth(), imgH / (float) bmp.getHeight());
            float newW = bmp.getWidth() * scale;
            float newH = bmp.getHeight() * scale;
            float offsetX = (imgW - newW) / 2f;
            float offsetY = (imgH - newH) / 2f;

            canvas.save();
            canvas.clipRect(cellX, cellY, cellX + imgW, cellY + imgH);
            canvas.drawBitmap(bmp, null,
                    new RectF(cellX + offsetX, cellY + offsetY,
                            cellX + offsetX + newW, cellY + offsetY + newH), paint);
            canvas.restore();

            // 胶片孔（上下各3个）
            holePaint.setColor(Color.parseColor("#333333"));
            // Holes measure 40% × 25% of the padding, which is 48×30 for a padding of 120.
            int holeW = (int) (padding * 0.4f);
            int holeH = (int) (padding * 0.25f);
            for (int h = 0; h < 3; h++) {
                // Three holes are centred at one, two and three quarters of the frame width. The
                // top row sits a quarter of the padding below the top edge, and the bottom row the
                // same distance above the bottom edge.
                float holeLeft = cellX + imgW * (h + 1) / 4f - holeW / 2f;
                // 上方孔
                canvas.drawRoundRect(
                        new RectF(holeLeft, padding * 0.25f, holeLeft + holeW, padding * 0.25f + holeH),
                        2, 2, holePaint);
                // 下方孔
                canvas.drawRoundRect(
                        new RectF(holeLeft, resultH - padding * 0.25f - holeH,
                                holeLeft + holeW, resultH - padding * 0.25f),
                        2, 2, holePaint);
            }
        }
        return result;
    }

    private void showPreviewDialog(Bitmap bitmap) {
        previewBitmap = bitmap;

        previewDialog = new Dialog(this);
        previewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        previewDialog.setContentView(R.layout.dialog_stitch_preview);

        if (previewDialog.getWindow() != null) {
            previewDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The dialog is full width and 82% of the screen height.
            int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.82);
            previewDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
            previewDialog.getWindow().setDimAmount(0.65f);
        }

        ImageView ivPreview = previewDialog.findViewById(R.id.iv_stitch_preview);
        ivPreview.setImageBitmap(bitmap);

        TextView tvInfo = previewDialog.findViewById(R.id.tv_stitch_info);
        tvInfo.setText("尺寸: " + bitmap.getWidth() + " × " + bitmap.getHeight() + " px");

        // Closing clears previewBitmap; the save and share handlers keep their own reference to
        // the bitmap passed in.
        previewDialog.findViewById(R.id.iv_preview_close).setOnClickListener(v -> {
            previewDialog.dismiss();
            previewBitmap = null;
        });

        // Save and share both act on this method's parameter, not on the previewBitmap field.
        previewDialog.findViewById(R.id.btn_preview_save).setOnClickListener(v -> saveBitmap(bitmap));

        previewDialog.findViewById(R.id.btn_preview_share).setOnClickListener(v -> shareBitmap(bitmap));

        previewDialog.show();
    }

    /**
     * 显示加载弹窗
     */
    private void showLoadingDialog(String message, String subMessage) {
        // If a loading dialog is already showing, nothing happens, so overlapping save and share
        // calls share one dialog.
        if (loadingDialog != null && loadingDialog.isShowing()) return;

        loadingDialog = new Dialog(this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.dialog_stitch_loading);
        // Not cancelable, so the dialog stays until dismissLoadingDialog runs from a worker's
        // callback.
        loadingDialog.setCancelable(false);

        if (loadingDialog.getWindow() != null) {
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            loadingDialog.getWindow().setDimAmount(0.5f);
        }

        TextView tvMsg = loadingDialog.findViewById(R.id.tv_loading_msg);
        TextView tvSub = loadingDialog.findViewById(R.id.tv_loading_sub);
        tvMsg.setText(message);
        tvSub.setText(subMessage);

        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        // Safe to call when no dialog was shown; small images never open one.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 判断 bitmap 面积是否较大（>800万像素），需要显示加载弹窗
     */
    private boolean isLargeBitmap(Bitmap bitmap) {
        if (bitmap == null) return false;
        // Compares width × height: 3000×3000 = 9,000,000 is large, and 2000×4000 = 8,000,000 is
        // not.
        return (bitmap.getWidth() * bitmap.getHeight()) > 8_000_000;
    }

    private void saveBitmap(Bitmap bitmap) {
        // 大图显示加载弹窗
        if (isLargeBitmap(bitmap)) {
            showLoadingDialog("正在保存图片...", "图片较大，请稍候");
        }

        new Thread(() -> {
            try {
                // The millisecond timestamp keeps successive saves from sharing a file name.
                String filename = "stitch_" + System.currentTimeMillis() + ".png";

                // From Android 10 on, the image is inserted through MediaStore under Pictures with
                // a relative sub-folder, so no file path is written directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/长图拼接");
                    Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    if (uri != null) {
                        try (OutputStream os = getContentResolver().openOutputStream(uri)) {
                            // PNG is lossless, so the quality argument has no effect on the
                            // output.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                        }
                    }
                } else {
                    // Before Android 10, the file is written into a sub-folder of the public DCIM
                    // directory, which is created when missing.
                    File dir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DCIM), "长图拼接");
                    if (!dir.exists()) dir.mkdirs();
                    File file = new File(dir, filename);
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                    }
                    // The scan broadcast lets the media index pick up the new file.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                }

                runOnUiThread(() -> {
                    // The dialog is dismissed on the UI thread in both the success and failure
                    // paths.
                    dismissLoadingDialog();
                    Toast.makeText(this, "已保存到相册", Toast.LENGTH_SHORT).show();
                });
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(() -> {
                    dismissLoadingDialog();
                    Toast.makeText(this, "保存失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }

    private void shareBitmap(Bitmap bitmap) {
        if (isLargeBitmap(bitmap)) {
            showLoadingDialog("正在生成分享图片...", "图片较大，请稍候");
        }

        new Thread(() -> {
            try {
                File dir = new File(getCacheDir(), "stitch");
                dir.mkdirs();
                // A fixed name, so each share overwrites the previous cache file.
                File file = new File(dir, "stitch_share.png");
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                }

                // The authority must match the FileProvider declared for this package, and the
                // cache sub-folder must be among its configured paths; otherwise getUriForFile
                // throws and the failure toast appears.
                Uri uri = FileProvider.getUriForFile(this,
                        getApplicationContext().getPackageName() + ".fileprovider", file);

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // Grants read access on the content URI to the app that receives the share.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("image/png");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

                runOnUiThread(() -> {
                    dismissLoadingDialog();
                    // The chooser starts from the UI thread once the file is written.
                    startActivity(Intent.createChooser(shareIntent, "分享拼接图片"));
                });
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(() -> {
                    dismissLoadingDialog();
                    Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }

    private void updateUI() {
        // Refreshes the empty state, the count, and a size label whose wording depends on the
        // mode.
        boolean isEmpty = imageItems.isEmpty();
        showEmpty(isEmpty);
        tvImageCount.setText("已选 " + imageItems.size() + " 张图片");
        if (MODE_HORIZONTAL.equals(mode)) {
            tvTargetWidth.setText("统一高度: " + targetHeight + "px");
        } else if (MODE_GRID.equals(mode)) {
            tvTargetWidth.setText(gridColumns + "列 · 单元格: " + targetWidth + "px");
        } else {
            tvTargetWidth.setText("统一宽度: " + targetWidth + "px");
        }
        // An empty list disables stitching.
        btnStitch.setEnabled(!imageItems.isEmpty());
    }

    private void showEmpty(boolean empty) {
        // The empty view and the list are always shown in opposite states.
        llEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
        rvImages.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    private void updateIndexes() {
        for (int i = 0; i < imageItems.size(); i++) imageItems.get(i).index = i + 1;
    }

    private void removeItem(int position) {
        // Out-of-range positions are ignored.
        if (position < 0 || position >= imageItems.size()) return;
        imageItems.remove(position);
        adapter.notifyItemRemoved(position);
        // Target sizes are left as they were; only the numbering, count and empty state refresh.
        updateIndexes();
        updateUI();
    }

    /**
     * 图片列表 Adapter
     */
    private class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

        /**
         * Holds the same list instance as imageItems, so activity-side changes appear here after
         * the matching notify call.
         */
        private final List<ImageItem> items;

        ImageAdapter(List<ImageItem> items) { this.items = items; }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_vertical_stitch_image, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            ImageItem item = items.get(position);
            // Shows the scaled image when present, otherwise the original.
            holder.ivImage.setImageBitmap(item.scaledBitmap != null ? item.scaledBitmap : item.originalBitmap);
            holder.tvSize.setText(item.originalWidth + " x " + item.originalHeight);
            holder.tvIndex.setText(String.valueOf(item.index));
            // The scaled-size view is optional in the row layout, so it is filled only when it
            // exists.
            if (holder.tvScaledSize != null && item.scaledBitmap != null) {
                holder.tvScaledSize.setText("缩放后: " + item.scaledBitmap.getWidth() + " x " + item.scaledBitmap.getHeight());
            }
            holder.ivDelete.setOnClickListener(v -> {
                // Reads the holder's position at click time, since drags and removals shift rows
                // without rebinding them.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) removeItem(pos);
            });
        }

        @Override
        public int getItemCount() { return items.size(); }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView ivImage;
            TextView tvSize;
            TextView tvIndex;
            TextView tvScaledSize;
            ImageView ivDelete;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                // All views come from the row layout; a view id missing from it yields null.
                ivImage = itemView.findViewById(R.id.iv_image);
                tvSize = itemView.findViewById(R.id.tv_image_size);
                tvIndex = itemView.findViewById(R.id.tv_image_index);
                tvScaledSize = itemView.findViewById(R.id.tv_scaled_size);
                ivDelete = itemView.findViewById(R.id.iv_delete);
            }
        }
    }

    /**
     * 拼图加框：纵向拼接后按所选样式加边框，再叠加自定义边框图
     */
    private Bitmap stitchFrame(List<Bitmap> bitmaps, Bitmap customFrame) {
        // Every frame style starts from the plain vertical strip.
        Bitmap basePhoto = stitchVertical(bitmaps);
        if (basePhoto == null) {
            return null;
        }
        Bitmap stitched;
        // The case numbers follow the order of the names in getFrameStyleName; any value outside 1
        // to 7 draws the simple white frame.
        switch (frameStyle) {
            case 1:
                stitched = frameClassicBlack(basePhoto);
                break;
            case 2:
                stitched = frameVintage(basePhoto);
                break;
            case 3:
                stitched = frameGradient(basePhoto);
                break;
            case 4:
                stitched = frameDoubleLine(basePhoto);
                break;
            case 5:
                stitched = frameRoundedCard(basePhoto);
                break;
            case 6:
                stitched = frameTornEdge(basePhoto);
                break;
            case 7:
                stitched = frameFilmStrip(basePhoto);
                break;
            case 0:
            default:
                stitched = frameSimpleWhite(basePhoto);
                break;
        }
        // The picked frame image, if any, goes on top of the styled result.
        return applyCustomFrameOverlay(stitched, customFrame);
    }

    /**
     * 选用边框图时：以加框结果为底图，将边框图拉伸到与画面相同宽高后叠加绘制
     */
    private Bitmap applyCustomFrameOverlay(Bitmap base, Bitmap frame) {
        if (base == null) {
            return null;
        }
        // Without a usable frame, the styled bitmap is returned unchanged and is not recycled.
        if (frame == null || frame.isRecycled()) {
            return base;
        }
        int w = base.getWidth();
        int h = base.getHeight();
        if (w <= 0 || h <= 0) {
            return base;
        }
        // Draws the base first, then the frame stretched to the full size, so opaque frame pixels
        // cover the base and transparent ones let it show.
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(base, 0, 0, null);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        // The stretch is not proportional: a 1000×1000 frame drawn over a 1120×2300 result is
        // widened and heightened by different factors.
        canvas.drawBitmap(frame, null, new RectF(0, 0, w, h), paint);
        // The base is recycled because out replaces it, so callers must use only the returned
        // bitmap.
        if (!base.isRecycled()) {
            base.recycle();
        }
        return out;
    }

    /** 简约白框：四周白边 + 底部签名 */
    private Bitmap frameSimpleWhite(Bitmap photo) {
        // For a 1000 px wide strip the border is 60, giving a result 1120 wide and photo height
        // plus 180 tall. The extra border-height band at the bottom holds the signature.
        int border = (int) (photo.getWidth() * 0.06f);
        int resultW = photo.getWidth() + border * 2;
        int resultH = photo.getHeight() + border * 2 + border;

        Bitmap result = Bitmap.createBitmap(resultW, resultH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(photo, border, border, paint);

        // 细边框线
        Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.parseColor("#E0E0E0"));
        borderPaint.setStrokeWidth(3f);
        // A light 3 px line is drawn 2 px outside the photo on every side.
        canvas.drawRect(border - 2, border - 2,
                border + photo.getWidth() + 2, border + photo.getHeight() + 2, borderPaint);

        // 底部签名
        Paint signPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        signPaint.setColor(Color.parseColor("#999999"));
        signPaint.setTextSize(border * 0.55f);
        signPaint.setTextAlign(Paint.Align.CENTER);
        // Text size 0.55 of the border, which is 33 for a 60 px border, centred with its baseline
        // 0.3 border above the bottom.
        canvas.drawText("Photo Stitch", resultW / 2f, resultH - border * 0.3f, signPaint);

        return result;
    }

    /** 经典黑框：黑色外框围深灰色内框 */
    private Bitmap frameClassicBlack(Bitmap photo) {
        // With a 1000 px width: an outer band of 50, an inner band of 20 and a total margin of 70,
        // so the result is 1140 wide.
        int border = (int) (photo.getWidth() * 0.05f);
        int innerBorder = (int) (photo.getWidth() * 0.02f);
        int totalBorder = border + innerBorder;
        int resultW = photo.getWidth() + totalBorder * 2;
        int resultH = photo.getHeight() + totalBorder * 2;

        Bitmap result = Bitmap.createBitmap(resultW, resultH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.BLACK);

        // 内层深灰框
        Paint innerPaint = new Paint();
        innerPaint.setColor(Color.parseColor("#333333"));
        // The grey rectangle is inset by innerBorder, leaving a black ring that wide at the edge
        // and grey between it and the photo.
        canvas.drawRect(innerBorder, innerBorder, resultW - innerBorder, resultH - innerBorder, innerPaint);

        // 照片
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(photo, totalBorder, totalBorder, paint);

        return result;
    }

    /** 复古花边：装饰角 + 泛黄色调 */
    private Bitmap frameVintage(Bitmap photo) {
        // With a 1000 px width the border is 80, so the result is 1160 wide and the photo height
        // plus 256 tall, where 96 of that forms the caption band.
        int border = (int) (photo.getWidth() * 0.08f);
        int resultW = photo.getWidth() + border * 2;
        int resultH = photo.getHeight() + border * 2 + (int)(border * 1.2f);

        Bitmap result = Bitmap.createBitmap(resultW, resultH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.parseColor("#F5F0E8"));

        // 外框
        Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.parseColor("#C8B89A"));
        framePaint.setStrokeWidth(2f);
        int offset = (int)(border * 0.3f);
        // The offset is 24. The bottom edge resolves to resultH - 96, the top of the caption band,
        // and the inner line drawn next shares that same bottom edge.
        canvas.drawRect(offset, offset, resultW - offset, resultH - offset - (int)(border*1.2f) + offset, framePaint);

        // 内装饰线
        canvas.drawRect(offset + 4, offset + 4, resultW - offset - 4, resultH - offset - 4 - (int)(border*1.2f) + offset + 4, framePaint);

        // 四角装饰
        Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cornerPaint.setColor(Color.parseColor("#B8A888"));
        // The radius is cut to an integer, so a border of 80 gives 12 px dots at the four corners
        // of the outer line.
        float cornerSize = (int)(border * 0.15f);
        float[][] corners = {{offset, offset}, {resultW - offset, offset},
                {offset, resultH - offset - (int)(border*1.2f) + offset},
                {resultW - offset, resultH - offset - (int)(border*1.2f) + offset}};
        for (float[] c : corners) {
            canvas.drawCircle(c[0], c[1], cornerSize, cornerPaint);
        }

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(photo, border, border, paint);

        // 底部标语
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.parseColor("#A09070"));
        textPaint.setTextSize(border * 0.45f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Text size 0.45 of the border, centred, with its baseline 0.4 border above the bottom,
        // inside the caption band.
        canvas.drawText("~ Memories ~", resultW / 2f, resultH - border * 0.4f, textPaint);

        return result;
    }

    /** 渐变彩框：多彩渐变边框 */
    private Bitmap frameGradient(Bitmap photo) {
        int border = (int) (photo.getWidth() * 0.06f);
        int resultW = photo.getWidth() + border * 2;
        int resultH = photo.getHeight() + border * 2;

        Bitmap result = Bitmap.createBitmap(resultW, resultH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        // 渐变背景
        LinearGradient gradient = new LinearGradient(0, 0, resultW, resultH,
                new int[]{0xFF667EEA, 0xFF764BA2, 0xFFF093FB, 0xFFF5576C, 0xFF4FACFE},
                null, Shader.TileMode.CLAMP);
        Paint gradPaint = new Paint();
        gradPaint.setShader(gradient);
        canvas.drawRect(0, 0, resultW, resultH, gradPaint);

        // 内层白框
        Paint whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);
        // The white rectangle covers exactly the area where the photo is drawn next.
        canvas.drawRect(border, border, resultW - border, resultH - border, whitePaint);

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(photo, border, border, paint);

        return result;
    }

    /** 双线精致：双层细线框 */
    private Bitmap frameDoubleLine(Bitmap photo) {
        // With a 1000 px width the border is 60 and the result is the photo height plus 180 tall,
        // with one border of height reserved for the caption.
        int border = (int) (photo.getWidth() * 0.06f);
        int resultW = photo.getWidth() + border * 2;
        int resultH = photo.getHeight() + border * 2 + border;

        Bitmap result = Bitmap.createBitmap(resultW, resultH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(photo, border, border, paint);

        // 外层深色线
        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.parseColor("#1A237E"));
        linePaint.setStrokeWidth(3f);
        // Both lines end at resultH - border, above the caption band; the inner line sits 6 px
        // further inside than the outer one.
        canvas.drawRect(6, 6, resultW - 6, resultH - 6 - border + 6, linePaint);

        // 内层细线
        linePaint.setStrokeWidth(1.5f);
        linePaint.setColor(Color.parseColor("#5C6BC0"));
        canvas.drawRect(12, 12, resultW - 12, resultH - 12 - border + 12, linePaint);

        // 底部文字
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.parseColor("#1A237E"));
        textPaint.setTextSize(border * 0.45f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // Text size 0.45 of the border, bold, with its baseline 0.3 border above the bottom.
        canvas.drawText("COLLECTION", resultW / 2f, resultH - border * 0.3f, textPaint);

        return result;
    }

    /** 圆角卡片：圆角矩形白卡 + 浅色背景 */
    private Bitmap frameRoundedCard(Bitmap photo) {
        // With a 1000 px width: a border of 50, a corner radius of 40 and a shadow margin of 20,
        // so the result is 1140 wide.
        int border = (int) (photo.getWidth() * 0.05f);
        int cornerRadius = (int) (photo.getWidth() * 0.04f);
        int shadowExtra = (int) (photo.getWidth() * 0.02f);
        int resultW = photo.getWidth() + (border + shadowExtra) * 2;
        int resultH = photo.getHeight() + (border + shadowExtra) * 2;

        Bitmap result = Bitmap.createBitmap(resultW, resultH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.parseColor("#F5F7FA"));

        // 阴影
        Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(Color.parseColor("#20000000"));
        // The shadow is the card rectangle shifted 4 px right and down, drawn first so that only
        // its lower-right edge shows.
        canvas.drawRoundRect(new RectF(shadowExtra + 4, shadowExtra + 4,
                resultW - shadowExtra + 4, resultH - shadowExtra + 4),
                cornerRadius, cornerRadius, shadowPaint);

        // 白色卡片
        Paint cardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cardPaint.setColor(Color.WHITE);
        canvas.drawRoundRect(new RectF(shadowExtra, shadowExtra,
                resultW - shadowExtra, resultH - shadowExtra),
                cornerRadius, cornerRadius, cardPaint);

        // 照片（裁剪到卡片内区域）
        // 使用 Canvas 裁剪
        canvas.save();
        // The clip matches the photo rectangle drawn below, so the photo stays square-cornered
        // inside the rounded card.
        canvas.clipRect(
                border + shadowExtra, border + shadowExtra,
                resultW - border - shadowExtra, resultH - border - shadowExtra);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(photo, border + shadowExtra, border + shadowExtra, paint);
        canvas.restore();

        return result;
    }

    /** 撕纸边缘：不规则撕裂边缘效果 */
    private Bitmap frameTornEdge(Bitmap photo) {
        // With a 1000 px width: a border of 60 and a tear margin of 20, so the photo sits at 80.
        // The result is 1160 wide and the photo height plus 220 tall.
        int border = (int) (photo.getWidth() * 0.06f);
        int tornSize = (int) (photo.getWidth() * 0.02f);
        int resultW = photo.getWidth() + (border + tornSize) * 2;
        int resultH = photo.getHeight() + (border + tornSize) * 2 + border;

        Bitmap result = Bitmap.createBitmap(resultW, resultH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.parseColor("#FAF8F5"));

        // 照片
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(photo, border + tornSize, border + tornSize, paint);

        // 撕裂效果：上下不规则边缘
        Paint tornPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tornPaint.setColor(Color.parseColor("#E8E0D8"));
        tornPaint.setStyle(Paint.Style.STROKE);
        tornPaint.setStrokeWidth(2f);

        // 画撕裂纹路（用固定种子的随机线段模拟）
        Random rand = new Random(42);
        // 上边
        Path topTorn = new Path();
        // The generator is seeded and created on every call, so the jagged lines come out the same
        // on every export. Each path steps 8 px across and jitters up to 3 px either side of its
        // base line.
        topTorn.moveTo(border, border + tornSize);
        for (int x = border; x <= resultW - border; x += 8) {
            float yOff = border + tornSize - 3 + rand.nextFloat() * 6;
            topTorn.lineTo(x, yOff);
        }
        canvas.drawPath(topTorn, tornPaint);

        // 下边
        Path bottomTorn = new Path();
        // This resolves to the photo height plus 100, which is 20 px below the photo's bottom
        // edge.
        float bottomY = resultH - border - border;
        bottomTorn.moveTo(border, bottomY);
        for (int x = border; x <= resultW - border; x += 8) {
            float yOff = bottomY - 3 + rand.nextFloat() * 6;
            bottomTorn.lineTo(x, yOff);
        }
        canvas.drawPath(bottomTorn, tornPaint);

        // 文字
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.parseColor("#A09080"));
        textPaint.setTextSize(border * 0.5f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));
        // Text size 0.5 of the border, serif italic, with its baseline 0.3 border above the
        // bottom.
        canvas.drawText("my moments", resultW / 2f, resultH - border * 0.3f, textPaint);

        return result;
    }

    /** 胶片边框：上下胶片孔 + 左上角编号 */
    private Bitmap frameFilmStrip(Bitmap photo) {
        // With a 1000 px width the film border is 100 on all four sides, so the result is 1200
        // wide.
        int filmBorder = (int) (photo.getWidth() * 0.10f);
        int resultW = photo.getWidth() + filmBorder * 2;
        int resultH = photo.getHeight() + filmBorder * 2;

        Bitmap result = Bitmap.createBitmap(resultW, resultH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.parseColor("#222222"));

        // 照片
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(photo, filmBorder, filmBorder, paint);

        // 上下胶片孔
        Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        holePaint.setColor(Color.parseColor("#444444"));
        int holeW = (int) (filmBorder * 0.35f);
        int holeH = (int) (filmBorder * 0.22f);
        // Splits the photo width into five slots and centres one hole in each. For a 1000 px width
        // the slots are 200 apart, and the first 35 px hole starts at 182.5.
        int holeGap = photo.getWidth() / 5;
        for (int i = 0; i < 5; i++) {
            float x = filmBorder + holeGap * i + holeGap / 2f - holeW / 2f;
            // Each top hole starts 0.3 of the border below the top edge, and its bottom twin ends
            // the same distance above the lower edge.
            canvas.drawRoundRect(new RectF(x, filmBorder * 0.3f, x + holeW, filmBorder * 0.3f + holeH),
                    2, 2, holePaint);
            canvas.drawRoundRect(new RectF(x, resultH - filmBorder * 0.3f - holeH,
                            x + holeW, resultH - filmBorder * 0.3f), 2, 2, holePaint);
        }

        // 角标
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.parseColor("#FF8A65"));
        textPaint.setTextSize(filmBorder * 0.35f);
        // Text size 0.35 of the border, left-aligned, with its baseline at 0.85 border from the
        // top, inside the upper margin.
        canvas.drawText("A01", filmBorder * 0.2f, filmBorder * 0.85f, textPaint);

        return result;
    }
}
