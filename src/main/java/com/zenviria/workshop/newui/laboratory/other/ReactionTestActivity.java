/*
 * Runs a tap-reaction timing test on one card and keeps a short history of results. A click on the
 * card is handled according to the current state: it starts a random delay on the main-thread
 * handler, cancels that delay on an early tap, or measures the time since the card turned to the
 * tap colour. Each measured time is appended to a list capped at ten entries and saved in shared
 * preferences, along with a separate lifetime count. updateUI redraws the card, the best, average
 * and count labels and the trend view from that shared state, and the share action saves the stats
 * layout as a PNG in a cache directory and sends it through a chooser.
 */
package com.zenviria.workshop.newui.laboratory.other;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.zenviria.base.LogUtils;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseToolBarActivity;
import com.zenviria.workshop.newui.laboratory.other.view.ReactionTrendView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 反应时间测试页面
 * 1. 点击卡片后显示浅蓝色，1-5秒后随机变成绿色
 * 2. 变绿后点击卡片显示反应时间，可再次点击
 * 3. 提前点击视为失败
 * 4. 显示历史：最佳成绩、平均值、次数、趋势图
 */
public class ReactionTestActivity extends BaseToolBarActivity {

    /**
     * Records are stored under KEY_RECORDS as one comma-joined string, e.g. "250,301,198", with
     * the lifetime count beside them under "total_count".
     */
    private static final String PREFS_NAME = "reaction_test_prefs";
    private static final String KEY_RECORDS = "records";
    /**
     * Cap on the retained list; the lifetime count is kept separately and can exceed it.
     */
    private static final int MAX_RECORDS = 10;

    // 状态
    private static final int STATE_READY = 0;      // 准备开始
    private static final int STATE_WAITING = 1;    // 等待随机颜色
    private static final int STATE_TAP_NOW = 2;    // 现在点击！
    private static final int STATE_TOO_EARLY = 3;  // 太早了
    private static final int STATE_RESULT = 4;     // 显示结果

    /**
     * Drives both the onCardClick dispatch and updateUI's choice of colour and text; it is not
     * persisted, so a new activity instance starts in STATE_READY.
     */
    private int currentState = STATE_READY;
    /**
     * Set only when the card switches to STATE_TAP_NOW; recordTime subtracts it from the tap time.
     */
    private long startTime = 0;
    /**
     * Long.MAX_VALUE is the "no result yet" sentinel that updateUI shows as "--".
     */
    private long bestRecord = Long.MAX_VALUE;
    /**
     * Oldest first: recordTime appends at the end and evicts index 0.
     */
    private List<Long> records = new ArrayList<>();
    private int totalTestCount = 0;

    /**
     * Bound to the main looper so the delayed colour change runs on the UI thread and can touch
     * views directly.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept so that tooEarly and onDestroy can remove the exact callback that was posted.
     */
    private Runnable colorChangeRunnable;

    private View rootView;
    private CardView cardTest;
    private TextView tvTitle;
    private TextView tvSubtitle;
    private TextView tvCurrentResult;
    private TextView tvBestRecord;
    private TextView tvAverage;
    private TextView tvTestCount;
    private ReactionTrendView trendView;

