/*
 * Shows a live sound-level meter: toggling the floating button asks for microphone permission,
 * starts an AudioRecorderManager, and posts a main-thread poll that reads a decibel value every
 * 100 ms. Each reading is clamped to 0–120, folded into running min, max and average fields, and
 * pushed to the text views, a progress gauge and a trend chart holding the last 100 readings.
 * isMonitoring is the shared switch: the poll stops reposting once it is false, and onPause clears
 * it through stopMonitoring. The share button renders the gauge, stats and trend views onto one
 * bitmap, which can be saved to the gallery or sent to another app.
 */
package com.zenviria.workshop.newui.laboratory.device;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.other.signal.SignalTrendView;
import com.zenviria.workshop.utils.AudioRecorderManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 分贝仪Activity
 * 测量环境噪音
 */
public class DecibelMeterActivity extends AppCompatActivity {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult to
     * recognise the microphone request.
     */
    private static final int REQUEST_PERMISSION = 200;
    
    // UI Components
    private TextView tvDecibelValue;
    private TextView tvEnvironmentStatus;
    private TextView tvMinLabel, tvMinVal;
    private TextView tvAvgLabel, tvAvgVal;
    private TextView tvMaxLabel, tvMaxVal;
    /**
     * Horizontal ProgressBar used as the gauge; it receives the clamped reading truncated to an
     * int, so its scale matches the 0–120 clamp only if its max is set to match in the layout.
     */
    private ProgressBar gaugeView;
    private SignalTrendView trendView;
    private FloatingActionButton fabToggle;
    private FloatingActionButton fabReset;

    // Logic
    private AudioRecorderManager mRecorderManager;
    /**
     * Bound to the main looper so the poll task can touch views directly from run().
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Read by the poll task on every tick; setting it false is what ends the polling loop.
     */
    private boolean isMonitoring = false;

