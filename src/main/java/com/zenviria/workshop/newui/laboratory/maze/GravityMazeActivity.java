/*
 * Runs a tilt-controlled ball maze in one Activity with three screens, a level picker, a play
 * screen and a grid editor, and showMode shows one of their layouts and hides the other two. While
 * the Activity is resumed, accelerometer x/y readings go straight to MazeGameView through
 * setAccel. The view reports completion, falls, coins and wall hits through its Callback, and this
 * class posts each report to a main-looper Handler to update counters, vibrate, grade and save
 * results. Unlock progress, per-level stars and best times, and the saved custom levels all live
 * in the "gravity_maze" SharedPreferences. Built-in levels from VIP_LEVEL_START on, editor tools
 * from VIP_TOOL_START on and canvas sizes with at least 13 columns or 15 rows are gated by
 * isUnlocked, and the reward dialog can unlock them for the life of this Activity instance.
 */
package com.zenviria.workshop.newui.laboratory.maze;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.newui.BaseActivity;
import com.zenviria.workshop.ui.membership.MembershipBenefitsActivity;
import com.zenviria.workshop.utils.DialogUtils;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 重力迷宫 - 倾斜手机控制小球穿越迷宫
 *
 * 功能版本化：免费前8关 / VIP全部关卡 / VIP编辑器大尺寸
 */
public class GravityMazeActivity extends BaseActivity implements SensorEventListener {

    /**
     * Values of currentMode. showMode maps each one to exactly one visible layout, and
     * timerUpdater and onBackPressed compare against them to decide whether play is active.
     */
    private static final int MODE_SELECT = 0;
    private static final int MODE_PLAY = 1;
    private static final int MODE_EDITOR = 2;

    /** 免费关卡数量（前几关免费） */
    private static final int VIP_LEVEL_START = 8;
    /** 编辑器VIP工具起始索引 */
    private static final int VIP_TOOL_START = 8;

    // ===== 编辑器工具定义 =====
    private static final String[][] EDITOR_TOOLS = {
            // {emoji, label}
            {"🧱", "墙壁"}, {"  ", "通路"},
            {"🕳", "陷阱"}, {"🪙", "金币"},
            {"🟢", "起点"}, {"⭐", "终点"},
            {"❄", "冰面"}, {"🏖", "沙地"},
            {"🖮", "传送门"}, {"⚡", "加速带"},
            {"💣", "炸弹"}, {"🗝", "钥匙门"}, {"💋", "隐形墙"}
    };
    // 对应 MazeLevel 中的格子类型值
    private static final int[] EDITOR_TOOL_TYPES = {
            1, 0,
            2, 5,
            3, 4,
            6, 7,
            8, 9,
            10, 12,
            13
    };

    // ===== 尺寸选项 =====
    private static final String[][] SIZE_OPTIONS = {
            {"7×9", "迷你", "7", "9", "🟢"},
            {"9×11", "小", "9", "11", "🟡"},
            {"11×13", "中", "11", "13", "🟠"},
            {"13×15", "大", "13", "15", "🔴"},
            {"15×19", "超大", "15", "19", "🟣"},
            {"19×23", "巨型", "19", "23", "⚫"},
            {"21×27", "史诗", "21", "27", "🟤"},
            {"25×31", "传奇", "25", "31", "⬛"}
    };

    // 传感器
    private SensorManager sensorManager;
    /**
     * Null on devices without an accelerometer. onResume then skips registration and the ball gets
     * no tilt input.
     */
    private Sensor accelerometer;

    // 震动
    private Vibrator vibrator;

    // 当前模式
    private int currentMode = MODE_SELECT;

    // UI - 选关
    private LinearLayout levelContainer;

    // UI - 游戏
    private MazeGameView gameView;
    /**
     * Play-screen HUD. startLevel and testEditorLevel reset all four texts, restartCurrent resets
     * only the fall text, and the game view callbacks and timerUpdater update them during play.
     */
    private TextView tvTimer;
    private TextView tvCoins;
    private TextView tvFalls;
    private TextView tvGameTitle;
    private TextView btnNext;

    // UI - 编辑器
    private MazeGameView editorView;
    /**
     * Editor canvas size, 13 rows by 11 columns by default, which matches the "11×13" entry of
     * SIZE_OPTIONS (opt[2] holds columns, opt[3] holds rows). The same bounds are used by
     * testEditorLevel, saveEditorLevel and deepCopy when they read the editor grid, so they must
     * match the canvas loaded into editorView.
     */
    private int editorRows = 13;
    private int editorCols = 11;
    /**
     * Index into both EDITOR_TOOLS and EDITOR_TOOL_TYPES; the two arrays are parallel, so entry i
     * of one describes entry i of the other.
     */
    private int editorToolIdx = 0;
    /**
     * Label views of the tool chips, added in the same order as EDITOR_TOOLS.
     */
    private final List<TextView> editorToolBtns = new ArrayList<>();

    // 布局引用
    private View layoutSelect, layoutGame, layoutEditor;

    // 数据
    private SharedPreferences prefs;
    /**
     * Built once in onCreate. List order defines the displayed level numbers and the "level_<i>"
     * preference keys, so reordering the list moves saved stars and best times to other levels.
     */
    private List<MazeLevel> builtInLevels;
    /**
     * The list index feeds the "custom_<i>" preference keys and the "C<i+1>" card labels. The
     * whole list is persisted as one JSON array under "custom_levels".
     */
    private List<MazeLevel> customLevels = new ArrayList<>();

    // 游戏状态
    private int currentLevelIdx = -1;
    /**
     * currentLevelIdx together with currentIsCustom selects the level being played. An index of -1
     * means an editor trial, which has no saved slot and no next level.
     */
    private boolean currentIsCustom = false;
    /**
     * Reset on every start and restart and incremented in onFell; the completion dialog shows this
     * value.
     */
    private int fallCount = 0;
    /**
     * Bound to the main looper, so work posted from the game view callbacks and the timer always
     * runs on the UI thread, in the order it was posted.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    // 临时解锁标志（广告解锁，Activity 内有效）
    private boolean adUnlocked = false;

    /**
     * Refreshes the timer text every 100 ms from gameView.getElapsedMs, e.g. 12340 ms shows as "⏱
     * 12.3s". It stops rescheduling itself as soon as currentMode leaves MODE_PLAY, and
     * onLevelComplete and onDestroy also remove it explicitly.
     */
    private final Runnable timerUpdater = new Runnable() {
        @Override
        public void run() {
            if (currentMode != MODE_PLAY) return;
            tvTimer.setText(String.format("⏱ %.1fs", gameView.getElapsedMs() / 1000f));
            handler.postDelayed(this, 100);
        }
    };

