/*
 * Shows a dialog where the user picks one color by HSV sliders, by tapping a swatch in a fixed
 * palette grid, or by typing a #RRGGBB value, and on confirm passes it as an uppercase #RRGGBB
 * string to the registered listener. All three inputs write into the shared hsv array, and
 * syncUIFromHSV and syncPreviewAndHex push that array out to the sliders, the preview and the text
 * field. The updatingFromCode flag is raised around code-driven text changes so the hex watcher
 * ignores its own echo instead of parsing it again. Callers construct it, optionally set the
 * listener and an initial color, then call show.
 */
package com.zenviria.workshop.newui.laboratory.gradientmaker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenviria.workshop.R;

/**
 * 自制颜色选择对话框
 * 通过 HSV 滑块选色，支持预设色板和 HEX 手动输入
 */
public class ColorPickerDialog {

    /**
     * Receives the confirmed color as '#' plus six uppercase hex digits, with alpha dropped.
     */
    public interface OnColorPickedListener {
        void onColorPicked(String hexColor);
    }

    // 预设色板颜色
    private static final String[] PALETTE = {
            "#F44336", "#E91E63", "#9C27B0", "#673AB7",
            "#3F51B5", "#2196F3", "#03A9F4", "#00BCD4",
            "#009688", "#4CAF50", "#8BC34A", "#CDDC39",
            "#FFEB3B", "#FFC107", "#FF9800", "#FF5722",
            "#FF6B6B", "#C56CF0", "#38B2AC", "#1DD1A1",
            "#54A0FF", "#5F27CD", "#FF9FF3", "#00D2D3",
            "#795548", "#9E9E9E", "#607D8B", "#000000",
            "#FECA57", "#FFA502", "#EE5A24", "#FFFFFF"
    };

    private final Dialog dialog;
    private OnColorPickedListener listener;

    // 当前编辑的 HSV
    private final float[] hsv = {0f, 1f, 1f};

    // 防止循环更新的标志
    private boolean updatingFromCode = false;

    // 当前选中的色板项
    private View lastSelectedSwatch = null;

    // UI 组件
    private final View viewPreview;
    private final TextView tvPreviewHex;
    private final SeekBar seekHue;
    private final SeekBar seekSat;
    private final SeekBar seekVal;
    private final EditText etHex;
    private final GridLayout gridPalette;