    // Data
    private double minDb = 1000.0; // Start high
    /**
     * minDb starts above the 120 clamp so the first reading always replaces it; maxDb starts at 0,
     * the lowest clamped value.
     */
    private double maxDb = 0.0;
    /**
     * sumDb and countDb give a running mean over every reading since the last reset, not just the
     * values still shown in the chart.
     */
    private double sumDb = 0.0;
    private long countDb = 0;
    /**
     * Sliding window of recent readings for the trend chart, trimmed to 100 entries in updateUI.
     */
    private List<Float> historyData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decibel_meter);

        // 保持屏幕常亮
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Views are bound before the recorder exists; nothing starts recording until the user
        // presses the toggle.
        initViews();
        mRecorderManager = new AudioRecorderManager();
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        tvDecibelValue = findViewById(R.id.tv_decibel_value);
        tvEnvironmentStatus = findViewById(R.id.tv_environment_status);
        
        View statMin = findViewById(R.id.stat_min);
        tvMinLabel = statMin.findViewById(R.id.tv_label);
        tvMinVal = statMin.findViewById(R.id.tv_value);
        // The stat cells share one layout, so each cell's label is set here after looking it up
        // inside its own container.
        tvMinLabel.setText("MIN"); // Use English Label

        View statAvg = findViewById(R.id.stat_avg);
        tvAvgLabel = statAvg.findViewById(R.id.tv_label);
        tvAvgVal = statAvg.findViewById(R.id.tv_value);
        tvAvgLabel.setText("AVG"); // Use English Label

        View statMax = findViewById(R.id.stat_max);
        tvMaxLabel = statMax.findViewById(R.id.tv_label);
        tvMaxVal = statMax.findViewById(R.id.tv_value);
        tvMaxLabel.setText("MAX"); // Use English Label

        gaugeView = findViewById(R.id.gauge_view);
        trendView = findViewById(R.id.trend_view);
        // Chart ceiling of 120 matches the upper clamp applied in the poll task.
        trendView.setMaxValue(120);

        // Share Button
        findViewById(R.id.btn_share).setOnClickListener(v -> shareResult());

        fabToggle = findViewById(R.id.fab_toggle);
        fabReset = findViewById(R.id.fab_reset);

        fabToggle.setOnClickListener(v -> toggleMonitoring());
        fabReset.setOnClickListener(v -> resetStats());
    }

    private void toggleMonitoring() {
        if (isMonitoring) {
            stopMonitoring();
        } else {
            // Starting goes through the permission check first; stopping needs no permission.
            checkPermissionAndStart();
        }
    }

    private void checkPermissionAndStart() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) 
                != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives asynchronously in onRequestPermissionsResult, which starts
            // monitoring only if the grant succeeded.
            ActivityCompat.requestPermissions(this, 
                    new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_PERMISSION);
        } else {
            startMonitoring();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a granted first result for this request code starts monitoring; any other outcome,
        // including empty results from a cancelled dialog, shows the toast.
        if (requestCode == REQUEST_PERMISSION
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startMonitoring();
        } else {
            Toast.makeText(this, "\u9700\u8981\u9ea6\u514b\u98ce\u6743\u9650\u4ee5\u68c0\u6d4b\u58f0\u97f3", Toast.LENGTH_SHORT).show();
        }
    }

    private void startMonitoring() {
        // The flag is raised before the recorder starts so the poll task posted below sees it; on
        // failure the catch lowers it again.
        isMonitoring = true;
        try {
            // Recording uses the external cache directory; if start throws, the button and status
            // stay as they were and only the toast appears.
            mRecorderManager.start(getExternalCacheDir());
            fabToggle.setImageResource(android.R.drawable.ic_media_pause); // Use Pause icon when active
            fabToggle.setBackgroundTintList(androidx.core.content.ContextCompat.getColorStateList(this, android.R.color.holo_red_light));
            tvEnvironmentStatus.setText("\u76d1\u6d4b\u4e2d...");
            tvEnvironmentStatus.setTextColor(Color.parseColor("#1A73E8"));
            // Posted with no delay, so the first reading is taken right away and the task then
            // reschedules itself.
            mHandler.post(mPollTask);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "\u542f\u52a8\u5931\u8d25: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            isMonitoring = false;
        }
    }

    private void stopMonitoring() {
        // Clearing the flag first means any poll already queued returns at its check without
        // reposting, and removeCallbacks drops the pending one.
        isMonitoring = false;
        mRecorderManager.stop();
        mHandler.removeCallbacks(mPollTask);
        fabToggle.setImageResource(android.R.drawable.ic_media_play); // Use Play icon when stopped
        fabToggle.setBackgroundTintList(android.content.res.ColorStateList.valueOf(Color.parseColor("#1A73E8")));
        tvEnvironmentStatus.setText("\u5df2\u6682\u505c");
        tvEnvironmentStatus.setTextColor(Color.GRAY);
    }

    // Polling Task (every 100ms)
    private Runnable mPollTask = new Runnable() {
        // Each tick reads once, clamps, updates the UI and reposts itself 100 ms later; the chain
        // ends only when isMonitoring is false.
        @Override
        public void run() {
            if (!isMonitoring) return;

            // 获取真实音量
            double db = mRecorderManager.getDecibel();
            
            // 限制范围 (0-120)
            if (db < 0) db = 0;
            // Clamping keeps the gauge, chart and stats in the 0–120 band; for example a raw -3.2
            // becomes 0 and 131.5 becomes 120.
            if (db > 120) db = 120;

            updateUI(db);
            mHandler.postDelayed(this, 100); // Update every 100ms
        }
    };

    /**
     * Folds one clamped reading into the stats and refreshes every display; with readings 40 then
     * 60, min is 40, max is 60, and the average is 100 / 2 = 50.0.
     */
    private void updateUI(double db) {
        // Update Stats
        if (db < minDb) minDb = db;
        if (db > maxDb) maxDb = db;
        sumDb += db;
        countDb++;
        // countDb is at least 1 here because it was just incremented, so the division never
        // divides by zero.
        double avgDb = sumDb / countDb;

        // Update Text
        tvDecibelValue.setText(String.format("%.1f", db));
        tvMinVal.setText(String.format("%.1f", minDb));
        tvMaxVal.setText(String.format("%.1f", maxDb));
        tvAvgVal.setText(String.format("%.1f", avgDb));

        // Dynamic Colors and Status
        int color = getDbColor(db);
        tvDecibelValue.setTextColor(color);
        
        // Update Gauge
        gaugeView.setProgress((int) db);

        // Environment Description
        String status = getEnvironmentDescription(db);
        tvEnvironmentStatus.setText(status);
        // The status line shares the reading's colour band, so the description and the number
        // change colour together.
        tvEnvironmentStatus.setTextColor(color);

        // Update Trend Chart
        historyData.add((float)db);
        // At one reading per 100 ms, 100 entries cover roughly the last ten seconds; the oldest
        // entry is dropped first.
        if (historyData.size() > 100) {
            historyData.remove(0);
        }
        // The chart gets its own copy, separate from historyData, which keeps changing on each
        // tick.
        trendView.setData(new ArrayList<>(historyData));
    }
    
    /**
     * Three bands with lower bounds inclusive: 49.9 is green, 50.0 is orange, 75.0 is red.
     */
    private int getDbColor(double db) {
        if (db < 50) return Color.parseColor("#4CAF50"); // Green
        if (db < 75) return Color.parseColor("#FF9800"); // Orange
        return Color.parseColor("#F44336"); // Red
    }

    private void resetStats() {
        // Restores the same sentinels as the field initialisers so the next reading sets min and
        // max afresh.
        minDb = 1000.0;
        maxDb = 0.0;
        sumDb = 0.0;
        countDb = 0;
        historyData.clear();
        trendView.setData(new ArrayList<>());
        
        tvMinVal.setText("-");
        tvMaxVal.setText("-");
        tvAvgVal.setText("-");
        gaugeView.setProgress(0);
        
        // While monitoring, the next poll overwrites the big number and status, so they are only
        // reset when stopped.
        if(!isMonitoring) {
            tvDecibelValue.setText("0.0");
            tvDecibelValue.setTextColor(Color.parseColor("#202124"));
            tvEnvironmentStatus.setText("\u7b49\u5f85\u76d1\u6d4b");
            tvEnvironmentStatus.setTextColor(Color.parseColor("#1A73E8"));
        }
    }

    /**
     * Thresholds are checked in ascending order and each upper bound is exclusive, so 20.0 falls
     * into the second band and anything from 100 up, including the 120 cap, gets the last string.
     */
    private String getEnvironmentDescription(double db) {
        if (db < 20) return "\u7597\u6108\u7ea7 (\u5fae\u98ce\u62c2\u9762)";
        if (db < 40) return "\u4e13\u6ce8/\u7597\u6108\u7ea7 (\u56fe\u4e66\u9986)";
        if (db < 50) return "\u9002\u5408\u5de5\u4f5c (\u5b89\u9759\u529e\u516c\u5ba4)";
        if (db < 60) return "\u666e\u901a\u4ea4\u6d41 (\u5ba4\u5185\u8c08\u8bdd)";
        if (db < 70) return "\u8f7b\u5ea6\u5e72\u6270 (\u95f9\u5e02\u8fb9\u7f18)";
        if (db < 80) return "\u5435\u95f9 (\u88c5\u4fee\u566a\u97f3)";
        if (db < 90) return "\u635f\u542c\u529b\u7ea7 (\u957f\u671f\u6709\u5bb3)";
        if (db < 100) return "\u6781\u5ea6\u5371\u9669 (\u7535\u94bb/\u9e23\u7b1b)";
        return "\u6c38\u4e45\u6027\u542c\u529b\u635f\u4f24 (\u98de\u673a\u5f15\u64ce)";
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops recording and polling; monitoring does not resume on its own
        // when the activity returns.
        if (isMonitoring) {
            stopMonitoring();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull android.view.MenuItem item) {
        // The toolbar's up arrow, enabled in initViews, simply closes this activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    private void shareResult() {
        showShareDialog();
    }

    private void showShareDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        // The preview, save, share and close controls all live in this inflated layout; the bitmap
        // is built once and reused by both save and share.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_share_preview_decibel, null);
        builder.setView(dialogView);

        ImageView ivPreview = dialogView.findViewById(R.id.iv_preview);
        Button btnSave = dialogView.findViewById(R.id.btn_save);
        Button btnShare = dialogView.findViewById(R.id.btn_share_action);
        View btnClose = dialogView.findViewById(R.id.btn_close);

        // 生成要分享的图片
        Bitmap bitmap = generateShareBitmap();
        ivPreview.setImageBitmap(bitmap);

        android.app.AlertDialog dialog = builder.create();
        // A transparent window background lets the layout's own background shape show instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        btnClose.setOnClickListener(v -> dialog.dismiss());
        
        btnSave.setOnClickListener(v -> {
            saveToGallery(bitmap);
            dialog.dismiss();
        });

        btnShare.setOnClickListener(v -> {
            shareBitmapToApp(bitmap);
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Draws the on-screen views onto one white image, stacked vertically and centred: gauge card,
     * stats row, trend card, then a watermark in the bottom-right corner.
     */
    private Bitmap generateShareBitmap() {
        // 获取视图
        View gaugeCard = findViewById(R.id.card_gauge);
        View statsLayout = findViewById(R.id.layout_stats);
        // Uses the trend view's parent (its card) when that parent is a View, otherwise the trend
        // view itself.
        View trendCard = findViewById(R.id.trend_view).getParent() instanceof View ? (View) findViewById(R.id.trend_view).getParent() : findViewById(R.id.trend_view); 
        
        int padding = 40;
        int width = gaugeCard.getWidth() + padding * 2;
        // Width is the gauge width plus 40 px per side, and height is the three view heights plus
        // 200 px for spacing and watermark; for views of 1000×800, 200 and 600 px this gives
        // 1080×1800.
        int height = gaugeCard.getHeight() + statsLayout.getHeight() + trendCard.getHeight() + 200;

        // The views must already be laid out; getWidth and getHeight return their current sizes.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(android.graphics.Color.WHITE);

        int y = padding;
        
        // 绘制仪表盘
        drawViewWithShadow(canvas, gaugeCard, (width - gaugeCard.getWidth()) / 2, y);
        y += gaugeCard.getHeight() + padding;

        // 绘制统计数据
        canvas.save();
        // translate moves the origin so the stats row draws at its own 0,0 centred horizontally;
        // save and restore undo the move for later drawing.
        canvas.translate(width / 2 - statsLayout.getWidth() / 2, y);
        statsLayout.draw(canvas);
        canvas.restore();
        y += statsLayout.getHeight() + padding;

        // 绘制趋势图
        drawViewWithShadow(canvas, trendCard, width / 2 - trendCard.getWidth() / 2, y);

        // 绘制水印
        Paint paint = new Paint();
        paint.setColor(android.graphics.Color.GRAY);
        paint.setTextSize(36);
        paint.setAntiAlias(true);
        String watermark = "\u6765\u6e90\u4e8e - \u4e00\u4e2a\u5de5\u574aApp";
        float textWidth = paint.measureText(watermark);
        // The watermark's right edge sits 40 px from the right, and its baseline sits 40 px above
        // the bottom edge.
        canvas.drawText(watermark, width - textWidth - padding, height - padding, paint);

        return bitmap;
    }

    /**
     * Paints a white rounded rectangle with a soft drop shadow at (x, y) the size of the view,
     * then draws the view on top of it at the same origin.
     */
    private void drawViewWithShadow(Canvas canvas, View view, int x, int y) {
        // 绘制阴影背景
        Paint bgPaint = new Paint();
        bgPaint.setColor(android.graphics.Color.WHITE);
        bgPaint.setAntiAlias(true);
        // Shadow blur radius 24 px, offset 10 px downward, in translucent black.
        bgPaint.setShadowLayer(24f, 0f, 10f, 0x40000000);
        
        float radius = 48f;
        android.graphics.RectF rect = new android.graphics.RectF(x, y, x + view.getWidth(), y + view.getHeight());
        canvas.drawRoundRect(rect, radius, radius, bgPaint);

        canvas.save();
        canvas.translate(x, y);
        view.draw(canvas);
        canvas.restore();
    }

    private void saveToGallery(Bitmap bitmap) {
        // The millisecond timestamp gives each saved image its own name.
        String filename = "Decibel_" + System.currentTimeMillis() + ".jpg";
        try {
            android.content.ContentValues values = new android.content.ContentValues();
            values.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, filename);
            values.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            // RELATIVE_PATH places the file in a subfolder of the shared Pictures collection
            // through MediaStore.
            values.put(android.provider.MediaStore.MediaColumns.RELATIVE_PATH, android.os.Environment.DIRECTORY_PICTURES + "/AWorkShop");

            android.net.Uri uri = getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // If MediaStore returns no URI, nothing is written and no message is shown.
            if (uri != null) {
                try (java.io.OutputStream fos = getContentResolver().openOutputStream(uri)) {
                    // JPEG at quality 100; the success toast is shown after compress returns.
                    bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, fos);
                    Toast.makeText(this, "\u56fe\u7247\u5df2\u4fdd\u5b58\u5230\u76f8\u518c", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (java.io.IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "\u4fdd\u5b58\u5931\u8d25: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void shareBitmapToApp(Bitmap bitmap) {
        try {
            // 保存到缓存文件
            File cachePath = new File(getExternalCacheDir(), "images");
            cachePath.mkdirs();
            // Every share writes the same file name, so each share replaces the previous image.
            File newFile = new File(cachePath, "share_temp.png");
            java.io.FileOutputStream fos = new java.io.FileOutputStream(newFile);
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();

            // 获取内容URI
            android.net.Uri contentUri = androidx.core.content.FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", newFile);

            // 分享
            android.content.Intent shareIntent = new android.content.Intent();
            shareIntent.setAction(android.content.Intent.ACTION_SEND);
            // Grants the receiving app read access to the content URI without needing storage
            // permission.
            shareIntent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
            shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, contentUri);
            // Intent.setType clears data set earlier, so the image reaches the target app through
            // EXTRA_STREAM with type image/png.
            shareIntent.setType("image/png");
            startActivity(android.content.Intent.createChooser(shareIntent, "\u5206\u4eab\u566a\u97f3\u68c0\u6d4b\u7ed3\u679c"));

        } catch (Exception e) {
            // Any failure writing the file, resolving the URI or launching the chooser ends here
            // with a generic toast.
            e.printStackTrace();
            Toast.makeText(this, "\u5206\u4eab\u5931\u8d25", Toast.LENGTH_SHORT).show();
        }
    }
}