    /**
     * Setup order matters: prefs and the view references must exist before loadCustomLevels and
     * the setup methods run, and showMode(MODE_SELECT) comes last because it builds the level grid
     * from prefs, both level lists and levelContainer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gravity_maze);

        // 传感器
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // getDefaultSensor returns null when the device has no such sensor; onResume checks for
        // this.
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // 震动
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // Every progress key and the custom level JSON share this one private preferences file.
        prefs = getSharedPreferences("gravity_maze", MODE_PRIVATE);

        // 初始化 UI 引用
        layoutSelect = findViewById(R.id.layout_select);
        layoutGame = findViewById(R.id.layout_game);
        layoutEditor = findViewById(R.id.layout_editor);

        gameView = findViewById(R.id.maze_game_view);
        editorView = findViewById(R.id.maze_editor_view);

        tvTimer = findViewById(R.id.tv_timer);
        tvCoins = findViewById(R.id.tv_coins);
        tvFalls = findViewById(R.id.tv_falls);
        tvGameTitle = findViewById(R.id.tv_game_title);
        btnNext = findViewById(R.id.btn_next_level);
        levelContainer = findViewById(R.id.layout_levels);

        // 初始化数据
        builtInLevels = createBuiltInLevels();
        // Appends to customLevels, so it must run only once per Activity instance.
        loadCustomLevels();

        // 初始化界面
        setupSelectUI();
        setupGameUI();
        setupEditorUI();

        showMode(MODE_SELECT);
    }

    /**
     * Sets the mode and toggles the three layouts. Entering the picker always rebuilds the level
     * grid, so new stars, unlocks, deletions and saved levels appear as soon as the user returns.
     * Leaving play mode ends timerUpdater at its next tick because it checks currentMode.
     */
    private void showMode(int mode) {
        currentMode = mode;
        layoutSelect.setVisibility(mode == MODE_SELECT ? View.VISIBLE : View.GONE);
        layoutGame.setVisibility(mode == MODE_PLAY ? View.VISIBLE : View.GONE);
        layoutEditor.setVisibility(mode == MODE_EDITOR ? View.VISIBLE : View.GONE);

        if (mode == MODE_SELECT) buildLevelGrid();
    }

    // ==================== 选关界面 ====================

    private void setupSelectUI() {
        // Wires the picker toolbar: back closes the Activity, help opens the help dialog, and the
        // editor icon opens a fresh canvas.
        findViewById(R.id.iv_select_back).setOnClickListener(v -> finish());
        findViewById(R.id.iv_select_help).setOnClickListener(v -> showHelpDialog());
        findViewById(R.id.iv_editor).setOnClickListener(v -> openEditor());
    }

    /**
     * Clears levelContainer and redraws both sections from scratch; the custom section is added
     * only when there is at least one saved level.
     */
    private void buildLevelGrid() {
        levelContainer.removeAllViews();

        float density = getResources().getDisplayMetrics().density;

        // 内置关卡
        addHeader("🏆 内置关卡 (" + builtInLevels.size() + ")", density);
        // "unlocked" counts the playable built-in levels and defaults to 1, so on first run only
        // index 0 is open; onLevelComplete raises it.
        int unlocked = prefs.getInt("unlocked", 1);
        addLevelCards(builtInLevels, unlocked, false, density);

        // 自定义关卡
        if (!customLevels.isEmpty()) {
            addHeader("✏️ 自定义关卡 (" + customLevels.size() + ")", density);
            // Passing the list size as unlockedCount leaves no custom card sequence-locked;
            // addLevelCards also skips both locks when isCustom is true.
            addLevelCards(customLevels, customLevels.size(), true, density);
        }
    }

    /**
     * Section title above each card grid. Padding is given in dp and scaled by density.
     */
    private void addHeader(String title, float density) {
        TextView header = new TextView(this);
        header.setText(title);
        header.setTextColor(0xFFE0E0E0);
        header.setTextSize(16);
        header.setTypeface(null, Typeface.BOLD);
        header.setPadding(0, (int)(12 * density), 0, (int)(6 * density));
        levelContainer.addView(header);
    }

