/*
 * Hosts a decision wheel whose question title and option list are kept in private shared
 * preferences and handed to DecisionWheelView for drawing. onCreate sets up the toolbar, binds
 * views, loads saved data and wires listeners in that order. Every edit (title, add, rename,
 * delete) changes the options field or title, writes it with saveData, then pushes it to the wheel
 * with updateUI. A spin hides the result card and shows a hint, and the wheel's stop callback
 * reveals the card. Sharing renders the share layout to a PNG and sends it through a chooser.
 */
package com.zenviria.workshop.newui.laboratory.other;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseToolBarActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选择困难症 - 决策转盘Activity
 */
public class DecisionWheelActivity extends BaseToolBarActivity {

    /**
     * Preferences file holding the title and the option list; the options are stored as one
     * comma-joined string under KEY_OPTIONS.
     */
    private static final String PREFS_NAME = "decision_wheel_prefs";
    private static final String KEY_TITLE = "wheel_title";
    private static final String KEY_OPTIONS = "wheel_options";

    private DecisionWheelView wheelView;
    private TextView tvTitle;
    private ImageButton btnEditTitle;
    private CardView cardResult;
    private TextView tvResult;
    private TextView btnSpinAgain;
    private TextView tvHint;

    /**
     * Initial title, replaced by the saved or default one in loadData.
     */
    private String currentTitle = "今晚吃什么?";
    /**
     * Working list of options; saveData persists it and updateUI copies it into the wheel.
     */
    private List<String> options = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decision_wheel);

        setupToolbar();
        setToolbarHomeNavigation(true);
        // A caller may pass a toolbar title in the intent; without it the string resource is used.
        String title = getIntent().getStringExtra("unitDataBeanTitle");
        if(title==null)title=getString(R.string.decision_wheel);
        setToolbarTitle(title);

        // Views must be bound before loadData, since loadData ends by calling updateUI on them.
        initViews();
        loadData();
        setupListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_decision_wheel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            showAddOptionDialog();
            return true;
        } else if (item.getItemId() == R.id.action_share) {
            shareResult();
            return true;
        } else if (item.getItemId() == R.id.action_edit) {
            showEditOptionsDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void initViews() {
        wheelView = findViewById(R.id.wheel_view);
        tvTitle = findViewById(R.id.tv_wheel_title);
        btnEditTitle = findViewById(R.id.btn_edit_title);
        cardResult = findViewById(R.id.card_result);
        tvResult = findViewById(R.id.tv_result);
        btnSpinAgain = findViewById(R.id.btn_spin_again);
        tvHint = findViewById(R.id.tv_hint);
    }

    /**
     * Reads the title and options, falling back to the built-in defaults when nothing is saved. An
     * empty stored string gives an empty list, and String.split drops trailing empty pieces, so
     * "a,b," reads back as two options.
     */
    private void loadData() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        currentTitle = prefs.getString(KEY_TITLE, "今晚吃什么?");
        String optionsStr = prefs.getString(KEY_OPTIONS, "火锅,烧烤,麻辣烫,炸鸡,披萨,寿司");
        
        options.clear();
        if (!optionsStr.isEmpty()) {
            String[] arr = optionsStr.split(",");
            options.addAll(Arrays.asList(arr));
        }
        updateUI();
    }

    /**
     * Joins the options with commas, so [A, B, C] becomes "A,B,C". Input dialogs replace commas
     * with full-width ones, so the split in loadData recovers the same entries. apply() writes
     * asynchronously.
     */
    private void saveData() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < options.size(); i++) {
            if (i > 0) sb.append(",");
            sb.append(options.get(i));
        }
        prefs.edit()
            .putString(KEY_TITLE, currentTitle)
            .putString(KEY_OPTIONS, sb.toString())
            .apply();
    }

    /**
     * The wheel ignores an empty list in setOptions and keeps the options it already has.
     */
    private void updateUI() {
        tvTitle.setText("🎯 " + currentTitle);
        wheelView.setOptions(options);
    }

    private void setupListeners() {
        // Tapping the wheel and the spin-again button run the same steps; the isSpinning check
        // stops a second spin from starting mid-animation.
        wheelView.setOnClickListener(v -> {
            if (!wheelView.isSpinning()) {
                cardResult.setVisibility(View.INVISIBLE);
                tvHint.setVisibility(View.VISIBLE);
                tvHint.setText("⏳ 转盘旋转中...");
                wheelView.spin();
            }
        });

        // Called when the spin animation ends, with the option under the top pointer.
        wheelView.setOnWheelStopListener((index, option) -> {
            showResult(option);
        });

        btnEditTitle.setOnClickListener(v -> showEditTitleDialog());

        btnSpinAgain.setOnClickListener(v -> {
            if (!wheelView.isSpinning()) {
                cardResult.setVisibility(View.INVISIBLE);
                tvHint.setVisibility(View.VISIBLE);
                tvHint.setText("⏳ 转盘旋转中...");
                wheelView.spin();
            }
        });
    }

    private void showResult(String option) {
        tvHint.setVisibility(View.GONE);
        tvResult.setText(option);
        cardResult.setVisibility(View.VISIBLE);
        // The card is set to zero alpha first so it fades in over 300 ms instead of appearing at
        // once.
        cardResult.setAlpha(0f);
        cardResult.animate().alpha(1f).setDuration(300).start();
    }

    /**
     * The dialog width is set to 85% of the screen width after setContentView, so 1080 px gives
     * 918 px. A blank title is ignored, but the dialog still closes.
     */
    private void showEditTitleDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_input);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.85);
        dialog.getWindow().setAttributes(lp);

        TextView tvDialogTitle = dialog.findViewById(R.id.tv_dialog_title);
        EditText etInput = dialog.findViewById(R.id.et_input);
        TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
        TextView btnConfirm = dialog.findViewById(R.id.btn_confirm);

        tvDialogTitle.setText("编辑标题");
        etInput.setText(currentTitle);
        etInput.setHint("输入问题");

        btnCancel.setOnClickListener(v -> dialog.dismiss());
        btnConfirm.setOnClickListener(v -> {
            String title = etInput.getText().toString().trim();
            if (!title.isEmpty()) {
                currentTitle = title;
                saveData();
                updateUI();
            }
            dialog.dismiss();
        });
        dialog.show();
    }


    private void showAddOptionDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_input);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.85);
        dialog.getWindow().setAttributes(lp);

        TextView tvDialogTitle = dialog.findViewById(R.id.tv_dialog_title);
        EditText etInput = dialog.findViewById(R.id.et_input);
        TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
        TextView btnConfirm = dialog.findViewById(R.id.btn_confirm);

        tvDialogTitle.setText("添加选项");
        etInput.setHint("输入新选项");
        btnConfirm.setText("添加");

        btnCancel.setOnClickListener(v -> dialog.dismiss());
        btnConfirm.setOnClickListener(v -> {
            // Input is trimmed and ASCII commas become full-width commas, so one entry cannot
            // split into several options when saved. Duplicate options are accepted.
            String newOption = etInput.getText().toString().trim().replace(',', '，');
            if (!newOption.isEmpty()) {
                options.add(newOption);
                saveData();
                updateUI();
                Toast.makeText(this, "已添加: " + newOption, Toast.LENGTH_SHORT).show();
            }
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Lists the current options; the tapped position is passed on as the index to edit.
     */
    private void showEditOptionsDialog() {
        if (options.isEmpty()) {
            Toast.makeText(this, "没有可编辑的选项", Toast.LENGTH_SHORT).show();
            return;
        }
        
        String[] items = options.toArray(new String[0]);
        
        new AlertDialog.Builder(this,R.style.RoundedDatePickerDialog)
                .setTitle("选择要编辑的选项")
                .setItems(items, (dialog, which) -> {
                    showEditSingleOptionDialog(which);
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void showEditSingleOptionDialog(final int index) {
        // index refers to the options list as it was when the picker was shown.
        String currentOption = options.get(index);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_option);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.85);
        dialog.getWindow().setAttributes(lp);

        TextView tvDialogTitle = dialog.findViewById(R.id.tv_dialog_title);
        EditText etInput = dialog.findViewById(R.id.et_input);
        TextView btnDelete = dialog.findViewById(R.id.btn_delete);
        TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
        TextView btnConfirm = dialog.findViewById(R.id.btn_confirm);

        tvDialogTitle.setText("编辑选项");
        etInput.setText(currentOption);

        btnDelete.setOnClickListener(v -> {
            // Delete is refused unless more than two options exist, so at least two remain after
            // removal.
            if (options.size() > 2) {
                options.remove(index);
                saveData();
                updateUI();
                Toast.makeText(this, "已删除", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            } else {
                Toast.makeText(this, "至少保留2个选项", Toast.LENGTH_SHORT).show();
            }
        });

        btnCancel.setOnClickListener(v -> dialog.dismiss());
        
        btnConfirm.setOnClickListener(v -> {
            // Same comma replacement as when adding; an empty value leaves the option unchanged
            // but still closes the dialog.
            String newValue = etInput.getText().toString().trim().replace(',', '，');
            if (!newValue.isEmpty()) {
                options.set(index, newValue);
                saveData();
                updateUI();
            }
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Shares only while a result is showing. The source label is made visible for the capture and
     * hidden again on each exit path.
     */
    private void shareResult() {
        if (cardResult.getVisibility() != View.VISIBLE) {
            Toast.makeText(this, "请先转动转盘获取结果", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // 显示来源文字
            TextView tvSource = findViewById(R.id.tv_source);
            if (tvSource != null) {
                tvSource.setVisibility(View.VISIBLE);
            }

            View shareLayout = findViewById(R.id.layout_share);
            
            // A layout with zero width or height cannot back a bitmap, so sharing stops here with
            // a retry hint.
            if (shareLayout == null || shareLayout.getWidth() <= 0 || shareLayout.getHeight() <= 0) {
                Toast.makeText(this, "请稍候再试", Toast.LENGTH_SHORT).show();
                if (tvSource != null) tvSource.setVisibility(View.GONE);
                return;
            }

            // 等待一帧确保布局完成
            shareLayout.post(() -> {
                try {
                    View layout = findViewById(R.id.layout_share);
                    // Draws the share layout, at its current pixel size, into an ARGB bitmap.
                    Bitmap bitmap = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    layout.draw(canvas);

                    // The external cache can be unavailable, in which case the internal cache
                    // directory is used.
                    File cacheDir = getExternalCacheDir();
                    if (cacheDir == null) {
                        cacheDir = getCacheDir();
                    }
                    // A timestamped name gives each share its own file.
                    String fileName = "decision_wheel_" + System.currentTimeMillis() + ".png";
                    File file = new File(cacheDir, fileName);
                    FileOutputStream fos = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();

                    // 隐藏来源文字
                    TextView tv = findViewById(R.id.tv_source);
                    if (tv != null) tv.setVisibility(View.GONE);
                    
                    // The authority must match a FileProvider declared for this package, and the
                    // file's directory must be one that provider exposes. Otherwise getUriForFile
                    // throws and the catch below reports the failure.
                    Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    // Lets the receiving app read the content URI.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(shareIntent, "分享到"));

                } catch (Exception e) {
                    // Errors in the posted task happen after shareResult has returned, so they are
                    // handled here and not by the outer catch.
                    e.printStackTrace();
                    Toast.makeText(DecisionWheelActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                    
                    // 隐藏来源文字
                    TextView tv = findViewById(R.id.tv_source);
                    if (tv != null) tv.setVisibility(View.GONE);
                }
            });
            return;

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "分享失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
