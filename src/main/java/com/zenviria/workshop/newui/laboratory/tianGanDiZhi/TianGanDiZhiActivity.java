/*
 * Reads a date and time from the two pickers and computes four stem-branch pairs through
 * GanZhiUtils: year, month, day and hour. It shows each pair in its own column view and fills ten
 * label/value analysis rows from them. onCreate binds the views, wires the buttons and runs one
 * calculation, so results appear before any tap. The four int[] fields are written by
 * calculateGanZhi and read by updateAnalysis, so analysis must follow a calculation. Save and
 * share both draw the content container, as it is currently shown, into a watermarked PNG: save
 * writes it to the shared Pictures folder, share sends it through a FileProvider URI.
 */
package com.zenviria.workshop.newui.laboratory.tianGanDiZhi;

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
import android.widget.TextView;
import android.widget.TimePicker;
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

public class TianGanDiZhiActivity extends BaseActivity {

    // Views
    private DatePicker datePicker;
    private TimePicker timePicker;
    private Button btnCalculate;
    private Button btnSave;
    private Button btnShare;
    /**
     * Whatever this view currently displays is what save and share capture, and its measured width
     * and height set the bitmap size.
     */
    private View contentContainer;  // 包含四柱和分析区的容器

    // 四柱View
    private View colYear, colMonth, colDay, colHour;
    private TextView tvYearTitle, tvYearGan, tvYearZhi, tvYearElement, tvYearZodiac;
    private TextView tvMonthTitle, tvMonthGan, tvMonthZhi, tvMonthElement, tvMonthZodiac;
    private TextView tvDayTitle, tvDayGan, tvDayZhi, tvDayElement, tvDayZodiac;
    private TextView tvHourTitle, tvHourGan, tvHourZhi, tvHourElement, tvHourZodiac;

    // 分析行View
    private View rowDayMaster, rowFiveElements, rowZodiac, rowSolarTerm, rowYinYang;
    private View rowNayinYear, rowNayinDay, rowDirection, rowLuckyElement, rowLuckyColor;

    // 存储计算结果
    private int[] yearGZ, monthGZ, dayGZ, hourGZ;