    /**
     * Builds one two-column GridLayout of cards. Two locks decide a card's look and click action:
     * a sequence lock (built-in index at or above unlockedCount) and a VIP lock (built-in index at
     * or above VIP_LEVEL_START while isUnlocked is false). When both apply, the VIP lock decides
     * the text, badge and click action. Stars and best time come from the same preference keys
     * that onLevelComplete writes.
     */
    private void addLevelCards(List<MazeLevel> levels, int unlockedCount, boolean isCustom, float density) {
        GridLayout grid = new GridLayout(this);
        grid.setColumnCount(2);

        for (int i = 0; i < levels.size(); i++) {
            MazeLevel level = levels.get(i);
            // With unlocked = 3, indexes 0 to 2 are playable and index 3 and above are
            // sequence-locked.
            boolean sequenceLocked = !isCustom && i >= unlockedCount;
            // VIP锁：仅内置关卡，且在前几关免费范围之外
            boolean isVipLocked = !isCustom && i >= VIP_LEVEL_START && !isUnlocked();
            // Must match the key built in onLevelComplete. A missing "_best" value reads as 0
            // here, and 0 hides the time.
            String key = (isCustom ? "custom_" : "level_") + i;
            int stars = prefs.getInt(key + "_stars", 0);
            long best = prefs.getLong(key + "_best", 0);

            LinearLayout card = new LinearLayout(this);
            card.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable cardBg = new GradientDrawable();
            cardBg.setCornerRadius(14 * density);
            // 颜色：仅序列锁=暗色，其余=深紫色
            cardBg.setColor(sequenceLocked && !isVipLocked ? 0xFF1A1A2E : 0xFF252550);
            // 边框：VIP锁=橙色，序列锁=灰，已通关=紫色，未通关=默认
            int borderColor = isVipLocked ? 0xFFFFB74D
                            : sequenceLocked ? 0xFF2A2A4E
                            : stars > 0 ? 0xFF7C4DFF
                            : 0xFF4040A0;
            // Stroke width of 1 dp, with the border colour chosen above.
            cardBg.setStroke((int)(1 * density), borderColor);
            card.setBackground(cardBg);
            card.setPadding((int)(14 * density), (int)(12 * density), (int)(14 * density), (int)(12 * density));

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            // A width of 0 combined with column weight 1f splits each row into two equal columns.
            // i % 2 picks the column and i / 2 the row, e.g. i = 5 lands in column 1, row 2.
            params.width = 0;
            params.height = GridLayout.LayoutParams.WRAP_CONTENT;
            params.columnSpec = GridLayout.spec(i % 2, 1f);
            params.rowSpec = GridLayout.spec(i / 2);
            params.setMargins((int)(4 * density), (int)(4 * density), (int)(4 * density), (int)(4 * density));
            card.setLayoutParams(params);

            // 标题行 + VIP标记
            LinearLayout titleRow = new LinearLayout(this);
            titleRow.setOrientation(LinearLayout.HORIZONTAL);
            titleRow.setGravity(Gravity.CENTER_VERTICAL);

            TextView tvName = new TextView(this);
            // Label numbers are 1-based, e.g. index 0 shows "1." for a built-in level and "C1."
            // for a custom one.
            String prefix = isCustom ? "C" + (i + 1) : String.valueOf(i + 1);
            // VIP-locked cards still show the level name to tempt an unlock; purely
            // sequence-locked cards show only the number.
            if (isVipLocked) {
                tvName.setText("🔒 " + prefix + ". " + level.name);
                tvName.setTextColor(0xFFE0E0E0);
            } else if (sequenceLocked) {
                tvName.setText("🔒 " + prefix);
                tvName.setTextColor(0xFF606080);
            } else {
                tvName.setText(prefix + ". " + level.name);
                tvName.setTextColor(0xFFE0E0E0);
            }
            tvName.setTextSize(14);
            tvName.setTypeface(null, Typeface.BOLD);
            titleRow.addView(tvName);

            // VIP标记
            if (i >= VIP_LEVEL_START && isVipLocked) {
                TextView vipBadge = new TextView(this);
                vipBadge.setText(" VIP");
                vipBadge.setTextColor(0xFFFFD54F);
                vipBadge.setTextSize(11);
                vipBadge.setTypeface(null, Typeface.BOLD);
                titleRow.addView(vipBadge);
            }
            // 已解锁的 VIP 关卡
            if (!isCustom && i >= VIP_LEVEL_START && !isVipLocked && !sequenceLocked) {
                TextView vipBadge = new TextView(this);
                vipBadge.setText(" VIP");
                vipBadge.setTextColor(0xFFFFD54F);
                vipBadge.setTextSize(11);
                vipBadge.setTypeface(null, Typeface.BOLD);
                titleRow.addView(vipBadge);
            }
            card.addView(titleRow);

            // The VIP branch shows the difficulty on a five-slot scale and opens the unlock dialog
            // instead of starting the level.
            if (isVipLocked) {
                TextView vipInfo = new TextView(this);
                StringBuilder vipDesc = new StringBuilder();
                // Difficulty 3, for example, renders as "⭐⭐⭐☆☆".
                for (int s = 0; s < 5; s++) vipDesc.append(s < level.difficulty ? "⭐" : "☆");
                vipDesc.append("  🔒 会员专属");
                vipInfo.setText(vipDesc.toString());
                vipInfo.setTextColor(0xFFFFB74D);
                vipInfo.setTextSize(11);
                vipInfo.setPadding(0, (int)(3 * density), 0, 0);
                card.addView(vipInfo);

                card.setOnClickListener(v -> showVipDialog("高级关卡"));
                card.setClickable(true);
            } else if (sequenceLocked) {
                TextView info = new TextView(this);
                info.setText("🔒 通过前一关解锁");
                info.setTextColor(0xFF606080);
                info.setTextSize(11);
                info.setPadding(0, (int)(3 * density), 0, 0);
                card.addView(info);

                // unlockedCount is also the 1-based number of the last playable level, e.g.
                // unlocked = 3 asks the player to clear level 3 (index 2), whose completion opens
                // index 3.
                card.setOnClickListener(v -> Toasty.info(this, "请先通过第 " + unlockedCount + " 关").show());
                card.setClickable(true);
            } else {
                TextView diff = new TextView(this);
                StringBuilder diffText = new StringBuilder();
                for (int s = 0; s < 5; s++) diffText.append(s < level.difficulty ? "⭐" : "☆");
                // The coin count is appended only for levels that contain coins.
                if (level.totalCoins > 0) diffText.append("  🪙").append(level.totalCoins);
                diff.setText(diffText);
                diff.setTextColor(0xFF90A4AE);
                diff.setTextSize(11);
                diff.setPadding(0, (int)(3 * density), 0, 0);
                card.addView(diff);

                // The stars row appears only after at least one clear and uses a three-slot scale.
                // A best of 23400 ms is shown as "23.4s".
                if (stars > 0) {
                    TextView starsView = new TextView(this);
                    StringBuilder sb = new StringBuilder();
                    for (int s = 0; s < 3; s++) sb.append(s < stars ? "⭐" : "☆");
                    if (best > 0) sb.append("  ").append(String.format("%.1fs", best / 1000f));
                    starsView.setText(sb);
                    starsView.setTextColor(0xFFFFD54F);
                    starsView.setTextSize(11);
                    starsView.setPadding(0, (int)(2 * density), 0, 0);
                    card.addView(starsView);
                }

                // Copied into an effectively final local so the lambda can capture it.
                int levelIdx = i;
                card.setOnClickListener(v -> startLevel(levelIdx, isCustom));

                // Only custom cards can be deleted, and only after confirmation. Deleting removes
                // the level from customLevels, rewrites the stored JSON and rebuilds the grid, so
                // the remaining cards are renumbered.
                if (isCustom) {
                    int customIdx = i;
                    card.setOnLongClickListener(v -> {
                        new AlertDialog.Builder(this)
                            .setTitle("删除关卡")
                            .setMessage("确定删除 \"" + level.name + "\" ？")
                            .setPositiveButton("删除", (d, w) -> {
                                customLevels.remove(customIdx);
                                saveCustomLevels();
                                buildLevelGrid();
                            })
                            .setNegativeButton("取消", null)
                            .show();
                        return true;
                    });
                }

                card.setClickable(true);
            }

            grid.addView(card);
        }

        // Each section gets its own grid, placed under that section's header.
        levelContainer.addView(grid);
    }

    // ==================== 游戏界面 ====================

