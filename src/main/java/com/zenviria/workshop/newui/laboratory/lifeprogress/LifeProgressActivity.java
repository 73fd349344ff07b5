/*
 * Computes a life-progress summary from a birth date chosen in a DatePicker, measured against a
 * fixed 80-year span, and shows it as a percentage, an age, day, week and month counts, a life
 * stage, the next milestone, estimated heartbeats and breaths, and a filled week grid. onCreate
 * inflates the layout, binds the views and sets placeholder text, then wires three buttons.
 * Calculate fills every row from the current date. Save and share both render the content
 * container to a watermarked PNG: save writes it to the shared Pictures collection, and share
 * writes a cache file and offers it through a chooser. The views bound in initViews are the shared
 * state that every handler uses.
 */
package com.zenviria.workshop.newui.laboratory.lifeprogress;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 人生进度计算器
 * 根据用户出生日期计算已过和剩余人生时间
 */
public class LifeProgressActivity extends BaseActivity {
    
    // 预期寿命（年）
    private static final int LIFE_EXPECTANCY_YEARS = 80;
    /**
     * Each year is fixed at 365 days, 52 weeks and 12 months, so the totals for 80 years are
     * 29,200 days, 4,160 weeks and 960 months, with no leap days.
     */
    private static final long DAYS_IN_YEAR = 365;
    private static final long WEEKS_IN_YEAR = 52;
    private static final long MONTHS_IN_YEAR = 12;
    
    /**
     * One entry is picked after each calculation; the index is Math.random() times the length,
     * truncated, so it ranges from 0 to 5.
     */
    private static final String[] QUOTES = {
        "💡 珍惜每一天，活在当下",
        "🌟 人生不是百米冲刺，而是马拉松",
        "⏰ 时间是最公平的资源",
        "🎯 每一天都是新的开始",
        "🌈 生命的意义在于体验",
        "✨ 不是日子在过我们，而是我们在过日子"
    };
    
    // UI Components
    private DatePicker datePicker;
    private Button btnCalculate;
    private Button btnSave;
    private Button btnShare;
    /**
     * This view is rendered to a bitmap for save and share, so its current on-screen size sets the
     * image size.
     */
    private View contentContainer;
    
    // 进度展示
    private ProgressBar progressCircle;
    private TextView tvProgressPercent;
    private TextView tvAge;
    private TextView tvQuote;
    private LifeWeeksGridView lifeWeeksGrid;
    
    // 详细数据行
    private View rowDaysLived;
    private View rowDaysRemaining;
    private View rowWeeksLived;
    private View rowWeeksRemaining;
    private View rowMonthsLived;
    private View rowMonthsRemaining;
    private View rowLifeStage;
    private View rowNextMilestone;
    private View rowHeartbeats;
    private View rowBreaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews because every findViewById there searches
        // it; setupListeners runs after initViews so the buttons are already assigned.
        setContentView(R.layout.activity_life_progress);
        needToolbar("人生进度计算器");
        