    /**
     * Builds the dialog from its layout and sizes the window to 88% of screen width, e.g. 1080 px
     * wide gives 950 px.
     */
    public ColorPickerDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_color_picker);
        dialog.setCancelable(true);

        Window window = dialog.getWindow();
        if (window != null) {
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.88);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        viewPreview = dialog.findViewById(R.id.view_preview_color);
        tvPreviewHex = dialog.findViewById(R.id.tv_preview_hex);
        seekHue = dialog.findViewById(R.id.seekbar_hue);
        seekSat = dialog.findViewById(R.id.seekbar_saturation);
        seekVal = dialog.findViewById(R.id.seekbar_value);
        etHex = dialog.findViewById(R.id.et_hex_input);
        gridPalette = dialog.findViewById(R.id.grid_palette);

        // These setup calls dereference the view fields, so they must run after the lookups above.
        setupPalette(context);
        setupSeekbars();
        setupHexInput();

        // 取消
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(v -> dialog.dismiss());
        // 确定
        dialog.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            // Without a listener, confirm only dismisses.
            if (listener != null) {
                // 输出时转为 #RRGGBB 格式（HSV 转 RGB，丢弃 alpha）
                String hex = String.format("#%06X", (0xFFFFFF & Color.HSVToColor(hsv)));
                listener.onColorPicked(hex);
            }
            dialog.dismiss();
        });
    }

    public void setOnColorPickedListener(OnColorPickedListener listener) {
        this.listener = listener;
    }

    /**
     * Accepts any string Color.parseColor understands; on a parse failure the exception is
     * swallowed and the dialog keeps its current HSV, which starts as {0,1,1}.
     */
    public void setInitialColor(String hex) {
        try {
            int color = Color.parseColor(hex);
            Color.colorToHSV(color, hsv);
            syncUIFromHSV();
        } catch (Exception ignored) {}
    }

    public void show() {
        dialog.show();
    }

    // ---- 内部逻辑 ----

    /** 初始化色板格子 */
    private void setupPalette(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels, e.g. density 2.0 gives a 64 px swatch and a 6 px margin.
        int swatchSize = (int) (32 * density); // 32dp
        int margin = (int) (3 * density);       // 3dp

        for (String hex : PALETTE) {
            View swatch = new View(context);
            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.OVAL);
            try {
                gd.setColor(Color.parseColor(hex));
            } catch (Exception e) {
                gd.setColor(0xFF888888);
            }
            // 描边（白色需要）
            if ("#FFFFFF".equals(hex)) {
                gd.setStroke((int)(2 * density), 0xFFDDDDDD);
            }
            swatch.setBackground(gd);

            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = swatchSize;
            lp.height = swatchSize;
            lp.setMargins(margin, margin, margin, margin);
            swatch.setLayoutParams(lp);

            // Each click listener captures its own hex, loads it into hsv, refreshes every view
            // and then rings this swatch.
            swatch.setOnClickListener(v -> {
                try {
                    int color = Color.parseColor(hex);
                    Color.colorToHSV(color, hsv);
                    syncUIFromHSV();
                    // 高亮选中
                    highlightSwatch(v, density, hex);
                } catch (Exception ignored) {}
            });

            gridPalette.addView(swatch);
        }
    }

    /**
     * Moves the dark selection ring from the previous swatch to this one. A swatch gets its hex as
     * tag only when selected, and that tag is how the previous swatch is recognised as white so it
     * gets its gray outline back instead of no outline.
     */
    private void highlightSwatch(View selected, float density, String hex) {
        int strokeW = (int)(2.5f * density);
        // 取消上一个选中的描边
        if (lastSelectedSwatch != null) {
            GradientDrawable prev = (GradientDrawable) lastSelectedSwatch.getBackground();
            // Width 0 removes the ring before the white check decides whether an outline is
            // restored.
            prev.setStroke(0, Color.TRANSPARENT);
            if ("#FFFFFF".equals(lastSelectedSwatch.getTag())) {
                prev.setStroke((int)(2 * density), 0xFFDDDDDD);
            }
        }
        // 给当前选中的加描边
        GradientDrawable gd = (GradientDrawable) selected.getBackground();
        gd.setStroke(strokeW, 0xFF37474F);
        selected.setTag(hex);
        lastSelectedSwatch = selected;
    }

    /** HSV SeekBar 监听 */
    private void setupSeekbars() {
        // One listener serves all three bars and reads every bar regardless of which moved: hue
        // progress is used as degrees, saturation and value are scaled from percent, e.g. progress
        // 50 becomes 0.5.
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                // fromUser is false for setProgress calls made by code, so syncing the bars never
                // loops back into hsv.
                if (!fromUser || updatingFromCode) return;
                hsv[0] = seekHue.getProgress();
                hsv[1] = seekSat.getProgress() / 100f;
                hsv[2] = seekVal.getProgress() / 100f;
                // Only preview and text are refreshed, so the bars are not reset while being
                // dragged.
                syncPreviewAndHex();
            }
            @Override public void onStartTrackingTouch(SeekBar sb) {}
            @Override public void onStopTrackingTouch(SeekBar sb) {}
        };

        seekHue.setOnSeekBarChangeListener(listener);
        seekSat.setOnSeekBarChangeListener(listener);
        seekVal.setOnSeekBarChangeListener(listener);
    }

    /** HEX 输入框监听 */
    private void setupHexInput() {
        etHex.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                if (updatingFromCode) return;
                String hex = s.toString();
                // Only complete seven-character #RRGGBB text is parsed; partial input like "#FF00"
                // is ignored, and non-hex text of that length throws and is swallowed.
                if (hex.length() != 7 || !hex.startsWith("#")) return;
                try {
                    int color = Color.parseColor(hex);
                    Color.colorToHSV(color, hsv);
                    updatingFromCode = true;
                    // Hue is truncated to whole degrees, e.g. 210.6 becomes 210.
                    seekHue.setProgress((int) hsv[0]);
                    seekSat.setProgress((int) (hsv[1] * 100));
                    seekVal.setProgress((int) (hsv[2] * 100));
                    // The parsed color and the typed text are shown as is, possibly lowercase, and
                    // the field itself is not rewritten, so the cursor stays where the user is
                    // typing.
                    viewPreview.setBackgroundColor(color);
                    tvPreviewHex.setText(hex);
                    updatingFromCode = false;
                } catch (Exception ignored) {}
            }
        });
    }

    /** 从 HSV 数组同步到 SeekBar、预览和 HEX 输入框 */
    private void syncUIFromHSV() {
        updatingFromCode = true;
        seekHue.setProgress((int) hsv[0]);
        // Casting truncates, so a later slider drag can shift the color slightly from the value
        // that was loaded.
        seekSat.setProgress((int) (hsv[1] * 100));
        seekVal.setProgress((int) (hsv[2] * 100));
        syncPreviewAndHex();
        updatingFromCode = false;
    }

    private void syncPreviewAndHex() {
        int color = Color.HSVToColor(hsv);
        viewPreview.setBackgroundColor(color);
        // 丢弃 alpha，输出 #RRGGBB 格式
        String hex = String.format("#%06X", (0xFFFFFF & color));
        tvPreviewHex.setText(hex);
        // setText fires afterTextChanged synchronously, so the flag must be up during it.
        updatingFromCode = true;
        etHex.setText(hex);
        // Places the cursor after the last character.
        etHex.setSelection(hex.length());
        updatingFromCode = false;
    }
}