    private void setupGameUI() {
        // Styles the restart and next buttons with rounded backgrounds and wires all play-screen
        // controls and the game view callbacks.
        float density = getResources().getDisplayMetrics().density;

        // 重开按钮
        GradientDrawable restartBg = new GradientDrawable();
        restartBg.setCornerRadius(22 * density);
        restartBg.setColor(0x44FFFFFF);
        findViewById(R.id.btn_restart).setBackground(restartBg);
        findViewById(R.id.btn_restart).setOnClickListener(v -> restartCurrent());

        // 下一关按钮
        GradientDrawable nextBg = new GradientDrawable();
        nextBg.setCornerRadius(22 * density);
        nextBg.setColors(new int[]{0xFF7C4DFF, 0xFF5E35B1});
        nextBg.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        btnNext.setBackground(nextBg);
        // Advances only for built-in levels that have a successor; onLevelComplete shows this
        // button only in the same case.
        btnNext.setOnClickListener(v -> {
            if (!currentIsCustom && currentLevelIdx + 1 < builtInLevels.size()) {
                startLevel(currentLevelIdx + 1, false);
            }
        });

        // 返回按钮
        findViewById(R.id.iv_game_back).setOnClickListener(v -> showMode(MODE_SELECT));

        // 游戏回调
        gameView.setCallback(new MazeGameView.Callback() {
            @Override
            public void onComplete(long timeMs, int coins, int totalCoins, int falls) {
                // The arguments are forwarded unchanged to onLevelComplete for grading and
                // display.
                handler.post(() -> onLevelComplete(timeMs, coins, totalCoins, falls));
            }

            @Override
            public void onFell() {
                handler.post(() -> {
                    // This counter is what the HUD and the completion dialog show.
                    fallCount++;
                    tvFalls.setText("🕳 " + fallCount);
                    vibrateShort();
                    Toasty.warning(GravityMazeActivity.this, "掉入陷阱！回到起点").show();
                });
            }

            @Override
            public void onCoinGet(int collected) {
                handler.post(() -> {
                    // getLevelPlaying returns null when there is no valid index, and the total
                    // then falls back to 0.
                    MazeLevel level = getLevelPlaying();
                    int total = level != null ? level.totalCoins : 0;
                    tvCoins.setText("🪙 " + collected + "/" + total);
                    vibrateTick();
                });
            }

            @Override
            public void onWallHit() {
                // Wall hits produce only a short tick and no text change.
                handler.post(() -> vibrateTick());
            }
        });
    }

    /**
     * Resolves currentLevelIdx against the list chosen by currentIsCustom, with a bounds check.
     * Returns null for -1 or for an index beyond the list's end.
     */
    private MazeLevel getLevelPlaying() {
        if (currentLevelIdx < 0) return null;
        return currentIsCustom
            ? (currentLevelIdx < customLevels.size() ? customLevels.get(currentLevelIdx) : null)
            : (currentLevelIdx < builtInLevels.size() ? builtInLevels.get(currentLevelIdx) : null);
    }

    /**
     * Resets the counters and HUD, loads the level into the game view and switches to play mode.
     * startGame and the first timer tick are deferred through gameView.post, so they run on a
     * later main-thread pass after the layout switch and start together.
     */
    private void startLevel(int index, boolean isCustom) {
        currentLevelIdx = index;
        currentIsCustom = isCustom;
        fallCount = 0;

        List<MazeLevel> levels = isCustom ? customLevels : builtInLevels;
        // There is no bounds check here. Callers pass either an index taken from a grid card or
        // currentLevelIdx + 1 after checking it against the list size.
        MazeLevel level = levels.get(index);

        tvGameTitle.setText(level.name);
        tvCoins.setText("🪙 0/" + level.totalCoins);
        tvFalls.setText("🕳 0");
        tvTimer.setText("⏱ 0.0s");
        // Stays hidden until onLevelComplete decides that a next level exists.
        btnNext.setVisibility(View.GONE);

        gameView.loadLevel(level);
        showMode(MODE_PLAY);

        gameView.post(() -> {
            gameView.startGame();
            handler.post(timerUpdater);
        });
    }

    /**
     * Resets the fall count, hides the next button and restarts the level in the view. The timer
     * is posted again because onLevelComplete removed it.
     */
    private void restartCurrent() {
        fallCount = 0;
        tvFalls.setText("🕳 0");
        btnNext.setVisibility(View.GONE);
        gameView.restartGame();
        handler.post(timerUpdater);
    }

    /**
     * Stops the timer and shows the exact final time. It then grades stars, stores any
     * improvement, unlocks the following built-in level, vibrates and opens the result dialog.
     */
    private void onLevelComplete(long timeMs, int coins, int totalCoins, int falls) {
        handler.removeCallbacks(timerUpdater);
        tvTimer.setText(String.format("⏱ %.1fs", timeMs / 1000f));

        // False for custom levels and for editor trials (index -1); only built-in levels are
        // graded and advance the unlock count.
        boolean isBuiltin = !currentIsCustom && currentLevelIdx >= 0 && currentLevelIdx < builtInLevels.size();
        MazeLevel level = isBuiltin ? builtInLevels.get(currentLevelIdx) : null;

        // 非内置关卡直接记 3 星
        int stars = 3;
        if (level != null) {
            // For example, with parTimeSec = 30: clearing in 25 s with all coins gives 3 stars,
            // clearing in 25 s with a coin missing or in 50 s gives 2, and clearing in 70 s gives
            // 1.
            if (timeMs <= level.parTimeSec * 1000L && coins >= totalCoins) {
                stars = 3;
            } else if (timeMs <= level.parTimeSec * 2000L) {
                stars = 2;
            } else {
                stars = 1;
            }
        }

        // Mirrors the key used by addLevelCards, so the cards can read these results back.
        String key = (isBuiltin ? "level_" : "custom_") + currentLevelIdx;
        int oldStars = prefs.getInt(key + "_stars", 0);
        // The Long.MAX_VALUE default makes the first clear of any slot count as a best time.
        long oldBest = prefs.getLong(key + "_best", Long.MAX_VALUE);
        boolean isBest = timeMs < oldBest;

        SharedPreferences.Editor editor = prefs.edit();
        // Only improvements are written, so stored stars never go down and the best time never
        // gets worse.
        if (stars > oldStars) editor.putInt(key + "_stars", stars);
        if (isBest) editor.putLong(key + "_best", timeMs);
        if (isBuiltin) {
            int unlocked = prefs.getInt("unlocked", 1);
            // Clearing index i makes index i + 1 playable by storing i + 2, but only if that
            // raises the value. With unlocked = 3, clearing index 2 stores 4, while replaying
            // index 0 leaves 3.
            if (currentLevelIdx + 1 >= unlocked) editor.putInt("unlocked", currentLevelIdx + 2);
        }
        // apply updates the in-memory preferences at once, so the next buildLevelGrid already
        // reads the new values.
        editor.apply();

        // Matches the guard in the next button's listener.
        if (isBuiltin && currentLevelIdx + 1 < builtInLevels.size()) {
            btnNext.setVisibility(View.VISIBLE);
        }

        vibrateShort();
        showCompleteDialog(timeMs, coins, totalCoins, stars, isBest);
    }