    /**
     * initViews must run before setupListeners and calculateGanZhi, because both dereference the
     * view fields it assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tian_gan_di_zhi);

        needToolbar("天干地支排盘");

        initViews();
        setupListeners();

        // 初始计算一次
        calculateGanZhi();
    }

    private void initViews() {
        // 输入区域
        datePicker = findViewById(R.id.date_picker);
        timePicker = findViewById(R.id.time_picker);
        // Only the picker's display changes here; getHour still returns 0 to 23 either way, which
        // is what calculateGanZhi feeds into HOUR_OF_DAY.
        timePicker.setIs24HourView(true);

        btnCalculate = findViewById(R.id.btn_calculate);
        btnSave = findViewById(R.id.btn_save);
        btnShare = findViewById(R.id.btn_share);
        contentContainer = findViewById(R.id.content_container);

        // 四柱区
        colYear = findViewById(R.id.col_year);
        colMonth = findViewById(R.id.col_month);
        colDay = findViewById(R.id.col_day);
        colHour = findViewById(R.id.col_hour);

        // 年柱
        tvYearTitle = colYear.findViewById(R.id.tv_title);
        // Lookups are scoped to colYear because all four columns reuse the same child ids (tv_gan,
        // tv_zhi and so on); an activity-level findViewById would keep returning the first
        // column's views.
        tvYearGan = colYear.findViewById(R.id.tv_gan);
        tvYearZhi = colYear.findViewById(R.id.tv_zhi);
        tvYearElement = colYear.findViewById(R.id.tv_element);
        tvYearZodiac = colYear.findViewById(R.id.tv_zodiac);
        tvYearTitle.setText("年柱");

        // 月柱
        tvMonthTitle = colMonth.findViewById(R.id.tv_title);
        tvMonthGan = colMonth.findViewById(R.id.tv_gan);
        tvMonthZhi = colMonth.findViewById(R.id.tv_zhi);
        tvMonthElement = colMonth.findViewById(R.id.tv_element);
        tvMonthZodiac = colMonth.findViewById(R.id.tv_zodiac);
        tvMonthTitle.setText("月柱");

        // 日柱
        tvDayTitle = colDay.findViewById(R.id.tv_title);
        tvDayGan = colDay.findViewById(R.id.tv_gan);
        tvDayZhi = colDay.findViewById(R.id.tv_zhi);
        tvDayElement = colDay.findViewById(R.id.tv_element);
        tvDayZodiac = colDay.findViewById(R.id.tv_zodiac);
        tvDayTitle.setText("日柱");

        // 时柱
        tvHourTitle = colHour.findViewById(R.id.tv_title);
        tvHourGan = colHour.findViewById(R.id.tv_gan);
        tvHourZhi = colHour.findViewById(R.id.tv_zhi);
        tvHourElement = colHour.findViewById(R.id.tv_element);
        tvHourZodiac = colHour.findViewById(R.id.tv_zodiac);
        tvHourTitle.setText("时柱");

        // 分析行
        rowDayMaster = findViewById(R.id.row_day_master);
        rowFiveElements = findViewById(R.id.row_five_elements);
        rowZodiac = findViewById(R.id.row_zodiac);
        rowSolarTerm = findViewById(R.id.row_solar_term);
        rowYinYang = findViewById(R.id.row_yin_yang);
        rowNayinYear = findViewById(R.id.row_nayin_year);
        rowNayinDay = findViewById(R.id.row_nayin_day);
        rowDirection = findViewById(R.id.row_direction);
        rowLuckyElement = findViewById(R.id.row_lucky_element);
        rowLuckyColor = findViewById(R.id.row_lucky_color);

        // 设置标签
        setRowLabel(rowDayMaster, "日主 (命主)");
        setRowLabel(rowFiveElements, "五行统计");
        setRowLabel(rowZodiac, "生肖");
        setRowLabel(rowSolarTerm, "节气月");
        setRowLabel(rowYinYang, "阴阳");
        setRowLabel(rowNayinYear, "年柱纳音");
        setRowLabel(rowNayinDay, "日柱纳音");
        setRowLabel(rowDirection, "方位");
        setRowLabel(rowLuckyElement, "喜用神");
        setRowLabel(rowLuckyColor, "幸运颜色");
    }

    /**
     * Skips silently when the row or its tv_label child is absent, so a row missing from the
     * layout leaves no label and raises no error.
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
     * Same null-tolerant lookup as setRowLabel, but writes the tv_value child.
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
        btnCalculate.setOnClickListener(v -> calculateGanZhi());
        btnSave.setOnClickListener(v -> saveResult());
        btnShare.setOnClickListener(v -> shareResult());
    }

    /**
     * 计算并显示四柱
     */
    private void calculateGanZhi() {
        // 获取日期时间
        Calendar calendar = Calendar.getInstance();
        // Calendar.getInstance starts at the current instant, so seconds and milliseconds keep
        // their current values; only the fields set here come from the pickers. DatePicker months
        // are 0-based, which matches Calendar.MONTH directly.
        calendar.set(Calendar.YEAR, datePicker.getYear());
        calendar.set(Calendar.MONTH, datePicker.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
        calendar.set(Calendar.MINUTE, timePicker.getMinute());

        // 计算年月日时干支并更新四柱显示
        yearGZ = GanZhiUtils.getYearGanZhi(calendar);
        updateColumn(tvYearGan, tvYearZhi, tvYearElement, tvYearZodiac, yearGZ);
        // The month pair is computed from the year result's index 0, so the year must be computed
        // first.
        monthGZ = GanZhiUtils.getMonthGanZhi(calendar, yearGZ[0]);
        updateColumn(tvMonthGan, tvMonthZhi, tvMonthElement, tvMonthZodiac, monthGZ);
        dayGZ = GanZhiUtils.getDayGanZhi(calendar);
        updateColumn(tvDayGan, tvDayZhi, tvDayElement, tvDayZodiac, dayGZ);
        // Likewise the hour pair takes the day result's index 0, so the day must be computed
        // before the hour.
        hourGZ = GanZhiUtils.getHourGanZhi(calendar, dayGZ[0]);
        updateColumn(tvHourGan, tvHourZhi, tvHourElement, tvHourZodiac, hourGZ);

        // 更新分析信息
        updateAnalysis();

        // Also shows on first open, since onCreate calls this method.
        Toast.makeText(this, "排盘完成", Toast.LENGTH_SHORT).show();
    }

    /**
     * 更新单柱显示
     */
    private void updateColumn(TextView tvGan, TextView tvZhi, TextView tvElement, TextView tvZodiac, int[] gz) {
        // Index 0 of each pair feeds the stem-based lookups (getGanElement, isYangGan) and index 1
        // the branch-based ones (getZodiac); the combined string is split by character below.
        String ganZhi = GanZhiUtils.getGanZhi(gz[0], gz[1]);

        // Character 0 goes to the stem view and character 1 to the branch view, so the string from
        // getGanZhi must be at least two characters long.
        tvGan.setText(ganZhi.substring(0, 1));
        tvZhi.setText(ganZhi.substring(1, 2));

        String element = GanZhiUtils.getGanElement(gz[0]);
        tvElement.setText(element);
        setElementColor(tvElement, element);

        tvZodiac.setText(GanZhiUtils.getZodiac(gz[1]));
    }

    /**
     * 根据五行属性设置颜色
     */
    private void setElementColor(TextView textView, String element) {
        int color;
        // Matches the five element strings exactly; any other value falls through to the default
        // color instead of failing.
        switch (element) {
            case "金":
                color = 0xFFFFD700;  // 金色
                break;
            case "木":
                color = 0xFF4CAF50;  // 绿色
                break;
            case "水":
                color = 0xFF2196F3;  // 蓝色
                break;
            case "火":
                color = 0xFFE53935;  // 红色
                break;
            case "土":
                color = 0xFFFF9800;  // 橙色
                break;
            default:
                color = 0xFFE94560;
                break;
        }
        // Tints the view's background drawable rather than the text, so the element view needs a
        // background in the layout.
        textView.getBackground().setTint(color);
    }

    /**
     * 更新分析信息
     */
    private void updateAnalysis() {
        // 日主（命主）
        String dayEle = GanZhiUtils.getGanZhi(dayGZ[0], dayGZ[1]).substring(0, 1);
        // The day master row combines the day stem character, its element and a yang/yin tag, e.g.
        // stem + element + " (阳)" when isYangGan is true.
        String dayMasterElement = GanZhiUtils.getGanElement(dayGZ[0]);
        boolean isYang = GanZhiUtils.isYangGan(dayGZ[0]);
        setRowValue(rowDayMaster, dayEle + dayMasterElement + " (" + (isYang ? "阳" : "阴") + ")");

        // 五行统计
        int[] five = GanZhiUtils.countFiveElements(yearGZ, monthGZ, dayGZ, hourGZ);
        // The count array is read in the order 金, 木, 水, 火, 土, so index 0 must be metal and index 4
        // earth for the labels to match.
        setRowValue(rowFiveElements, String.format("金%d 木%d 水%d 火%d 土%d", five[0], five[1], five[2], five[3], five[4]));

        // 生肖
        setRowValue(rowZodiac, GanZhiUtils.getZodiacWithEmoji(yearGZ[1]));

        // 节气月
        setRowValue(rowSolarTerm, GanZhiUtils.getSolarTerm(monthGZ[1]));

        // 阴阳
        int[] yinYang = GanZhiUtils.countYinYang(yearGZ, monthGZ, dayGZ, hourGZ);
        // Index 0 is shown as the yang count and index 1 as the yin count.
        setRowValue(rowYinYang, String.format("阳%d 阴%d", yinYang[0], yinYang[1]));

        // 纳音
        setRowValue(rowNayinYear, GanZhiUtils.getNaYin(yearGZ[0], yearGZ[1]));
        // The lucky element and lucky color below both come from the day stem alone, while zodiac
        // and direction come from the year branch.
        setRowValue(rowNayinDay, GanZhiUtils.getNaYin(dayGZ[0], dayGZ[1]));

        // 方位（按年支计算）
        setRowValue(rowDirection, GanZhiUtils.getDirection(yearGZ[1]) + " (年支)");

        // 喜用神
        setRowValue(rowLuckyElement, GanZhiUtils.getLuckyElement(dayGZ[0]));

        // 幸运颜色
        setRowValue(rowLuckyColor, GanZhiUtils.getLuckyColor(dayGZ[0]));
    }

    /**
     * 捕获内容区域截图并添加水印
     */
    private Bitmap captureContentWithWatermark() {
        // 截取内容区域
        Bitmap original = Bitmap.createBitmap(
                contentContainer.getWidth(),
                contentContainer.getHeight(),
                Bitmap.Config.ARGB_8888);
        // Bitmap.createBitmap throws when the container has zero width or height (for example
        // before layout); the callers' catch blocks turn that into a failure toast.
        Canvas canvas = new Canvas(original);
        // Fills white first so transparent parts of the layout come out white in the PNG rather
        // than clear.
        canvas.drawColor(Color.WHITE);
        contentContainer.draw(canvas);

        // 添加水印
        Bitmap result = original.copy(Bitmap.Config.ARGB_8888, true);
        // The watermark is drawn onto a mutable copy; the unwatermarked original is not returned.
        Canvas watermarkCanvas = new Canvas(result);

        Paint watermarkPaint = new Paint();
        watermarkPaint.setColor(Color.WHITE);
        watermarkPaint.setAlpha(180);
        watermarkPaint.setTextSize(36);
        watermarkPaint.setTypeface(Typeface.DEFAULT_BOLD);
        watermarkPaint.setAntiAlias(true);

        String watermarkText = "来源于 一个工坊app";
        float textWidth = watermarkPaint.measureText(watermarkText);
        // Right-aligns the text with a 20 px margin: for a 1080 px wide capture and text measuring
        // 300 px, x = 1080 - 300 - 20 = 760.
        float x = result.getWidth() - textWidth - 20;
        // drawText treats y as the text baseline, so the text sits 20 px above the bottom edge,
        // with descenders reaching a little lower.
        float y = result.getHeight() - 20;

        // 添加阴影效果
        watermarkPaint.setColor(Color.BLACK);
        // setColor replaces the whole ARGB value, alpha included, so alpha must be set after each
        // color change or it would be reset to opaque.
        watermarkPaint.setAlpha(100);
        // The shadow is drawn first, 2 px down and right, so the white text painted next lands on
        // top of it.
        watermarkCanvas.drawText(watermarkText, x + 2, y + 2, watermarkPaint);

        watermarkPaint.setColor(Color.WHITE);
        watermarkPaint.setAlpha(200);
        watermarkCanvas.drawText(watermarkText, x, y, watermarkPaint);

        // Each call allocates two full-size ARGB_8888 bitmaps, four bytes per pixel each.
        return result;
    }

    /**
     * 保存内容区域截图
     */
    private void saveResult() {
        // Any exception in capture, insert or write is caught below and reported as a toast with
        // its message.
        try {
            Bitmap bitmap = captureContentWithWatermark();

            // 生成文件名
            String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
            // The name has one-second resolution, so two saves in the same second produce the same
            // file name.
            String fileName = "天干地支_" + timestamp + ".png";

            // From Android 10 the image is inserted through MediaStore under Pictures/一个工坊; older
            // versions write a file directly into the public Pictures directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10+ 使用 MediaStore
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/一个工坊");

                // insert returns null on failure; in that case nothing is written, but the success
                // toast below is still shown.
                Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    OutputStream outputStream = getContentResolver().openOutputStream(uri);
                    // PNG is lossless, so the quality argument of 100 is ignored by the
                    // compressor.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    if (outputStream != null) {
                        outputStream.close();
                    }
                }
            } else {
                // Android 9 及以下
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "一个工坊");
                // mkdirs creates any missing parent folders as well.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, fileName);
                // FileOutputStream overwrites an existing file of the same name, such as one saved
                // earlier in the same second.
                OutputStream outputStream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.close();
            }

            // Reached on both branches whenever no exception was thrown.
            Toast.makeText(this, "图片已保存到相册", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "保存失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 分享内容区域截图
     */
    private void shareResult() {
        // Failures from capture, file write or FileProvider are all reported by the catch below.
        try {
            Bitmap bitmap = captureContentWithWatermark();

            // 生成文件名
            String fileName = "天干地支_" + System.currentTimeMillis() + ".png";
            // Files go under the app's cache in a "share" subfolder, which the FileProvider paths
            // configuration must cover, or getUriForFile throws IllegalArgumentException.
            File cacheDir = new File(getCacheDir(), "share");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            // The millisecond timestamp gives each share its own file name, so an earlier share is
            // not overwritten.
            File file = new File(cacheDir, fileName);
            FileOutputStream outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();

            // 使用 FileProvider 获取 URI
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);

            // The authority passed above must equal the provider declared in the manifest, namely
            // the package name plus ".fileprovider".
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/png");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "我的八字排盘结果 - 来自一个工坊app");
            // Grants the receiving app temporary read access to the content URI, without which it
            // could not open the image.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The chooser lets the user pick the target app each time.
            startActivity(Intent.createChooser(shareIntent, "分享八字排盘"));
        } catch (Exception e) {
            // Reports the failure message on screen after logging the stack trace.
            e.printStackTrace();
            Toast.makeText(this, "分享失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
