/*
 * Turns a monthly income, living cost, daily work and commute time, working days, an education
 * choice and a work environment choice into one score, and shows it in a colored result dialog.
 * onCreate binds the views in initView before initListener attaches listeners to them. The button
 * runs calculate, which validates input, derives the score and passes it to showResultDialog. The
 * dialog's save and share actions render a separate off-screen copy of the same layout through
 * createShareBitmap and viewToBitmap, then hand the bitmap to saveBitmapToGallery or shareBitmap.
 */
package com.zenviria.workshop.newui.laboratory.other;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.zenviria.base.BaseDialog;
import com.zenviria.base.LogUtils;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 工作成本收益计算器 (Work Cost-Effective Calculator)
 */
public class WorkCostEffectiveActivity extends BaseActivity {

    /**
     * Bound once in initView and null before it runs, so any method touching them must run after
     * onCreate has set up the views.
     */
    private EditText etIncome, etCost;
    private TextView tvWorkHours, tvCommuteTime, tvWorkDays;
    private SeekBar sbWorkHours, sbCommuteTime, sbWorkDays;
    private Spinner spinnerEducation;
    private RadioGroup rgEnvironment;
    private Button btnCalculate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be in place before initView, because findViewById searches the content
        // view and would return null otherwise.
        setContentView(R.layout.activity_work_cost_effective);
        needToolbar(getString(R.string.work_cost_effective));
        // Order matters: initListener dereferences the fields that initView fills.
        initView();
        initListener();
    }

    private void initView() {
        etIncome = findViewById(R.id.et_income);
        etCost = findViewById(R.id.et_cost);
        
        tvWorkHours = findViewById(R.id.tv_work_hours);
        sbWorkHours = findViewById(R.id.sb_work_hours);
        
        tvCommuteTime = findViewById(R.id.tv_commute_time);
        sbCommuteTime = findViewById(R.id.sb_commute_time);
        
        tvWorkDays = findViewById(R.id.tv_work_days);
        sbWorkDays = findViewById(R.id.sb_work_days);
        
        spinnerEducation = findViewById(R.id.spinner_education);
        rgEnvironment = findViewById(R.id.rg_environment);
        btnCalculate = findViewById(R.id.btn_calculate);
    }

    private void initListener() {
        // Update TextViews when SeekBars change
        sbWorkHours.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Work-hours progress counts tenths of an hour, e.g. progress 85 shows "8.5小时";
                // calculate applies the same division. The label only changes with progress, so
                // before the first change it keeps the layout's text.
                tvWorkHours.setText(String.format(Locale.getDefault(), "%.1f小时", progress / 10.0));
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        sbCommuteTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Commute progress is whole minutes and is shown unchanged; calculate turns it
                // into hours by dividing by 60.
                tvCommuteTime.setText(String.format(Locale.getDefault(), "%d分钟", progress));
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        sbWorkDays.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Day progress is the working-day count used as the divisor in calculate.
                tvWorkDays.setText(String.format(Locale.getDefault(), "%d天", progress));
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        btnCalculate.setOnClickListener(v -> calculate());
    }

    /**
     * Each validation step shows a toast and returns early without opening the dialog; only input
     * passing every check reaches showResultDialog.
     */
    private void calculate() {
        String incomeStr = etIncome.getText().toString();
        String costStr = etCost.getText().toString();

        // Blank fields are caught before parsing, so they get their own message instead of falling
        // into the NumberFormatException branch.
        if (TextUtils.isEmpty(incomeStr) || TextUtils.isEmpty(costStr)) {
            Toast.makeText(this, "请输入收入和生活成本", Toast.LENGTH_SHORT).show();
            return;
        }

        double income, living_cost;
        try {
            income = Double.parseDouble(incomeStr);
            living_cost = Double.parseDouble(costStr);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "请输入有效的数字", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Zero is accepted for both values; only negatives are rejected.
        if (income < 0 || living_cost < 0) {
            Toast.makeText(this, "数值不能为负", Toast.LENGTH_SHORT).show();
            return;
        }

        // Same scaling as the slider labels: tenths of an hour, minutes converted to hours, and a
        // plain day count.
        double workHours = sbWorkHours.getProgress() / 10.0;
        double commuteTime = sbCommuteTime.getProgress() / 60.0; // convert to hours
        int workDays = sbWorkDays.getProgress();

        // workDays divides the net income below, so zero is refused here.
        if (workDays == 0) {
            Toast.makeText(this, "工作天数不能为0", Toast.LENGTH_SHORT).show();
            return;
        }

        double dailyTime = workHours + commuteTime;
        
        // Happens when both the work-hours and commute sliders sit at zero.
        if (dailyTime == 0) {
            Toast.makeText(this, "每日耗时不能为0", Toast.LENGTH_SHORT).show();
            return;
        }

        // Add warning for reference only, if income is less than living cost
        if (income < living_cost) {
            Toast.makeText(this, "收入不能低于成本，太难了！", Toast.LENGTH_SHORT).show();
            // Calculation continues; a negative effective income yields a negative score
        }

        // With no radio button checked the id is -1, none of the branches match and the factor
        // stays 1.0.
        int envId = rgEnvironment.getCheckedRadioButtonId();
        double envFactor = 1.0;
        if (envId == R.id.rb_env_bad) envFactor = 0.8;
        else if (envId == R.id.rb_env_normal) envFactor = 1.0;
        else if (envId == R.id.rb_env_good) envFactor = 1.1;

        // Positions 0 to 3 map to 0.8, 1.0, 1.2 and 1.5; any other position keeps 1.0. The factor
        // sits in the denominator, so a higher one lowers the score.
        int eduIndex = spinnerEducation.getSelectedItemPosition();
        double eduFactor = 1.0;
        switch (eduIndex) {
            case 0: eduFactor = 0.8; break;
            case 1: eduFactor = 1.0; break;
            case 2: eduFactor = 1.2; break;
            case 3: eduFactor = 1.5; break;
        }

        // Example: income 10000, cost 4000, 22 days gives 6000/22 ≈ 272.73; 8.0 h work plus 60 min
        // commute is 9.0 h, so with factor 1.0 the denominator is 9×35×1.0 = 315. With a normal
        // environment the score is about 0.87, in the 0.8–1.5 band.
        double savings = (income - living_cost) / workDays;
        double denominator = dailyTime * 35 * eduFactor;
        // Guard against division by zero
        double score = savings * envFactor / (denominator != 0 ? denominator : 1.0);

        showResultDialog(score);
    }

    /**
     * Fills the dialog with the score, then picks a color and comment from the same bands that
     * createShareBitmap uses.
     */
    private void showResultDialog(double score) {
        BaseDialog dialog = new BaseDialog(this)
                .setCustomerContent(R.layout.dialog_work_score);

        View v = dialog.getContainerView();

        CardView cardContainer = v.findViewById(R.id.card_container);
        FrameLayout header = v.findViewById(R.id.fl_header);
        ImageView ivIcon = v.findViewById(R.id.iv_header_icon);
        TextView tvScore = v.findViewById(R.id.tv_score);
        TextView tvComment = v.findViewById(R.id.tv_comment);
        LinearLayout llSave = v.findViewById(R.id.ll_save);
        LinearLayout llShare = v.findViewById(R.id.ll_share);
        Button btnClose = v.findViewById(R.id.btn_close_dialog);

        // Two decimals in the default locale, so some locales show a comma as the decimal
        // separator.
        tvScore.setText(String.format(Locale.getDefault(), "%.2f", score));

        int color;
        String comment;

        // Bands: below 0.8 and 0.8–1.5 share orange, 1.5–2.5 is light green, 2.5 and above is
        // green. Negative scores from a cost above income land in the first band.
        if (score < 1.5) {
            color = Color.parseColor("#FF7043"); // Orange
            if (score < 0.8) {
                comment = "惨不忍睹 (Score < 0.8)";
            } else {
                comment = "一般般啦 (0.8 <= Score < 1.5)";
            }
            ivIcon.setImageResource(R.drawable.ic_life_conversion);
        } else if (score < 2.5) {
            color = Color.parseColor("#81C784"); // Light Green
            comment = "还不错哦 (1.5 <= Score < 2.5)";
            ivIcon.setImageResource(R.drawable.ic_life_conversion);
        } else {
            color = Color.parseColor("#4CAF50"); // Green
            comment = "神仙工作 (Score >= 2.5)";
            ivIcon.setImageResource(R.drawable.ic_life_conversion);
        }

        header.setBackgroundColor(color);
        tvScore.setTextColor(color);
        tvComment.setText(comment);

        btnClose.setOnClickListener(view -> dialog.dismiss());

        // A new bitmap is rendered on each tap. The success toast comes from saveBitmapToGallery
        // itself; this lambda only reports a null result.
        llSave.setOnClickListener(view -> {
            Bitmap bitmap = createShareBitmap(score);
            Uri uri = saveBitmapToGallery(bitmap);
            if (uri == null) {
                Toast.makeText(WorkCostEffectiveActivity.this, "保存图片失败", Toast.LENGTH_SHORT).show();
            }
        });

        // The bitmap is rebuilt from the score rather than captured from the dialog on screen.
        llShare.setOnClickListener(view -> {
            Bitmap bitmap = createShareBitmap(score);
            shareBitmap(bitmap);
        });

        dialog.show();
    }

    /**
     * The inflated copy is never attached to a window, so it has no size until measured and laid
     * out by hand below. Without that its width and height stay 0 and Bitmap.createBitmap would
     * throw. The button row is hidden and the watermark shown so the image differs from the
     * interactive dialog.
     */
    private Bitmap createShareBitmap(double score) {
        View shareView = getLayoutInflater().inflate(R.layout.dialog_work_score, null);
        CardView cardContainer = shareView.findViewById(R.id.card_container);
        FrameLayout header = shareView.findViewById(R.id.fl_header);
        ImageView ivIcon = shareView.findViewById(R.id.iv_header_icon);
        TextView tvScore = shareView.findViewById(R.id.tv_score);
        TextView tvComment = shareView.findViewById(R.id.tv_comment);
        LinearLayout llButtons = shareView.findViewById(R.id.ll_buttons_container);
        TextView tvWatermark = shareView.findViewById(R.id.tv_watermark);

        tvScore.setText(String.format(Locale.getDefault(), "%.2f", score));

        int color;
        String comment;

        if (score < 1.5) {
            color = Color.parseColor("#FF7043"); // Orange
            if (score < 0.8) {
                comment = "惨不忍睹 (Score < 0.8)";
            } else {
                comment = "一般般啦 (0.8 <= Score < 1.5)";
            }
            ivIcon.setImageResource(R.drawable.ic_life_conversion);
        } else if (score < 2.5) {
            color = Color.parseColor("#81C784"); // Light Green
            comment = "还不错哦 (1.5 <= Score < 2.5)";
            ivIcon.setImageResource(R.drawable.ic_life_conversion);
        } else {
            color = Color.parseColor("#4CAF50"); // Green
            comment = "神仙工作 (Score >= 2.5)";
            ivIcon.setImageResource(R.drawable.ic_life_conversion);
        }

        header.setBackgroundColor(color);
        tvScore.setTextColor(color);
        tvComment.setText(comment);

        llButtons.setVisibility(View.GONE);
        tvWatermark.setVisibility(View.VISIBLE);

        // Calculate a fixed width for the shared image to match dialog (screen width minus 64dp)
        int padding = (int) (getResources().getDisplayMetrics().density * 64.0f + 0.5f);
        // Example: density 2.75 gives 176 px of padding, so a 1080 px wide screen yields a 904 px
        // wide image.
        int width = getResources().getDisplayMetrics().widthPixels - padding;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        // An UNSPECIFIED height lets the content choose its own height at the fixed width.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        shareView.measure(widthSpec, heightSpec);
        shareView.layout(0, 0, shareView.getMeasuredWidth(), shareView.getMeasuredHeight());

        // Only the card is captured; its size comes from the layout pass just above.
        return viewToBitmap(cardContainer);
    }

    private Bitmap viewToBitmap(View view) {
        // Uses the laid-out size of the view, at 4 bytes per pixel in ARGB_8888.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Returns a Uri for the saved PNG, or null when permission is missing, MediaStore insertion
     * fails, or an exception is caught and logged.
     */
    private Uri saveBitmapToGallery(Bitmap bitmap) {
        try {
            String fileName = "mortgage_result_" + System.currentTimeMillis() + ".png";
            // Below Android Q the file is written directly into the public Pictures directory,
            // which needs the storage permission. From Q on it goes through MediaStore with a
            // relative path and no permission check.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                // Without the storage permission it is requested instead, and null is returned.
                if (!EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    EasyPermissions.requestPermissions(this, getString(R.string.permissions_msg), 1001, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    return null;
                }
                // Images are kept in a dedicated subfolder of Pictures, created if absent.
                File dir = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), "一个工坊");
                if (!dir.exists()) dir.mkdirs();
                File file = new File(dir, fileName);
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                // The scan broadcast makes the media scanner index the new file so gallery apps
                // list it.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(file);
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);
                Toast.makeText(this,"已保存到相册",Toast.LENGTH_SHORT).show();

                // FileProvider.getUriForFile throws IllegalArgumentException when no configured
                // provider path covers the file. The catch below turns that into a null return
                // even though the file has already been written.
                return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            } else {
                android.content.ContentValues values = new android.content.ContentValues();
                values.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(android.provider.MediaStore.Images.Media.MIME_TYPE, "image/png");
                values.put(android.provider.MediaStore.Images.Media.RELATIVE_PATH, android.os.Environment.DIRECTORY_PICTURES + "/一个工坊");
                // insert returns null when the row cannot be created, which leads to the final
                // null return.
                Uri uri = getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    OutputStream fos = getContentResolver().openOutputStream(uri);
                    if (fos != null) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.close();
                    }
                    Toast.makeText(this,"已保存到相册",Toast.LENGTH_SHORT).show();

                    return uri;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.Sming("  saveBitmapToGallery "+e.toString());
        }
        return null;
    }

    /**
     * Writes to a fixed cache file, so each share overwrites the previous image, then offers it
     * through a system chooser.
     */
    private void shareBitmap(Bitmap bitmap) {
        try {
            File cachePath = new File(getCacheDir(), "images");
            cachePath.mkdirs();
            File newFile = new File(cachePath, "share_image.png");
            FileOutputStream stream = new FileOutputStream(newFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            stream.close();

            // The content Uri lets the receiving app read a file in this app's private cache.
            Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", newFile);

            if (contentUri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // Gives the chosen receiver temporary read access to the content Uri.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
                // ACTION_SEND receivers take the image from EXTRA_STREAM.
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                shareIntent.setType("image/png");
                startActivity(Intent.createChooser(shareIntent, "分享成绩"));
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The toast includes the exception message so the user sees why writing the image
            // failed.
            Toast.makeText(this, "分享失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