    private static final int COLOR_READY = Color.parseColor("#FFE082");      // 浅黄色
    private static final int COLOR_WAITING = Color.parseColor("#81D4FA");    // 浅蓝色
    private static final int COLOR_TAP = Color.parseColor("#4CAF50");        // 绿色
    private static final int COLOR_EARLY = Color.parseColor("#F44336");      // 红色

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reaction_test);

        setupToolbar();
        setToolbarHomeNavigation(true);
        String unitDataBeanTitle = getIntent().getStringExtra("unitDataBeanTitle");
        setToolbarTitle(unitDataBeanTitle != null ? unitDataBeanTitle : getString(R.string.reaction_test));

        // Views must be bound before updateUI runs, and records must be loaded before it so the
        // stats show the stored values.
        initViews();
        loadRecords();
        setupListeners();
        updateUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_reaction_test, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            shareResult();
            return true;
        } else if (item.getItemId() == R.id.action_clear) {
            clearAllData();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A confirmed clear empties the list, resets best and count, saves the empty state and
     * redraws; cancelling leaves everything untouched.
     */
    private void clearAllData() {
        new AlertDialog.Builder(this, R.style.RoundedDatePickerDialog)
                .setTitle("清除数据")
                .setMessage("确定要清除所有测试记录吗？")
                .setPositiveButton("确定", (dialog, which) -> {
                    records.clear();
                    bestRecord = Long.MAX_VALUE;
                    totalTestCount = 0;
                    saveRecords();
                    updateUI();
                    if (tvCurrentResult != null) {
                        tvCurrentResult.setText("--");
                    }
                    Toast.makeText(this, "数据已清除", Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void initViews() {
        rootView = findViewById(android.R.id.content);
        cardTest = findViewById(R.id.card_test);
        tvTitle = findViewById(R.id.tv_title);
        tvSubtitle = findViewById(R.id.tv_subtitle);
        tvCurrentResult = findViewById(R.id.tv_current_result);
        tvBestRecord = findViewById(R.id.tv_best_record);
        tvAverage = findViewById(R.id.tv_average);
        tvTestCount = findViewById(R.id.tv_test_count);
        trendView = findViewById(R.id.view_trend);
    }

    private void loadRecords() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String recordsStr = prefs.getString(KEY_RECORDS, "");
        records.clear();
        
        if (!recordsStr.isEmpty()) {
            String[] parts = recordsStr.split(",");
            // A part that fails to parse is skipped, so one damaged entry drops only itself.
            for (String part : parts) {
                try {
                    records.add(Long.parseLong(part));
                } catch (NumberFormatException e) {
                    // ignore
                }
            }
        }
        
        // 计算最佳记录
        bestRecord = Long.MAX_VALUE;
        // The best value is recomputed from the retained records only, e.g. [250, 198, 301] gives
        // 198.
        for (Long record : records) {
            if (record < bestRecord) {
                bestRecord = record;
            }
        }
        
        // The count has its own key because the record list holds at most the last ten results.
        totalTestCount = prefs.getInt("total_count", 0);
    }

    /**
     * Writes the list back in its current order, joined by commas with no trailing separator;
     * apply() saves asynchronously.
     */
    private void saveRecords() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < records.size(); i++) {
            if (i > 0) sb.append(",");
            sb.append(records.get(i));
        }
        prefs.edit()
                .putString(KEY_RECORDS, sb.toString())
                .putInt("total_count", totalTestCount)
                .apply();
    }

    private void setupListeners() {
        cardTest.setOnClickListener(v -> onCardClick());
    }

    /**
     * READY, RESULT and TOO_EARLY all start a new round; a tap while waiting is a false start; a
     * tap on green is measured.
     */
    private void onCardClick() {
        switch (currentState) {
            case STATE_READY:
            case STATE_RESULT:
            case STATE_TOO_EARLY:
                // 开始新的测试
                startWaiting();
                break;
            case STATE_WAITING:
                // 提前点击，失败
                tooEarly();
                break;
            case STATE_TAP_NOW:
                // 正确点击，记录时间
                recordTime();
                break;
        }
    }

    private void startWaiting() {
        currentState = STATE_WAITING;
        updateUI();

        // 随机等待 1-5 秒
        int delay = new Random().nextInt(4000) + 1000;
        
        colorChangeRunnable = () -> {
            // The state check makes a callback that fires after the round has ended do nothing.
            if (currentState == STATE_WAITING) {
                currentState = STATE_TAP_NOW;
                // Timing starts at the moment the state turns green, just before the redraw.
                startTime = System.currentTimeMillis();
                updateUI();
            }
        };
        
        handler.postDelayed(colorChangeRunnable, delay);
    }

    private void tooEarly() {
        // 取消颜色变化
        if (colorChangeRunnable != null) {
            // Removing the callback keeps the card from turning green after the false start has
            // been shown.
            handler.removeCallbacks(colorChangeRunnable);
        }
        currentState = STATE_TOO_EARLY;
        updateUI();
    }

    private void recordTime() {
        long endTime = System.currentTimeMillis();
        // Wall-clock difference in ms, e.g. startTime 10000 and a tap at 10250 give 250.
        long reactionTime = endTime - startTime;
        
        currentState = STATE_RESULT;
        // Only completed rounds are counted; false starts leave the count unchanged.
        totalTestCount++;

        // 更新最佳记录
        if (reactionTime < bestRecord) {
            bestRecord = reactionTime;
        }

        // 添加到记录列表（保留最近10条）
        records.add(reactionTime);
        // When an eleventh entry arrives, the first and oldest one is removed, so the list keeps
        // the last ten.
        if (records.size() > MAX_RECORDS) {
            records.remove(0);
        }

        // 保存记录
        saveRecords();
        updateUI();

        // 显示结果
        tvTitle.setText(reactionTime + "ms");
        tvSubtitle.setText("点击卡片重新开始");
        if (tvCurrentResult != null) {
            tvCurrentResult.setText(reactionTime + "ms");
        }
    }

    /**
     * Sets the card colour and texts for the current state, then recomputes best, average, count
     * and trend from the shared fields; every state change calls it.
     */
    private void updateUI() {
        // 更新卡片颜色和文字
        switch (currentState) {
            case STATE_READY:
                cardTest.setCardBackgroundColor(COLOR_READY);
                tvTitle.setText("点击");
                tvSubtitle.setText("开始测试你的反应时间");
                break;
            case STATE_WAITING:
                cardTest.setCardBackgroundColor(COLOR_WAITING);
                tvTitle.setText("等待");
                tvSubtitle.setText("将手指置于卡片上，等待颜色变绿后迅速点击");
                break;
            case STATE_TAP_NOW:
                cardTest.setCardBackgroundColor(COLOR_TAP);
                tvTitle.setText("点击!");
                tvSubtitle.setText("颜色变绿了，快点击!");
                break;
            case STATE_TOO_EARLY:
                cardTest.setCardBackgroundColor(COLOR_EARLY);
                tvTitle.setText("太早了!");
                tvSubtitle.setText("请等待颜色变绿后再点击");
                break;
            case STATE_RESULT:
                cardTest.setCardBackgroundColor(COLOR_READY);
                break;
        }

        // 更新历史数据
        if (bestRecord != Long.MAX_VALUE) {
            tvBestRecord.setText(bestRecord + "ms");
        } else {
            tvBestRecord.setText("--");
        }

        // 计算平均值
        if (!records.isEmpty()) {
            long sum = 0;
            for (long r : records) {
                sum += r;
            }
            long avg = sum / records.size();
            tvAverage.setText(avg + "ms");
        } else {
            tvAverage.setText("--");
        }

        tvTestCount.setText("已测试 " + totalTestCount + " 次");

        // 更新趋势图
        if (trendView != null) {
            // The trend view is handed the same list object that recordTime and clearAllData
            // modify.
            trendView.setData(records);
        }
    }

    private void shareResult() {
        // With no records there is nothing to share, so only a toast is shown.
        if (records.isEmpty()) {
            Toast.makeText(this, "请先完成测试", Toast.LENGTH_SHORT).show();
            return;
        }
        
        try {
            // 显示来源标识和分享标题
            TextView tvSource = findViewById(R.id.tv_source);
            TextView tvShareTitle = findViewById(R.id.tv_share_title);
            if (tvSource != null) {
                tvSource.setVisibility(View.VISIBLE);
            }
            if (tvShareTitle != null) {
                tvShareTitle.setVisibility(View.VISIBLE);
            }
            
            View layoutStats = findViewById(R.id.layout_stats);
            
            // A layout with no measured size cannot back a bitmap, so the labels are hidden again
            // and the user is asked to retry.
            if (layoutStats == null || layoutStats.getWidth() <= 0 || layoutStats.getHeight() <= 0) {
                Toast.makeText(this, "请稍候再试", Toast.LENGTH_SHORT).show();
                if (tvSource != null) {
                    tvSource.setVisibility(View.GONE);
                }
                if (tvShareTitle != null) {
                    tvShareTitle.setVisibility(View.GONE);
                }
                return;
            }
            
            // 延迟执行以确保视图已经完全布局
            layoutStats.post(() -> {
                try {
                    View statsView = findViewById(R.id.layout_stats);
                    // 生成图片
                    Bitmap bitmap = Bitmap.createBitmap(statsView.getWidth(), statsView.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    statsView.draw(canvas);
                    
                    // 保存图片到缓存目录
                    File cacheDir = getExternalCacheDir();
                    if (cacheDir == null) {
                        cacheDir = getCacheDir();
                    }
                    // The timestamp in the name gives each share its own file.
                    String fileName = "reaction_test_" + System.currentTimeMillis() + ".png";
                    File shareFile = new File(cacheDir, fileName);
                    FileOutputStream fos = new FileOutputStream(shareFile);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                    
                    // 隐藏来源标识和分享标题
                    if (tvSource != null) {
                        tvSource.setVisibility(View.GONE);
                    }
                    if (tvShareTitle != null) {
                        tvShareTitle.setVisibility(View.GONE);
                    }
                    
                    // 使用FileProvider获取URI
                    Uri imageUri = FileProvider.getUriForFile(
                            this,
                            getPackageName() + ".fileprovider",
                            shareFile
                    );
                    
                    // 分享图片
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    // Grants the receiving app read access to the content URI.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(shareIntent, "分享到"));
                    
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.Sming("  shareIntent " + e.toString());
                    Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
                    // 隐藏来源标识和分享标题
                    TextView sourceView = findViewById(R.id.tv_source);
                    TextView shareTitleView = findViewById(R.id.tv_share_title);
                    if (sourceView != null) {
                        sourceView.setVisibility(View.GONE);
                    }
                    if (shareTitleView != null) {
                        shareTitleView.setVisibility(View.GONE);
                    }
                }
            });
            
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "分享失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending callback stops it from running after the activity is destroyed.
        if (colorChangeRunnable != null) {
            handler.removeCallbacks(colorChangeRunnable);
        }
    }
}
