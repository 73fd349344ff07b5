/*
 * Keeps an editable list of hex colour strings in a GradientColorAdapter and turns the ones that
 * parse into a GradientDrawable of the chosen type and direction. Every list edit, type change or
 * direction tap goes through updatePreview, which paints the preview view and writes the matching
 * CSS line into tvCode. Copying reads that text back from tvCode. Saving draws the same drawable
 * into a 1080 × 1080 PNG in the shared Pictures collection. The fields gradientType and direction
 * are the state that every rendering path reads.
 */
package com.zenviria.workshop.newui.laboratory.gradientmaker;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 渐变生成器：编辑颜色列表，选择线性 / 径向 / 扫描渐变和线性方向，实时预览，复制为 CSS 代码，保存为图片。
 */
public class GradientMakerActivity extends BaseTooBarUIActivity {

    /**
     * The add button refuses a new row once the adapter holds this many, and the same number is
     * put into the toast text.
     */
    static final int MAX_COLORS = 6;
    /**
     * Side in pixels of the saved square image; a radial gradient drawn at this size gets a radius
     * of 540.
     */
    static final int IMAGE_SIZE = 1080;

    /** Linear directions, in the order of their buttons, with their CSS angles. */
    private static final GradientDrawable.Orientation[] ORIENTATIONS = {
            GradientDrawable.Orientation.LEFT_RIGHT, GradientDrawable.Orientation.TL_BR,
            GradientDrawable.Orientation.TOP_BOTTOM, GradientDrawable.Orientation.TR_BL,
            GradientDrawable.Orientation.RIGHT_LEFT, GradientDrawable.Orientation.BR_TL,
            GradientDrawable.Orientation.BOTTOM_TOP, GradientDrawable.Orientation.BL_TR
    };
    /**
     * Labels of the direction buttons, with the same index as ORIENTATIONS.
     */
    private static final String[] ARROWS = {"→", "↘", "↓", "↙", "←", "↖", "↑", "↗"};
    /**
     * Same index again, with angles in CSS terms, where 0deg points up and 90deg points right, so
     * LEFT_RIGHT maps to 90 and BOTTOM_TOP to 0.
     */
    private static final int[] CSS_ANGLES = {90, 135, 180, 225, 270, 315, 0, 45};

    /**
     * Owns the colour strings and is the only source that validColors reads.
     */
    private final GradientColorAdapter adapter = new GradientColorAdapter();
    /**
     * Changed only by the type radio group; the direction row is shown only while this is linear.
     */
    private int gradientType = GradientDrawable.LINEAR_GRADIENT;
    /**
     * Index into ORIENTATIONS, ARROWS and CSS_ANGLES, from 0 to 7; 0 is left to right, which is
     * 90deg in CSS.
     */
    private int direction = 0;