        initViews();
        setupListeners();
    }
    
    private void initViews() {
        datePicker = findViewById(R.id.date_picker);
        btnCalculate = findViewById(R.id.btn_calculate);
        btnSave = findViewById(R.id.btn_save);
        btnShare = findViewById(R.id.btn_share);
        contentContainer = findViewById(R.id.content_container);
        
        // 进度展示
        progressCircle = findViewById(R.id.progress_circle);
        tvProgressPercent = findViewById(R.id.tv_progress_percent);
        tvAge = findViewById(R.id.tv_age);
        tvQuote = findViewById(R.id.tv_quote);
        lifeWeeksGrid = findViewById(R.id.life_weeks_grid);
        
        // 详细数据行
        rowDaysLived = findViewById(R.id.row_days_lived);
        rowDaysRemaining = findViewById(R.id.row_days_remaining);
        rowWeeksLived = findViewById(R.id.row_weeks_lived);
        rowWeeksRemaining = findViewById(R.id.row_weeks_remaining);
        rowMonthsLived = findViewById(R.id.row_months_lived);
        rowMonthsRemaining = findViewById(R.id.row_months_remaining);
        rowLifeStage = findViewById(R.id.row_life_stage);
        rowNextMilestone = findViewById(R.id.row_next_milestone);
        rowHeartbeats = findViewById(R.id.row_heartbeats);
        rowBreaths = findViewById(R.id.row_breaths);
        
        // 设置行标签
        setRowLabel(rowDaysLived, "已度过天数");
        setRowLabel(rowDaysRemaining, "剩余天数");
        setRowLabel(rowWeeksLived, "已度过周数");
        setRowLabel(rowWeeksRemaining, "剩余周数");
        setRowLabel(rowMonthsLived, "已度过月数");
        setRowLabel(rowMonthsRemaining, "剩余月数");
        setRowLabel(rowLifeStage, "人生阶段");
        setRowLabel(rowNextMilestone, "下个里程碑");
        setRowLabel(rowHeartbeats, "心跳次数(约)");
        setRowLabel(rowBreaths, "呼吸次数(约)");
        
        // 初始值
        setRowValue(rowDaysLived, "请选择出生日期");
        setRowValue(rowDaysRemaining, "-");
        setRowValue(rowWeeksLived, "-");
        setRowValue(rowWeeksRemaining, "-");
        setRowValue(rowMonthsLived, "-");
        setRowValue(rowMonthsRemaining, "-");
        setRowValue(rowLifeStage, "-");
        setRowValue(rowNextMilestone, "-");
        setRowValue(rowHeartbeats, "-");
        setRowValue(rowBreaths, "-");
    }
    
    /**
     * Each detail row is a layout with tv_label and tv_value children. A missing row or child is
     * skipped silently, so a layout without that id leaves the row unchanged instead of crashing.
     */
    private void setRowLabel(View row, String label) {
        if (row != null) {
            TextView tvLabel = row.findViewById(R.id.tv_label);
            if (tvLabel != null) {
                tvLabel.setText(label);
            }
        }
    }
    
    /**
     * Uses the same lookup for the tv_value child; calculateLifeProgress calls this for every
     * detail row on each run.
     */
    private void setRowValue(View row, String value) {
        if (row != null) {
            TextView tvValue = row.findViewById(R.id.tv_value);
            if (tvValue != null) {
                tvValue.setText(value);
            }
        }
    }
    
    private void setupListeners() {
        btnCalculate.setOnClickListener(v -> calculateLifeProgress());
        btnSave.setOnClickListener(v -> saveResult());
        btnShare.setOnClickListener(v -> shareResult());
    }
    
    /**
     * Reads the picker date as local midnight and rejects future dates with a toast. It then
     * derives each figure from the elapsed milliseconds or from calendar fields and writes it to
     * the views; running it again overwrites the previous results.
     */
    private void calculateLifeProgress() {
        // 获取出生日期
        Calendar birthCal = Calendar.getInstance();
        birthCal.set(Calendar.YEAR, datePicker.getYear());
        birthCal.set(Calendar.MONTH, datePicker.getMonth());
        birthCal.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        birthCal.set(Calendar.HOUR_OF_DAY, 0);
        birthCal.set(Calendar.MINUTE, 0);
        birthCal.set(Calendar.SECOND, 0);
        
        // Elapsed time is measured up to this moment, so a birth date of today passes the future
        // check.
        Calendar now = Calendar.getInstance();
        Calendar deathCal = (Calendar) birthCal.clone();
        deathCal.add(Calendar.YEAR, LIFE_EXPECTANCY_YEARS);
        
        // 检查出生日期是否合理
        if (birthCal.after(now)) {
            Toast.makeText(this, "出生日期不能是未来", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // 计算年龄
        int age = now.get(Calendar.YEAR) - birthCal.get(Calendar.YEAR);
        // Subtracts one while this year's birthday, compared by month and day, is still ahead.
        if (now.get(Calendar.MONTH) < birthCal.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birthCal.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birthCal.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        
        // 计算已度过的时间
        long livedMs = now.getTimeInMillis() - birthCal.getTimeInMillis();
        
        // 天数
        long daysLived = livedMs / (1000L * 60 * 60 * 24);
        // daysLived above divides the elapsed milliseconds by 86,400,000 and truncates, so a
        // partial day is dropped. Remaining days are clamped at zero past 29,200; for example,
        // 10,000 days lived leaves 19,200.
        long totalDays = DAYS_IN_YEAR * LIFE_EXPECTANCY_YEARS;
        long daysRemaining = Math.max(0, totalDays - daysLived);
        
        // 周数
        long weeksLived = daysLived / 7;
        // Counts whole weeks of the truncated day count against 4,160; for example, 10,000 days
        // gives 1,428 weeks lived and 2,732 remaining.
        long totalWeeks = WEEKS_IN_YEAR * LIFE_EXPECTANCY_YEARS;
        long weeksRemaining = Math.max(0, totalWeeks - weeksLived);
        
        // 月数
        long monthsLived = (now.get(Calendar.YEAR) - birthCal.get(Calendar.YEAR)) * MONTHS_IN_YEAR
                + now.get(Calendar.MONTH) - birthCal.get(Calendar.MONTH);
        // Months count calendar-month steps, minus one when today's day of month is before the
        // birth day. Born 15 June 2000 with today 10 March 2024 gives 24 × 12 + (2 − 5) = 285,
        // then 284 because 10 < 15; 960 − 284 leaves 676.
        if (now.get(Calendar.DAY_OF_MONTH) < birthCal.get(Calendar.DAY_OF_MONTH)) {
            monthsLived--;
        }
        long totalMonths = MONTHS_IN_YEAR * LIFE_EXPECTANCY_YEARS;
        long monthsRemaining = Math.max(0, totalMonths - monthsLived);
        
        // 百分比
        double percent = (double) daysLived / (DAYS_IN_YEAR * LIFE_EXPECTANCY_YEARS) * 100;
        // Takes the share of 29,200 days and clamps it to 0–100. For example, 10,000 days gives
        // 34.2465, shown as 34.2% while the ProgressBar receives the truncated 34.
        percent = Math.min(100, Math.max(0, percent));
        
        // 更新进度圈
        progressCircle.setProgress((int) percent);
        tvProgressPercent.setText(String.format(Locale.CHINA, "%.1f%%", percent));
        
        // 更新年龄显示
        tvAge.setText(String.format("今年 %d 岁", age));
        
        // 更新详细数据
        setRowValue(rowDaysLived, formatNumber(daysLived) + " 天");
        setRowValue(rowDaysRemaining, formatNumber(daysRemaining) + " 天");
        setRowValue(rowWeeksLived, formatNumber(weeksLived) + " 周");
        setRowValue(rowWeeksRemaining, formatNumber(weeksRemaining) + " 周");
        setRowValue(rowMonthsLived, formatNumber(monthsLived) + " 月");
        setRowValue(rowMonthsRemaining, formatNumber(monthsRemaining) + " 月");
        
        // 人生阶段
        String stage = getLifeStage(age);
        setRowValue(rowLifeStage, stage);
        
        // 下个里程碑
        String milestone = getNextMilestone(age);
        setRowValue(rowNextMilestone, milestone);
        
        // 心跳和呼吸次数（估算）
        long heartbeats = daysLived * 70 * 24 * 60; // 约70次/分钟
        // Heartbeats are whole days × 70 per minute × 1,440 minutes, which is 100,800 per day;
        // 10,000 days gives 1,008,000,000, formatted as 10.08亿.
        setRowValue(rowHeartbeats, formatNumber(heartbeats));
        long breaths = daysLived * 16 * 24 * 60; // 约16次/分钟
        // Breaths use 16 per minute, which is 23,040 per day; 10,000 days gives 230,400,000, shown
        // as 2.30亿.
        setRowValue(rowBreaths, formatNumber(breaths));
        
        // 更新周网格视图
        lifeWeeksGrid.setWeeksLived((int) weeksLived);
        
        // 随机显示一句励志语
        tvQuote.setText(QUOTES[(int) (Math.random() * QUOTES.length)]);
        
        Toast.makeText(this, "计算完成", Toast.LENGTH_SHORT).show();
    }
    
    /**
     * At 100,000,000 and above, divides by 10^8 and appends 亿 with two decimals. From 10,000,
     * divides by 10^4 and appends 万 with one decimal; below that, prints the integer with digit
     * grouping. For example, 29,200 becomes 2.9万 and 2,732 stays 2,732.
     */
    private String formatNumber(long num) {
        if (num >= 100000000) {
            return String.format(Locale.CHINA, "%.2f亿", num / 100000000.0);
        } else if (num >= 10000) {
            return String.format(Locale.CHINA, "%.1f万", num / 10000.0);
        } else {
            return String.format(Locale.CHINA, "%,d", num);
        }
    }
    
    /**
     * Checks upper bounds in ascending order and returns the first band whose bound exceeds the
     * age, so each threshold is exclusive. Age 23 falls in the band below 30, and any age of 75 or
     * more gets the last stage.
     */
    private String getLifeStage(int age) {
        if (age < 1) return "👶 婴儿期";
        if (age < 3) return "🧒 幼儿期";
        if (age < 6) return "👦 童年早期";
        if (age < 12) return "🧒 童年中期";
        if (age < 18) return "👨‍🎓 青少年期";
        if (age < 30) return "💼 青年期";
        if (age < 45) return "🏠 中年早期";
        if (age < 60) return "📚 中年期";
        if (age < 75) return "🌳 老年早期";
        return "🌸 老年期";
    }
    
    private String getNextMilestone(int age) {
        // milestones and names are parallel arrays matched by index, and they must keep equal
        // length and ascending order because the loop returns the first milestone strictly greater
        // than the age. Age 23 gives 30 with 7 years left, and age 18 moves on to 20.
        int[] milestones = {18, 20, 30, 40, 50, 60, 70, 80};
        String[] names = {"成年 🎉", "二十而立", "三十不惑", "四十知天命", 
                         "五十耳顺", "六十花甲", "七十古稀", "八十耄耋"};
        
        for (int i = 0; i < milestones.length; i++) {
            if (age < milestones[i]) {
                int yearsLeft = milestones[i] - age;
                return String.format("%d岁 %s (还有%d年)", milestones[i], names[i], yearsLeft);
            }
        }
        // Reached only at age 80 or more, past the last milestone.
        return "🎊 福寿延年";
    }
    
    /**
     * 捕获内容区域并添加水印
     */
    private Bitmap captureContentWithWatermark() {
        // 截取内容区域
        Bitmap contentBitmap = Bitmap.createBitmap(
            contentContainer.getWidth(),
            contentContainer.getHeight(),
            Bitmap.Config.ARGB_8888
        );
        // If contentContainer has not been laid out, its width or height is 0 and
        // Bitmap.createBitmap above throws; both callers catch this and show a failure toast.
        Canvas contentCanvas = new Canvas(contentBitmap);
        // A new ARGB_8888 bitmap starts fully transparent, so areas the container leaves undrawn
        // come out white in the PNG instead of transparent.
        contentCanvas.drawColor(Color.WHITE); // 白色背景
        contentContainer.draw(contentCanvas);
        
        // 添加水印
        Bitmap resultBitmap = contentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // The copy above is requested mutable so this second Canvas can draw the watermark onto
        // it.
        Canvas canvas = new Canvas(resultBitmap);
        
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        // An alpha of 150 out of 255 makes the black text partly see-through.
        paint.setAlpha(150);
        paint.setTextSize(36);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setAntiAlias(true);
        
        String watermark = "来源于 一个工坊app";
        // Measuring the text allows right alignment: x is the bitmap width minus the text width
        // minus 20 px, and the baseline sits 20 px above the bottom edge, which puts the watermark
        // in the lower-right corner.
        float textWidth = paint.measureText(watermark);
        float padding = 20;
        
        canvas.drawText(
            watermark,
            resultBitmap.getWidth() - textWidth - padding,
            resultBitmap.getHeight() - padding,
            paint
        );
        
        return resultBitmap;
    }
    
    /**
     * Captures the watermarked image and writes it as a PNG named with the current time to the
     * second. Any exception during capture or writing ends in a failure toast that shows its
     * message.
     */
    private void saveResult() {
        try {
            Bitmap bitmap = captureContentWithWatermark();
            
            String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
            String filename = "人生进度_" + timestamp + ".png";
            
            // From Android 10, the image goes through MediaStore with a relative path under
            // Pictures, so no direct file path is needed. Older versions write a File in the
            // public Pictures directory and create the subfolder first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/一个工坊");
                
                Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    OutputStream out = getContentResolver().openOutputStream(uri);
                    // The quality argument of 100 has no effect for PNG, which is lossless.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    if (out != null) out.close();
                }
            } else {
                File picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "一个工坊");
                if (!picturesDir.exists()) {
                    picturesDir.mkdirs();
                }
                File file = new File(picturesDir, filename);
                OutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            }
            
            Toast.makeText(this, "图片已保存到相册", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "保存失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Writes the watermarked PNG into a share subfolder of the app cache, named with the current
     * milliseconds, and hands it to other apps through a chooser.
     */
    private void shareResult() {
        try {
            Bitmap bitmap = captureContentWithWatermark();
            
            String filename = "人生进度_" + System.currentTimeMillis() + ".png";
            File cacheDir = new File(getCacheDir(), "share");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            File file = new File(cacheDir, filename);
            
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            
            // FileProvider.getUriForFile accepts only an authority declared as a provider whose
            // configured paths cover this cache folder; otherwise it throws, and the catch below
            // handles it.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/png");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "我的人生进度 - 来自一个工坊app");
            // This flag lets the app that receives the intent read the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            
            startActivity(Intent.createChooser(shareIntent, "分享人生进度"));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "分享失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