    /**
     * Non-cancellable result dialog, so the player must choose retry, next/done or back. The
     * window is given a transparent background so the layout's own shape shows, and it is sized to
     * 85% of the screen width.
     */
    private void showCompleteDialog(long timeMs, int coins, int totalCoins, int stars, boolean isBest) {
        View dView = getLayoutInflater().inflate(R.layout.dialog_maze_complete, null);
        AlertDialog dialog = new AlertDialog.Builder(this)
            .setView(dView)
            .setCancelable(false)
            .create();

        StringBuilder sb = new StringBuilder();
        // Three-slot star display, e.g. 2 stars shows "⭐⭐☆".
        for (int i = 0; i < 3; i++) sb.append(i < stars ? "⭐" : "☆");
        ((TextView) dView.findViewById(R.id.tv_complete_stars)).setText(sb);
        ((TextView) dView.findViewById(R.id.tv_complete_time)).setText(String.format("%.1fs", timeMs / 1000f));
        ((TextView) dView.findViewById(R.id.tv_complete_coins)).setText(coins + "/" + totalCoins);
        ((TextView) dView.findViewById(R.id.tv_complete_falls)).setText(String.valueOf(fallCount));
        // The "best" label appears only when this run beat the stored time.
        if (isBest) dView.findViewById(R.id.tv_complete_best).setVisibility(View.VISIBLE);

        float d = getResources().getDisplayMetrics().density;
        GradientDrawable retryBg = new GradientDrawable();
        retryBg.setCornerRadius(22 * d);
        retryBg.setColor(0xFFF5F5F5);
        retryBg.setStroke((int)(1 * d), 0xFFE0E0E0);
        dView.findViewById(R.id.btn_complete_retry).setBackground(retryBg);

        GradientDrawable nextDBg = new GradientDrawable();
        nextDBg.setCornerRadius(22 * d);
        nextDBg.setColors(new int[]{0xFF7C4DFF, 0xFF5E35B1});
        nextDBg.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);

        // 编辑器试玩（索引 -1）没有下一关
        boolean hasNext = !currentIsCustom && currentLevelIdx >= 0 && currentLevelIdx + 1 < builtInLevels.size();
        TextView nextBtn = dView.findViewById(R.id.btn_complete_next);
        // Without a next level, the same button reads "done", turns green and returns to the
        // picker.
        if (hasNext) {
            nextBtn.setBackground(nextDBg);
        } else {
            nextBtn.setText("✅ 完成");
            GradientDrawable doneBg = new GradientDrawable();
            doneBg.setCornerRadius(22 * d);
            doneBg.setColor(0xFF4CAF50);
            nextBtn.setBackground(doneBg);
        }

        dView.findViewById(R.id.btn_complete_retry).setOnClickListener(v -> {
            dialog.dismiss();
            // Restarts the same level; the dialog is dismissed first.
            restartCurrent();
        });
        nextBtn.setOnClickListener(v -> {
            dialog.dismiss();
            // currentLevelIdx still holds the finished level, so + 1 is its successor.
            if (hasNext) startLevel(currentLevelIdx + 1, false);
            else showMode(MODE_SELECT);
        });
        dView.findViewById(R.id.btn_complete_back).setOnClickListener(v -> {
            dialog.dismiss();
            showMode(MODE_SELECT);
        });

        dialog.show();