    private View preview;
    private TextView tvCode;
    private LinearLayout llDirections;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gradient_maker);
        // A title passed by the launching screen wins; otherwise the lab's own title string is
        // used.
        String title = getIntent().getStringExtra("unitDataBeanTitle");
        needToolbar(title != null ? title : getString(R.string.gradient_maker_lab_title));

        preview = findViewById(R.id.view_gradient_preview);
        tvCode = findViewById(R.id.tv_gradient_code);
        llDirections = findViewById(R.id.ll_directions);

        RecyclerView rvColors = findViewById(R.id.rv_gradient_colors);
        rvColors.setLayoutManager(new LinearLayoutManager(this));
        rvColors.setAdapter(adapter);
        // Starts with two colours, so the first preview already has the minimum a gradient needs.
        adapter.setColors(Arrays.asList("#FF6B6B", "#54A0FF"));
        adapter.setOnColorChangeListener(new GradientColorAdapter.OnColorChangeListener() {
            @Override
            public void onSwatchClick(int position, String currentHex) {
                ColorPickerDialog dialog = new ColorPickerDialog(GradientMakerActivity.this);
                dialog.setInitialColor(currentHex);
                // The picked colour replaces the entry at the position captured when the swatch
                // was tapped.
                dialog.setOnColorPickedListener(hex -> adapter.updateColor(position, hex));
                dialog.show();
            }

            @Override
            public void onChanged() {
                // Any change in the list re-renders both the preview and the code text.
                updatePreview();
            }

            @Override
            public void onDelete(int position) {
                adapter.removeColor(position);
            }
        });

        findViewById(R.id.btn_add_color).setOnClickListener(v -> {
            // With six rows already there, a further tap only shows a toast.
            if (adapter.getItemCount() >= MAX_COLORS) {
                Toast.makeText(this, getString(R.string.gradient_maker_max_colors, MAX_COLORS), Toast.LENGTH_SHORT).show();
                return;
            }
            // A new row starts as white, which the user can then edit.
            adapter.addColor("#FFFFFF");
        });

        RadioGroup rgType = findViewById(R.id.rg_gradient_type);
        rgType.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_radial) {
                gradientType = GradientDrawable.RADIAL_GRADIENT;
            } else if (checkedId == R.id.rb_sweep) {
                gradientType = GradientDrawable.SWEEP_GRADIENT;
            } else {
                gradientType = GradientDrawable.LINEAR_GRADIENT;
            }
            // Radial and sweep ignore the direction when rendering, so the arrow row is hidden for
            // them.
            llDirections.setVisibility(gradientType == GradientDrawable.LINEAR_GRADIENT ? View.VISIBLE : View.GONE);
            updatePreview();
        });
        // The buttons must exist before the first updatePreview, so that it can mark direction 0
        // as selected.
        buildDirectionButtons();

        findViewById(R.id.btn_copy_code).setOnClickListener(v -> copyCode());
        findViewById(R.id.btn_save_image).setOnClickListener(v -> saveImage());
        updatePreview();
    }

    private void buildDirectionButtons() {
        // 40 dp converted to pixels; on a screen with density 3, each button is 120 px high.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < ARROWS.length; i++) {
            TextView tv = new TextView(this);
            tv.setText(ARROWS[i]);
            tv.setTextSize(18);
            tv.setGravity(Gravity.CENTER);
            tv.setBackgroundResource(R.drawable.gradient_maker_direction_bg);
            // Width 0 with weight 1 splits the row equally among the eight buttons.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, size, 1f);
            lp.setMargins(4, 0, 4, 0);
            tv.setLayoutParams(lp);
            final int index = i;
            tv.setOnClickListener(v -> {
                direction = index;
                updatePreview();
            });
            llDirections.addView(tv);
        }
    }

    /** The colours of the list that parse; entries still being typed are left out. */
    private int[] validColors() {
        List<Integer> colors = new ArrayList<>();
        for (String hex : adapter.getColors()) {
            try {
                // Color.parseColor throws on text it cannot read, such as a half-typed "#FF6";
                // that entry is skipped and the rest keep their order.
                colors.add(Color.parseColor(hex.trim()));
            } catch (Exception ignored) {
            }
        }
        int[] result = new int[colors.size()];
        for (int i = 0; i < result.length; i++) result[i] = colors.get(i);
        return result;
    }

    private GradientDrawable buildDrawable(int[] colors, int width, int height) {
        // The orientation only matters for the linear type; with no positions given, the colours
        // are spread evenly from start to end.
        GradientDrawable drawable = new GradientDrawable(ORIENTATIONS[direction], colors);
        drawable.setGradientType(gradientType);
        if (gradientType == GradientDrawable.RADIAL_GRADIENT) {
            // The radius is half the longer side, so a 1080 px square gets 540 px.
            drawable.setGradientRadius(Math.max(width, height) / 2f);
        }
        return drawable;
    }

    private void updatePreview() {
        // Relies on llDirections holding only the arrow buttons, in ARROWS order, so child i
        // stands for direction i.
        for (int i = 0; i < llDirections.getChildCount(); i++) {
            llDirections.getChildAt(i).setSelected(i == direction);
        }
        int[] colors = validColors();
        // With fewer than two usable colours, the previous background stays and only the text
        // changes to the hint.
        if (colors.length < 2) {
            tvCode.setText(R.string.gradient_maker_need_two);
            return;
        }
        // A view reports 0 before layout; clamping to 1 keeps the radial radius above zero.
        int w = Math.max(preview.getWidth(), 1);
        int h = Math.max(preview.getHeight(), 1);
        preview.setBackground(buildDrawable(colors, w, h));
        tvCode.setText(cssCode(colors));
    }

    private String cssCode(int[] colors) {
        StringBuilder list = new StringBuilder();
        for (int color : colors) {
            // The mask drops alpha, so 0xFFFF6B6B becomes #FF6B6B and any transparency is not
            // carried into the CSS.
            list.append(", ").append(String.format("#%06X", 0xFFFFFF & color));
        }
        // Strips the leading ", " and needs at least one colour; every caller checks for two
        // first.
        String stops = list.substring(2);
        if (gradientType == GradientDrawable.RADIAL_GRADIENT) {
            return "background: radial-gradient(circle, " + stops + ");";
        }
        if (gradientType == GradientDrawable.SWEEP_GRADIENT) {
            // Android's sweep starts at three o'clock, CSS's conic at twelve.
            return "background: conic-gradient(from 90deg, " + stops + ");";
        }
        // Example: direction 1 with the two starting colours gives background:
        // linear-gradient(135deg, #FF6B6B, #54A0FF);
        return "background: linear-gradient(" + CSS_ANGLES[direction] + "deg, " + stops + ");";
    }

    private void copyCode() {
        // When fewer than two colours parse, tvCode holds the hint rather than CSS; this check
        // keeps the hint off the clipboard.
        if (validColors().length < 2) {
            Toast.makeText(this, R.string.gradient_maker_need_two, Toast.LENGTH_SHORT).show();
            return;
        }
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("gradient", tvCode.getText()));
        Toast.makeText(this, R.string.gradient_maker_copied, Toast.LENGTH_SHORT).show();
    }

    private void saveImage() {
        int[] colors = validColors();
        if (colors.length < 2) {
            Toast.makeText(this, R.string.gradient_maker_need_two, Toast.LENGTH_SHORT).show();
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(IMAGE_SIZE, IMAGE_SIZE, Bitmap.Config.ARGB_8888);
        GradientDrawable drawable = buildDrawable(colors, IMAGE_SIZE, IMAGE_SIZE);
        // A drawable paints nothing until it has bounds, so these are set to match the bitmap.
        drawable.setBounds(0, 0, IMAGE_SIZE, IMAGE_SIZE);
        drawable.draw(new Canvas(bitmap));

        ContentValues values = new ContentValues();
        // A millisecond timestamp in the name keeps repeated saves from sharing a file name.
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "gradient_" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/GradientMaker");
        try {
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // A null uri goes to the same failure toast as any exception thrown while writing.
            if (uri == null) throw new IllegalStateException("no uri");
            try (OutputStream os = getContentResolver().openOutputStream(uri)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            Toast.makeText(this, R.string.gradient_maker_saved, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, R.string.gradient_maker_save_failed, Toast.LENGTH_SHORT).show();
        } finally {
            // Runs on both success and failure, freeing the bitmap's pixels once compress has
            // finished with it.
            bitmap.recycle();
        }
    }
}