        // Window attributes are changed after show(), once the dialog has its window.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = (int)(getResources().getDisplayMetrics().widthPixels * 0.85);
            window.setAttributes(lp);
        }
    }

    // ==================== 编辑器界面 ====================

    private void setupEditorUI() {
        // Builds one selectable chip per editor tool into the flex panel and wires the clear,
        // test, save and size buttons.
        findViewById(R.id.iv_editor_back).setOnClickListener(v -> showMode(MODE_SELECT));

        float density = getResources().getDisplayMetrics().density;

        // 工具面板
        FlexboxLayout toolsLayout = findViewById(R.id.layout_editor_tools);
        // Child i of toolsLayout is tool i, and selectEditorTool relies on this when it highlights
        // a chip; editorToolBtns is filled in the same order.
        for (int i = 0; i < EDITOR_TOOLS.length; i++) {
            // 高级工具（VIP_TOOL_START 之后）带 VIP 标记
            boolean isVipTool = i >= VIP_TOOL_START;

            LinearLayout tool = new LinearLayout(this);
            tool.setOrientation(LinearLayout.HORIZONTAL);
            tool.setGravity(Gravity.CENTER_VERTICAL);
            tool.setPadding((int)(10 * density), (int)(6 * density),
                           (int)(10 * density), (int)(6 * density));

            FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(
                    FlexboxLayout.LayoutParams.WRAP_CONTENT,
                    FlexboxLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, (int)(6 * density), (int)(6 * density));
            tool.setLayoutParams(lp);

            TextView tvEmoji = new TextView(this);
            tvEmoji.setText(EDITOR_TOOLS[i][0]);
            tvEmoji.setTextSize(15);
            tool.addView(tvEmoji);

            TextView tvLabel = new TextView(this);
            tvLabel.setText(EDITOR_TOOLS[i][1]);
            tvLabel.setTextSize(12);
            tvLabel.setPadding((int)(2 * density), 0, 0, 0);
            tool.addView(tvLabel);

            // VIP 标记
            if (isVipTool) {
                TextView vipBadge = new TextView(this);
                vipBadge.setText(" VIP");
                vipBadge.setTextColor(0xFFFFD54F);
                vipBadge.setTextSize(9);
                vipBadge.setTypeface(null, Typeface.BOLD);
                tool.addView(vipBadge);
            }

            final int idx = i;
            tool.setOnClickListener(v -> {
                // The check runs on every click, so an ad unlock takes effect without rebuilding
                // the chips.
                if (idx >= VIP_TOOL_START && !isUnlocked()) {
                    showVipDialog("高级编辑工具");
                    return;
                }
                selectEditorTool(idx);
            });
            toolsLayout.addView(tool);
            editorToolBtns.add(tvLabel);
        }

        // 操作按钮
        findViewById(R.id.btn_editor_clear).setOnClickListener(v -> {
            // Clears the current canvas and keeps its size.
            editorView.clearEditor();
            Toasty.info(this, "已清空画布").show();
        });
        findViewById(R.id.btn_editor_test).setOnClickListener(v -> testEditorLevel());
        findViewById(R.id.btn_editor_save).setOnClickListener(v -> saveEditorLevel());
        findViewById(R.id.btn_editor_size).setOnClickListener(v -> showSizeDialog());
    }

    /**
     * Always loads an empty canvas at the current editorRows × editorCols, so reopening the editor
     * discards earlier unsaved drawing. The tool resets to the first entry and the size button
     * shows columns × rows.
     */
    private void openEditor() {
        // 始终创建新画布
        MazeLevel level = MazeLevel.createEmpty(editorRows, editorCols);
        editorView.loadLevel(level);
        editorView.setEditorMode(true);
        selectEditorTool(0);
        ((TextView) findViewById(R.id.btn_editor_size)).setText(editorCols + "×" + editorRows);
        showMode(MODE_EDITOR);
    }

    /**
     * Passes the cell type from the parallel EDITOR_TOOL_TYPES array to the editor view, e.g. tool
     * index 3 sends type 5. It then restyles every chip: the selected one gets a purple background
     * and white label (child 1), the others a translucent background and dimmed label.
     */
    private void selectEditorTool(int index) {
        editorToolIdx = index;
        editorView.setEditorTool(EDITOR_TOOL_TYPES[index]);

        float density = getResources().getDisplayMetrics().density;
        FlexboxLayout toolsLayout = findViewById(R.id.layout_editor_tools);
        for (int i = 0; i < toolsLayout.getChildCount(); i++) {
            View child = toolsLayout.getChildAt(i);
            if (child instanceof LinearLayout) {
                LinearLayout tool = (LinearLayout) child;
                GradientDrawable bg = new GradientDrawable();
                bg.setCornerRadius(18 * density);
                bg.setColor(i == index ? 0xFF7C4DFF : 0x33FFFFFF);
                tool.setBackground(bg);
                for (int j = 0; j < tool.getChildCount(); j++) {
                    View c = tool.getChildAt(j);
                    if (c instanceof TextView && j == 1) {
                        ((TextView) c).setTextColor(i == index ? 0xFFFFFFFF : 0x99FFFFFF);
                    }
                }
            }
        }
    }

    /**
     * Builds a temporary level from the current editor grid and plays it without saving.
     * currentLevelIdx = -1 keeps it out of grading, unlocking and the next-level button.
     */
    private void testEditorLevel() {
        int[][] grid = editorView.getGrid();
        MazeLevel level = new MazeLevel();
        level.name = "编辑器试玩";
        level.grid = grid;
        level.rows = editorRows;
        level.cols = editorCols;
        level.parTimeSec = 60;
        level.totalCoins = 0;

        // 3=起点, 4=终点, 5=金币
        for (int r = 0; r < level.rows; r++) {
            for (int c = 0; c < level.cols; c++) {
                if (grid[r][c] == 3) {
                    level.startRow = r; level.startCol = c;
                }
                if (grid[r][c] == 4) {
                    level.endRow = r; level.endCol = c;
                }
                if (grid[r][c] == 5) level.totalCoins++;
            }
        }

        // -1 marks an editor trial for getLevelPlaying, onLevelComplete and showCompleteDialog.
        currentLevelIdx = -1;
        currentIsCustom = false;
        fallCount = 0;

        tvGameTitle.setText("编辑器试玩");
        tvCoins.setText("🪙 0/" + level.totalCoins);
        tvFalls.setText("🕳 0");
        tvTimer.setText("⏱ 0.0s");
        btnNext.setVisibility(View.GONE);

        gameView.loadLevel(level);
        showMode(MODE_PLAY);

        gameView.post(() -> {
            gameView.startGame();
            handler.post(timerUpdater);
        });
    }

    /**
     * Saves the canvas as a new custom level with a fixed difficulty of 3 and a par of 60 s. The
     * name is numbered from the list size, e.g. two saved levels give "自定义 3".
     */
    private void saveEditorLevel() {
        int[][] grid = editorView.getGrid();
        MazeLevel level = new MazeLevel();
        level.name = "自定义 " + (customLevels.size() + 1);
        // Stored as its own copy, separate from the array that getGrid returned.
        level.grid = deepCopy(grid, editorRows, editorCols);
        level.rows = editorRows;
        level.cols = editorCols;
        level.difficulty = 3;
        level.parTimeSec = 60;
        level.isCustom = true;
        level.totalCoins = 0;

        // 3=起点, 4=终点, 5=金币
        for (int r = 0; r < level.rows; r++) {
            for (int c = 0; c < level.cols; c++) {
                if (level.grid[r][c] == 3) {
                    level.startRow = r; level.startCol = c;
                }
                if (level.grid[r][c] == 4) {
                    level.endRow = r; level.endCol = c;
                }
                if (level.grid[r][c] == 5) level.totalCoins++;
            }
        }

        // Appended at the end, so it becomes card C<size> and gets the next "custom_<i>" key.
        customLevels.add(level);
        saveCustomLevels();
        Toasty.success(this, "关卡已保存!").show();
    }

    /**
     * Copies only the first rows × cols cells of src. Each source row must hold at least cols
     * values and src at least rows rows, or arraycopy throws.
     */
    private int[][] deepCopy(int[][] src, int rows, int cols) {
        int[][] dst = new int[rows][cols];
        for (int r = 0; r < rows; r++) {
            System.arraycopy(src[r], 0, dst[r], 0, cols);
        }
        return dst;
    }

    // ==================== 尺寸选择对话框 ====================

    private void showSizeDialog() {
        // Lists every SIZE_OPTIONS entry as a tappable row. Each entry holds {label, name,
        // columns, rows, icon}. The dialog is sized to 88% of the screen width after show().
        View dView = getLayoutInflater().inflate(R.layout.dialog_maze_size, null);
        AlertDialog dialog = new AlertDialog.Builder(this)
            .setView(dView)
            .create();

        LinearLayout container = dView.findViewById(R.id.layout_size_options);
        float density = getResources().getDisplayMetrics().density;

        for (int i = 0; i < SIZE_OPTIONS.length; i++) {
            String[] opt = SIZE_OPTIONS[i];
            // VIP when there are at least 13 columns or at least 15 rows, so 7×9, 9×11 and 11×13
            // are free and every larger option is gated.
            boolean isVipSize = Integer.parseInt(opt[2]) >= 13 ||
                                Integer.parseInt(opt[3]) >= 15;
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = (int)(12 * density);
            row.setPadding(pad, pad, pad, pad);

            GradientDrawable rowBg = new GradientDrawable();
            rowBg.setCornerRadius(12 * density);
            rowBg.setColor(0xFFF8F9FA);
            row.setBackground(rowBg);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = (int)(6 * density);
            row.setLayoutParams(lp);

            // 图标
            TextView tvIcon = new TextView(this);
            tvIcon.setText(opt[4]);
            tvIcon.setTextSize(22);
            tvIcon.setPadding(0, 0, pad, 0);
            row.addView(tvIcon);

            // 文字
            LinearLayout textCol = new LinearLayout(this);
            textCol.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            textCol.setLayoutParams(tlp);

            TextView tvSize = new TextView(this);
            tvSize.setText(opt[0] + " " + opt[1]);
            tvSize.setTextColor(0xFF37474F);
            tvSize.setTextSize(15);
            tvSize.setTypeface(null, Typeface.BOLD);
            textCol.addView(tvSize);

            // The cell count is columns × rows, e.g. 9×11 gives 99.
            int cells = Integer.parseInt(opt[2]) * Integer.parseInt(opt[3]);
            TextView tvInfo = new TextView(this);
            tvInfo.setText(cells + " 格子");
            tvInfo.setTextColor(0xFF90A4AE);
            tvInfo.setTextSize(11);
            textCol.addView(tvInfo);

            row.addView(textCol);

            // VIP 标记（大尺寸）
            if (isVipSize) {
                TextView vipBadge = new TextView(this);
                vipBadge.setText("VIP");
                vipBadge.setTextColor(0xFFFFD54F);
                vipBadge.setTextSize(11);
                vipBadge.setTypeface(null, Typeface.BOLD);
                vipBadge.setPadding((int)(4 * density), 0, 0, 0);
                row.addView(vipBadge);
            }

            // 当前选中标记
            if (Integer.parseInt(opt[2]) == editorCols &&
                Integer.parseInt(opt[3]) == editorRows) {
                // Marks the option equal to the current canvas size with a check and a 2 dp purple
                // border.
                TextView tvCheck = new TextView(this);
                tvCheck.setText("✔");
                tvCheck.setTextColor(0xFF7C4DFF);
                tvCheck.setTextSize(18);
                row.addView(tvCheck);
                rowBg.setStroke((int)(2 * density), 0xFF7C4DFF);
            }

            final int idx = i;
            row.setOnClickListener(v -> {
                // The columns and rows are read again from SIZE_OPTIONS at click time, and the VIP
                // test below is the same as isVipSize.
                int w = Integer.parseInt(SIZE_OPTIONS[idx][2]);
                int h = Integer.parseInt(SIZE_OPTIONS[idx][3]);
                // VIP尺寸检查（>= 13x15）
                if (w >= 13 || h >= 15) {
                    boolean unlocked = isUnlocked();
                    if (!unlocked) {
                        showVipDialog("大尺寸迷宫");
                        return;
                    }
                }
                // Changing the size discards the current canvas and loads an empty one of the new
                // size.
                editorCols = w;
                editorRows = h;
                ((TextView) findViewById(R.id.btn_editor_size)).setText(editorCols + "×" + editorRows);
                // 尺寸变更后创建新画布
                MazeLevel level = MazeLevel.createEmpty(editorRows, editorCols);
                editorView.loadLevel(level);
                editorView.setEditorMode(true);
                dialog.dismiss();
                // The zoom hint is shown only from 15×19 upward.
                if (editorCols >= 15 || editorRows >= 19) {
                    Toasty.info(this, "双指缩放可放大迷宫").show();
                }
            });

            container.addView(row);
        }

        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = (int)(getResources().getDisplayMetrics().widthPixels * 0.88);
            window.setAttributes(lp);
        }
    }

    // ==================== 数据持久化 ====================

    private void loadCustomLevels() {
        // Parses the stored JSON array. Any exception ends loading, and levels parsed before the
        // failure stay in customLevels.
        try {
            JSONArray arr = new JSONArray(prefs.getString("custom_levels", "[]"));
            for (int i = 0; i < arr.length(); i++) {
                customLevels.add(MazeLevel.fromJson(arr.getJSONObject(i)));
            }
        } catch (Exception e) { /* ignore */ }
    }

    /**
     * Rewrites the whole list on every call, so the stored order always matches customLevels.
     */
    private void saveCustomLevels() {
        JSONArray arr = new JSONArray();
        for (MazeLevel l : customLevels) arr.put(l.toJson());
        prefs.edit().putString("custom_levels", arr.toString()).apply();
    }

    // ==================== 传感器 ====================

    @Override
    protected void onResume() {
        // The listener is registered only while the Activity is resumed, at game rate; onPause
        // removes it.
        super.onResume();
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops sensor updates while the Activity is in the background.
        sensorManager.unregisterListener(this);
    }

    @Override
    protected void onDestroy() {
        // Removes any pending tick so the runnable does not run after the Activity is gone.
        handler.removeCallbacks(timerUpdater);
        super.onDestroy();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only the x and y axes are passed on; z is not used.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            gameView.setAccel(event.values[0], event.values[1]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }

    // ==================== 震动 ====================

    private void vibrateShort() {
        // A 50 ms pulse for falls and completions. Any exception from the vibrator is caught so
        // haptics cannot interrupt play.
        try {
            vibrator.vibrate(50);
        } catch (Exception e) { /* ignore */ }
    }

    /**
     * A 15 ms tick for coins and wall hits, shorter than vibrateShort.
     */
    private void vibrateTick() {
        try {
            vibrator.vibrate(15);
        } catch (Exception e) { /* ignore */ }
    }

    /**
     * Shows the help layout with its close icon, a transparent window background and 90% of the
     * screen width.
     */
    private void showHelpDialog() {
        View dView = getLayoutInflater().inflate(R.layout.dialog_maze_help, null);
        AlertDialog dialog = new AlertDialog.Builder(this)
            .setView(dView)
            .create();
        dialog.show();

        dView.findViewById(R.id.iv_dialog_close).setOnClickListener(v -> dialog.dismiss());

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = (int)(getResources().getDisplayMetrics().widthPixels * 0.9);
            window.setAttributes(lp);
        }
    }

    @Override
    public void onBackPressed() {
        // From play or the editor, back returns to the picker instead of closing the Activity.
        if (currentMode == MODE_PLAY || currentMode == MODE_EDITOR) {
            showMode(MODE_SELECT);
        } else {
            super.onBackPressed();
        }
    }

    // ==================== VIP 解锁 ====================

    /**
     * 是否已解锁（VIP 会员 或 广告临时解锁）
     */
    private boolean isUnlocked() {
        // True for VIP members, or after the reward dialog has set adUnlocked in this Activity
        // instance.
        return UserManager.getInstance().isVip() || adUnlocked;
    }

    /**
     * 显示奖励视频弹窗（选择观看视频 / 开通会员）
     */
    private void showVipDialog(String featureName) {
        // Passes three actions to DialogUtils: open the reward video page, set the temporary
        // unlock, or open the membership page.
        DialogUtils.showRewardVideoDialog(this,
            "解锁「" + featureName + "」",
            "开通会员即可畅玩全部关卡和编辑器大尺寸迷宫",
            v -> {
                // 跳转到激励视频页面
                Intent intent = new Intent(this, MediationRewardActivity.class);
                startActivity(intent);
            },
            () -> {
                // 临时解锁
                adUnlocked = true;
                Toasty.success(this, "已临时解锁全部功能").show();
                // Rebuilds the picker so VIP cards drop their locks at once.
                buildLevelGrid();
            },
            () -> {
                // 开通会员
                startActivity(new Intent(this, MembershipBenefitsActivity.class));
            }
        );
    }

    // ==================== 内置关卡 ====================

    private List<MazeLevel> createBuiltInLevels() {
        // Each level is a name, two numbers and its rows as strings, and every row in a level has
        // the same length, e.g. the first level is 11 wide and 9 tall. List order fixes each
        // level's index.
        List<MazeLevel> list = new ArrayList<>();

        list.add(MazeLevel.create("新手起步", 1, 15,
            "###########", "#S........#", "#.######..#", "#......#..#", "#.####.#..#",
            "#.#....#..#", "#.#.##.#..#", "#...#..E..#", "###########"
        ));

        list.add(MazeLevel.create("拐角练习", 1, 20,
            "###########", "#S..#.....#", "###.#.###.#", "#...#...#.#", "#.###.#.#.#",
            "#.....#.#.#", "#####.#.#.#", "#.....#...#", "#.###.###.#", "#...#....E#", "###########"
        ));

        list.add(MazeLevel.create("金币猪猿", 2, 25,
            "#############", "#S.C........#", "#.##.######.#", "#C...#....C.#", "#.##.#.####.#",
            "#..#.#....#.#", "##.#.####.#.#", "#..#C.....#.#", "#.########..#",
            "#C.........E#", "#############"
        ));

        list.add(MazeLevel.create("危险洞穴", 2, 30,
            "#############", "#S..........#", "#.#########.#", "#.#..O....#.#", "#.#.#####.#.#",
            "#.#.#...#.#.#", "#.#.#.#O#.#.#", "#.#.#.#.#.#.#", "#.#...#...#.#",
            "#.#O#####.#.#", "#.#.......#E#", "#############"
        ));

        list.add(MazeLevel.create("窄路行走", 2, 30,
            "###########", "#S#.......#", "#.#.#####.#", "#.#.#C..#.#", "#.#.#.#.#.#",
            "#.#...#.#.#", "#.#####.#.#", "#.......#.#", "#.#######.#", "#.........#",
            "#.#######.#", "#........E#", "###########"
        ));

        list.add(MazeLevel.create("收集达人", 2, 30,
            "#############", "#S..C..C....#", "#.###.###.#.#", "#C#.....#.#.#", "#.#.###.#.#.#",
            "#.#.#C..#...#", "#.#.#.###.###", "#...#.....C.#", "#.###.###.#.#",
            "#C..........#", "#.#######.#.#", "#.......#.#E#", "#############"
        ));

        list.add(MazeLevel.create("冰火两重天", 3, 35,
            "#############", "#S..........#", "#.#II#####.##", "#.#II#...#..#", "#.####.#.##.#",
            "#C.....#..#.#", "#.####.##.#.#", "#.#XX#....#.#", "#.#XX####.#.#",
            "#.#.......#C#", "#.#########.#", "#..........E#", "#############"
        ));

        list.add(MazeLevel.create("旋涡迷宫", 3, 40,
            "#############", "#S..........#", "#.#########.#", "#.#.......#.#", "#.#.#####.#.#",
            "#.#.#C..#.#.#", "#.#.#.#.#.#.#", "#.#.#.#E#.#.#", "#.#.#.###.#.#",
            "#.#.#.....#.#", "#.#.#######.#", "#.#.........#", "#############"
        ));

        // Index 8, the first level at VIP_LEVEL_START; its card shows number 9.
        list.add(MazeLevel.create("山路十八弯", 3, 40,
            "#############", "#S....#.....#", "#.###.#.###.#", "#...#.#...#C#",
            "###.#.###.#.#", "#...#O..#.#.#", "#.###.#.#.#.#",
            "#.#...#...#.#", "#.#.#####.#.#", "#.#.......#.#", "#.#########.#",
            "#..........E#", "#############"
        ));

        list.add(MazeLevel.create("滑冰场", 3, 35,
            "#############", "#S.II.......#", "#.#II####.#.#", "#.#....II.#.#",
            "#.####.II.#.#", "#......II...#", "#.####.####.#",
            "#.#II......C#", "#.#II####.#.#", "#.#.......#.#",
            "#.#########.#", "#..........E#", "#############"
        ));

        list.add(MazeLevel.create("陷阱重重", 4, 45,
            "###############", "#S....C.......#", "#.###.###.###.#", "#.#O#.#O#.#O#.#",
            "#.#.#.#.#.#.#.#", "#...#...#...#.#", "###.###.###.#.#",
            "#...........#.#", "#.#O###O###.#.#", "#.#.........#.#",
            "#.#.###O###.#.#", "#.#.........#.#", "#C###.###.###C#",
            "#............E#", "###############"
        ));

        list.add(MazeLevel.create("迷宫大师", 4, 55,
            "###############", "#S..#.....#...#", "###.#.###.#.#.#", "#...#C#.#...#.#",
            "#.###.#.###.#.#", "#.#...#O..#.#.#", "#.#.###.#.#.#.#",
            "#.#.....#.#...#", "#.#######.###.#", "#.........#C..#",
            "#.#######.#.###", "#.#.....#.#...#", "#.#.###.#.###.#",
            "#...#.....#..E#", "###############"
        ));

        list.add(MazeLevel.create("沙漠风暴", 4, 50,
            "###############", "#S..XX........#", "#.##XX####.##.#", "#.#..XX..#..#.#",
            "#.#.####.##.#.#", "#C#.#O.#....#.#", "#.#.#..####.#.#",
            "#.#.##XX..#.#.#", "#...#.XX#.#.#.#", "#.###...#.#...#",
            "#.#..O#.#.###.#", "#.#.##..#.....#", "#.#.########.##",
            "#C.........C.E#", "###############"
        ));

        list.add(MazeLevel.create("综合考验", 5, 60,
            "###############", "#S.C#..II.#C..#", "#.#.#.##.##.#.#", "#.#...#...#.#.#",
            "#.###.#.#.#.#.#", "#.#I..#.#O#...#", "#.#I###.#.###.#",
            "#...#...#XX...#", "###.#.#####.###", "#.#.#.#X....#C#",
            "#.#.#.#X###.#.#", "#.#...#X..#.#.#", "#.###.###.#.#.#",
            "#C..O.....#..E#", "###############"
        ));

        // Index 14, the last built-in level, so completing it shows no next button.
        list.add(MazeLevel.create("终极考验", 5, 75,
            "#################", "#S.C#....O#C....#", "#.#.#.##.##.###.#", "#.#...#...#...#.#",
            "#.###.#.#.###.#.#", "#.#I..#.#O#...#.#", "#.#I###.#.###.#.#",
            "#...#...#.....#.#", "###.#.#####.###.#", "#.#.#XX#....#C..#",
            "#.#.#XX#.##.#.###", "#.#...#...#.#...#", "#.###.###.#.###.#",
            "#C........#.....#", "#.#####O###.###.#", "#C..O.......#..E#",
            "#################"
        ));

        // Fifteen levels: indexes 0 to 7 are free and 8 to 14 are VIP-gated.
        return list;
    }
}
