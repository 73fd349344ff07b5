/*
 * Shows a live retirement countdown screen and keeps it current. A 200 ms main-thread timer asks
 * the engine to recalculate, then writes the days, clock, progress bar and life statistics into
 * the views. Birth date and person type come from a setup dialog and are persisted through the
 * data object, which also supplies the policy result used for the retirement date labels. Themes,
 * quote sharing and the dream plan are gated: extra themes and sharing need either real VIP or an
 * in-memory ad unlock, while the dream plan needs real VIP. Poster previews and final posters are
 * rendered on one background thread and handed back to the UI thread.
 */
package com.zenviria.workshop.newui.laboratory.retirement_countdown;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.zenviria.base.BaseDialog;
import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.newui.BaseActivity;
import com.zenviria.workshop.ui.membership.MembershipBenefitsActivity;
import com.zenviria.workshop.utils.DialogUtils;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 退休倒计时主页面（法规引擎 + 自定义日期 + 夸张化统计 + 每日一言）
 * <p>
 * 设计要点：
 * 1. 数据持久化通过 {@link RetirementData}，倒计时由 {@link RetirementEngine} 计算；
 * 2. 退休日由 {@link ChinaRetirementPolicy} 按年龄段法规推算，无需用户手填；
 * 3. 夸张化统计包含：吃饭、周末、发薪日、咖啡、日落、追剧集数等生活指标；
 * 4. 每日一言共 10 条，按小时轮换；
 * 5. VIP 功能复用 {@link MediationRewardActivity} 完成激励视频解锁。
 */
public class RetirementCountdownActivity extends BaseActivity {

    /**
     * Theme indexes select a row of THEME_COLORS and an entry of getThemeNames(), so all three
     * orders must stay aligned.
     */
    private static final int THEME_DEFAULT = 0;
    private static final int THEME_SUNSET = 1;
    private static final int THEME_BEACH = 2;
    private static final int THEME_CYBER = 3;

    /**
     * Each row holds three colors that applyTheme() feeds to a top-to-bottom GradientDrawable; the
     * row count must equal the number of theme names, or cycling and indexing will go out of
     * bounds.
     */
    private static final int[][] THEME_COLORS = {
            {0xFF1A1A3E, 0xFF2D1B69, 0xFFC84B31},
            {0xFF2D112C, 0xFF5B2C56, 0xFFFF6B35},
            {0xFF012E40, 0xFF038C7E, 0xFFF2C94C},
            {0xFF0D0221, 0xFF150734, 0xFF00FFCC}
    };

    /**
     * Persisted settings (birth year/month, person type, theme, dream plan) and the policy result
     * derived from them; created in onCreate() before anything reads it.
     */
    private RetirementData data;
    /**
     * Built on the same data object, so calculate() always works from the latest saved birth date
     * and person type; its public fields are only meaningful after calculate().
     */
    private RetirementEngine engine;

    private ScrollView scrollMain;

    private TextView tvDays, tvTimeLabel, tvRetireDate;
    private TextView tvProgressPercent, tvProgressSub;
    private View progressBarFill;
    private TextView tvMeals, tvWeekends, tvPaychecks, tvCoffees, tvSunsets, tvShows;
    private TextView tvQuote, tvQuoteAuthor, tvVipTip;
    private TextView tvBirthDisplay, tvRetireAgeDisplay;
    private LinearLayout layoutThemes;
    private TextView btnThemePrev, btnThemeNext, tvThemeName, btnShareQuote, btnToggleSettings;
    private TextView tvDreamSummary, tvDreamDeclaration, tvDreamVipBadge, btnEditDreamPlan;

    private LinearLayout layoutSettingsPanel;

    /**
     * Bound to the main looper so timerRunnable can touch views directly.
     */
    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so preview renders and poster exports run one after another in submission
     * order, never in parallel.
     */
    private final ExecutorService shareExecutor = Executors.newSingleThreadExecutor();
    /**
     * The bitmap currently shown in the share preview; this activity owns it and recycles it when
     * a newer preview replaces it or on destroy.
     */
    private Bitmap sharePreviewBitmap;

    /**
     * Ad unlock kept only in this instance's memory; nothing shown here persists it, so a
     * recreated activity starts locked again unless the user is a real VIP.
     */
    private boolean adUnlocked = false;
    /**
     * Mirrors the persisted theme; applyTheme() also writes it, so it always names the theme last
     * painted.
     */
    private int currentTheme = THEME_DEFAULT;

    /** 主题名称（按当前语言动态获取） */
    private String[] getThemeNames() {
        // Built fresh on every call so labels follow the current locale; position i must describe
        // THEME_COLORS row i.
        return new String[]{
                getString(R.string.retirement_theme_dawn),
                getString(R.string.retirement_theme_sunset),
                getString(R.string.retirement_theme_beach),
                getString(R.string.retirement_theme_cyber)
        };
    }

    /** 每日一言（按当前语言动态获取） */
    private String[] getQuotes() {
        // Rebuilt per call for the current locale; the array length (ten) is the modulus for the
        // hourly rotation in applyTheme() and buildSharePayload().
        return new String[]{
                getString(R.string.retirement_quote_1),
                getString(R.string.retirement_quote_2),
                getString(R.string.retirement_quote_3),
                getString(R.string.retirement_quote_4),
                getString(R.string.retirement_quote_5),
                getString(R.string.retirement_quote_6),
                getString(R.string.retirement_quote_7),
                getString(R.string.retirement_quote_8),
                getString(R.string.retirement_quote_9),
                getString(R.string.retirement_quote_10)
        };
    }

    /**
     * Self-rescheduling tick: each run refreshes the display and posts itself again 200 ms later,
     * so it repeats until onDestroy() removes it from timerHandler.
     */
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            updateCountdownDisplay();
            timerHandler.postDelayed(this, 200);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 保持屏幕常亮，系统栏透明
        Window window = getWindow();
        // Keeps the screen awake while the countdown is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Translucent system-bar flags must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set,
        // otherwise the transparent status and navigation bar colors set next are not applied.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        setContentView(R.layout.activity_retirement_countdown);

        // data and engine must exist before bindViews() and loadDataToUI(), because click handlers
        // and the first UI fill read them.
        data = new RetirementData(this);
        engine = new RetirementEngine(data);
        currentTheme = data.getTheme();

        // Views are bound before applyTheme() and the first timer tick, which write to
        // tvThemeName, tvQuote and the countdown views.
        bindViews();
        loadDataToUI();
        applyTheme(currentTheme);
        startTimer();
        refreshVipUI();

        // 首次使用引导
        if (!data.hasSetup()) {
            // Posts the first-run setup dialog 600 ms later on the main thread instead of opening
            // it synchronously inside onCreate().
            new Handler(Looper.getMainLooper()).postDelayed(this::showSetupDialog, 600);
        }
    }

    /* -------------------- 视图绑定与事件 -------------------- */

    private void bindViews() {
        // Looks up every view once; later code assumes these ids exist, except tvRetireDate,
        // tvDreamSummary, tvVipTip and btnShareQuote, which some methods null-check.
        scrollMain = findViewById(R.id.scroll_main);

        tvDays = findViewById(R.id.tv_days);
        tvTimeLabel = findViewById(R.id.tv_time_label);
        tvRetireDate = findViewById(R.id.tv_retire_date);

        tvProgressPercent = findViewById(R.id.tv_progress_percent);
        tvProgressSub = findViewById(R.id.tv_progress_sub);
        progressBarFill = findViewById(R.id.progress_bar_fill);

        tvMeals = findViewById(R.id.tv_meals);
        tvWeekends = findViewById(R.id.tv_weekends);
        tvPaychecks = findViewById(R.id.tv_paychecks);
        tvCoffees = findViewById(R.id.tv_coffees);
        tvSunsets = findViewById(R.id.tv_sunsets);
        tvShows = findViewById(R.id.tv_shows);

        tvQuote = findViewById(R.id.tv_quote);
        tvQuoteAuthor = findViewById(R.id.tv_quote_author);
        tvBirthDisplay = findViewById(R.id.tv_birth_display);
        tvRetireAgeDisplay = findViewById(R.id.tv_retire_age_display);

        layoutThemes = findViewById(R.id.layout_themes);
        layoutSettingsPanel = findViewById(R.id.layout_settings_panel);
        btnToggleSettings = findViewById(R.id.btn_toggle_settings);
        btnThemePrev = findViewById(R.id.btn_theme_prev);
        btnThemeNext = findViewById(R.id.btn_theme_next);
        tvThemeName = findViewById(R.id.tv_theme_name);
        tvVipTip = findViewById(R.id.tv_vip_tip);
        btnShareQuote = findViewById(R.id.btn_share_quote);
        tvDreamSummary = findViewById(R.id.tv_dream_summary);
        tvDreamDeclaration = findViewById(R.id.tv_dream_declaration);
        tvDreamVipBadge = findViewById(R.id.tv_dream_vip_badge);
        btnEditDreamPlan = findViewById(R.id.btn_edit_dream_plan);

        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_share_card).setOnClickListener(v -> showShareStyleDialog());
        findViewById(R.id.btn_edit_settings).setOnClickListener(v -> showSetupDialog());
        // Dream planning is gated on real VIP only; an ad unlock does not open it and instead
        // sends the user to the membership page.
        btnEditDreamPlan.setOnClickListener(v -> {
            if (!isRealVip()) {
                Toasty.info(this, getString(R.string.retirement_vip_only_hint)).show();
                startActivity(new Intent(this, MembershipBenefitsActivity.class));
                return;
            }
            showDreamPlanDialog();
        });
        btnToggleSettings.setOnClickListener(v -> {
            // collapsed is true when the panel is currently visible, so a tap hides it and
            // switches the button to the expand icon, and vice versa.
            boolean collapsed = layoutSettingsPanel.getVisibility() == View.VISIBLE;
            layoutSettingsPanel.setVisibility(collapsed ? View.GONE : View.VISIBLE);
            btnToggleSettings.setText(getString(
                    collapsed ? R.string.retirement_btn_expand_settings_icon
                              : R.string.retirement_btn_collapse_settings_icon));
        });
        btnThemePrev.setOnClickListener(v -> cycleTheme(-1));
        btnThemeNext.setOnClickListener(v -> cycleTheme(+1));
        // Sharing the quote requires the unlocked state; the text is the quote currently on screen
        // plus a prefix and the current theme's name.
        btnShareQuote.setOnClickListener(v -> {
            if (!isUnlocked()) {
                showVipDialog();
                return;
            }
            String[] themeNames = getThemeNames();
            String text = tvQuote.getText() + "\n\n" + getString(R.string.retirement_share_quote_prefix)
                    + themeNames[currentTheme];
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(share, getString(R.string.retirement_share_chooser_title)));
        });
    }

    /**
     * Fills the static profile labels (birth date with person type, retirement age, retirement
     * date) and the dream section from persisted data; called at start and after every settings
     * save.
     */
    private void loadDataToUI() {
        ChinaRetirementPolicy.Result result = data.getPolicyResult();
        // Builds a year-month label such as 1985年7月 directly from the stored integers.
        String birthStr = data.getBirthYear() + "年" + data.getBirthMonth() + "月";
        tvBirthDisplay.setText(birthStr + " · " + ChinaRetirementPolicy.personTypeLabel(data.getPersonType()));
        tvRetireAgeDisplay.setText(result.ageLabel() + "退休");
        if (tvRetireDate != null) {
            tvRetireDate.setText(getString(R.string.retirement_date_fmt, result.retireDateLabel()));
        }
        updateDreamPlanUI();
    }

    /* -------------------- 定时刷新 -------------------- */

    private void startTimer() {
        // Posts the first tick immediately; later ticks are scheduled by the runnable itself.
        timerHandler.post(timerRunnable);
    }

    /**
     * Runs every 200 ms: recalculates the engine, then takes one of two paths. When retired, it
     * shows the retired texts, a full bar and all-zero statistics; otherwise it shows remaining
     * days, the sub-day clock, the percentage and the life statistics.
     */
    private void updateCountdownDisplay() {
        engine.calculate();
        // The retirement date label is rewritten on every tick, so it tracks any settings saved
        // since the last tick.
        ChinaRetirementPolicy.Result result = data.getPolicyResult();
        if (tvRetireDate != null) {
            tvRetireDate.setText(getString(R.string.retirement_date_fmt, result.retireDateLabel()));
        }

        if (engine.isRetired()) {
            tvDays.setText(getString(R.string.retirement_retired_emoji));
            tvTimeLabel.setText(getString(R.string.retirement_retired_time_label));
            tvProgressPercent.setText("100%");
            tvProgressSub.setText(getString(R.string.retirement_retired_progress_sub));
            updateProgressBar(100f);
            updateFunStats(0, 0, 0, 0, 0, 0);
            return;
        }

        tvDays.setText(String.valueOf(engine.totalDays));
        // Only the remainder below the next larger unit is shown. With engine totals of 25 hours,
        // 1501 minutes and 90061 seconds, the label reads 01 小时 01 分 01 秒 beside a day count of 1.
        tvTimeLabel.setText(String.format(Locale.getDefault(), "%02d 小时 %02d 分 %02d 秒",
                engine.totalHours % 24, engine.totalMinutes % 60, engine.totalSeconds % 60));
        tvProgressPercent.setText(String.format(Locale.getDefault(), "%.1f%%", engine.progressPercent));
        tvProgressSub.setText(getString(R.string.retirement_days_left_sub,
                result.retireDateLabel(), engine.totalDays));
        updateProgressBar((float) engine.progressPercent);
        updateFunStats(engine.mealsLeft, engine.weekendsLeft, engine.paychecksLeft,
                engine.coffeesLeft, engine.sunsetsLeft, engine.tvShowsLeft);
    }

    /**
     * Resizes the fill view's width in pixels from the root view's current width; before the first
     * layout that width is 0, so the bar stays empty until a later tick.
     */
    private void updateProgressBar(float percent) {
        ViewGroup.LayoutParams lp = progressBarFill.getLayoutParams();
        // 进度条宽度 = 根视图宽度 × 百分比 × 75%
        lp.width = Math.round(progressBarFill.getRootView().getWidth() * percent / 100f * 0.75f);
        // Changing LayoutParams.width has no visible effect until a new layout pass, which
        // requestLayout() schedules.
        progressBarFill.requestLayout();
    }

    /**
     * The six values are written in a fixed order to meals, weekends, paydays, coffees, sunsets
     * and shows; callers must pass them in that order.
     */
    private void updateFunStats(long meals, long weekends, long paydays, long coffees,
                                long sunsets, long shows) {
        tvMeals.setText(formatBig(meals));
        tvWeekends.setText(formatBig(weekends));
        tvPaychecks.setText(formatBig(paydays));
        tvCoffees.setText(formatBig(coffees));
        tvSunsets.setText(formatBig(sunsets));
        tvShows.setText(formatBig(shows));
    }

    /**
     * Values of 10000 and above are passed as a float count of ten-thousands to a localized format
     * resource, so 25000 becomes 2.5 in that format; smaller values, including zero and negatives,
     * are printed as plain digits.
     */
    private String formatBig(long n) {
        if (n >= 10000) {
            return String.format(Locale.getDefault(),
                    getString(R.string.retirement_wan_format), n / 10000f);
        }
        return String.valueOf(n);
    }

    /* -------------------- 主题切换（VIP 解锁） -------------------- */

    private void cycleTheme(int direction) {
        String[] themeNames = getThemeNames();
        // Adding the length before the modulo keeps the result non-negative: from theme 0 going -1
        // with four themes, (0 - 1 + 4) % 4 = 3.
        int next = (currentTheme + direction + themeNames.length) % themeNames.length;
        if (!isUnlocked() && next != THEME_DEFAULT) {
            showVipDialog();
            return;
        }
        currentTheme = next;
        applyTheme(currentTheme);
        data.setTheme(currentTheme);
    }

    /**
     * Paints the gradient, theme name and hourly quote for the given index without checking the
     * unlock state; callers decide whether the theme is allowed. The index must be 0–3 or
     * THEME_COLORS[theme] throws.
     */
    private void applyTheme(int theme) {
        currentTheme = theme;
        int[] colors = THEME_COLORS[theme];
        GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        View rootBg = findViewById(R.id.layout_root_bg);
        rootBg.setBackground(bg);

        String[] themeNames = getThemeNames();
        // A lock suffix is appended to the name while locked, which is why refreshVipUI() and the
        // unlock callback call this method again.
        tvThemeName.setText(themeNames[theme] + (isUnlocked() ? "" : " 🔒"));

        // 每日一言更新（按小时轮换）
        String[] quotes = getQuotes();
        // Integer hours since the epoch, modulo the quote count, picks the quote, so it changes
        // once per hour. For example, hour 475123 gives index 3. The quote updates only when this
        // method runs, not on every timer tick.
        int index = (int) (System.currentTimeMillis() / (1000L * 60 * 60)) % quotes.length;
        String quote = quotes[index];
        // The corner brackets added here are stripped again in buildSharePayload().
        tvQuote.setText("「" + quote + "」");
        tvQuoteAuthor.setText(getString(R.string.retirement_quote_author_prefix) + themeNames[theme]);
    }

    /* -------------------- 设置对话框 -------------------- */

    private void showSetupDialog() {
        // 使用 BaseDialog，配合 dialog_retirement_setup.xml
        BaseDialog dialog = new BaseDialog(this).setCustomerContent(R.layout.dialog_retirement_setup);
        // The container view is used after show(), and all inner views are looked up from it.
        dialog.getContainerView().setBackgroundResource(R.drawable.bg_retirement_dialog_card);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        View content = dialog.getContainerView();

        NumberPicker npYear = content.findViewById(R.id.np_birth_year);
        NumberPicker npMonth = content.findViewById(R.id.np_birth_month);
        TextView chipMale = content.findViewById(R.id.chip_type_male);
        TextView chipFemale55 = content.findViewById(R.id.chip_type_female_55);
        TextView chipFemale50 = content.findViewById(R.id.chip_type_female_50);
        TextView tvPreview = content.findViewById(R.id.tv_preview_result);

        Calendar cal = Calendar.getInstance();
        npYear.setMinValue(1950);
        // Birth years are limited to 1950 through the earlier of 2010 and the current year.
        npYear.setMaxValue(Math.min(2010, cal.get(Calendar.YEAR)));
        npYear.setValue(data.getBirthYear());
        npYear.setWrapSelectorWheel(false);

        npMonth.setMinValue(1);
        npMonth.setMaxValue(12);
        npMonth.setValue(data.getBirthMonth());
        npMonth.setWrapSelectorWheel(false);

        // A one-element array lets the click lambdas change the selected type; codes 0, 1 and 2
        // match the three chips.
        final int[] selectedType = {data.getPersonType()};

        // Recomputes the policy from the pickers' live values without saving anything, so the
        // preview reflects unsaved choices; it also restyles the chips.
        Runnable refresh = () -> {
            ChinaRetirementPolicy.Result res = ChinaRetirementPolicy.calculate(
                    npYear.getValue(), npMonth.getValue(), selectedType[0]);
            long remainDays = daysUntil(res.retireDate);
            // Zero or negative delay months show the no-delay text; positive months are formatted
            // into the delay string.
            String delay = res.delayMonths <= 0 ? getString(R.string.retirement_no_delay)
                    : getString(R.string.retirement_delay_months_fmt, res.delayMonths);
            tvPreview.setText(getString(R.string.retirement_preview_fmt,
                    res.retireDateLabel(), res.ageLabel(), delay, Math.max(0, remainDays)));
            updateTypeChips(chipMale, chipFemale55, chipFemale50, selectedType[0]);
        };

        NumberPicker.OnValueChangeListener vc = (picker, oldVal, newVal) -> refresh.run();
        npYear.setOnValueChangedListener(vc);
        npMonth.setOnValueChangedListener(vc);

        chipMale.setOnClickListener(v -> { selectedType[0] = 0; refresh.run(); });
        chipFemale55.setOnClickListener(v -> { selectedType[0] = 1; refresh.run(); });
        chipFemale50.setOnClickListener(v -> { selectedType[0] = 2; refresh.run(); });

        // Runs once so the preview and chip styles match the stored values before any interaction.
        refresh.run();

        View okBtn = content.findViewById(R.id.btn_confirm);
        // Only Confirm persists; dismissing by Cancel, back or an outside tap discards all picker
        // and chip changes.
        okBtn.setOnClickListener(v -> {
            data.setBirthYearMonth(npYear.getValue(), npMonth.getValue());
            data.setPersonType(selectedType[0]);
            // Persist first, then reload the labels and refresh the countdown at once instead of
            // waiting for the next tick.
            loadDataToUI();
            engine.calculate();
            updateCountdownDisplay();
            dialog.dismiss();
            Toasty.success(this, getString(R.string.retirement_toast_saved)).show();
        });

        content.findViewById(R.id.btn_cancel).setOnClickListener(v -> dialog.dismiss());
    }

    private void updateTypeChips(TextView male, TextView female55, TextView female50, int type) {
        styleTypeChip(male, type == 0);
        styleTypeChip(female55, type == 1);
        styleTypeChip(female50, type == 2);
    }

    /**
     * Shared styling for all selectable chips in this activity: setup type chips, dream chips and
     * share style chips.
     */
    private void styleTypeChip(TextView chip, boolean selected) {
        chip.setBackgroundResource(selected ? R.drawable.bg_retirement_primary_button
                                            : R.drawable.bg_retirement_secondary_button);
        chip.setTextColor(selected ? 0xFF3A2D00 : 0xBFFFFFFF);
    }

    /** 计算距离目标日期还剩多少天（不负数） */
    private long daysUntil(Calendar target) {
        long diffMs = target.getTimeInMillis() - System.currentTimeMillis();
        if (diffMs <= 0) return 0;
        return diffMs / (1000L * 60 * 60 * 24);
    }

    /* -------------------- 梦想规划（6 项预设多选 + 退休宣言） -------------------- */

    /** 6 项预设梦想标签（下标即梦想掩码中的 bit 位） */
    private String[] getDreamLabels() {
        // Order is significant: index i corresponds to bit 1 << i in the stored dream mask and to
        // chips[i] in showDreamPlanDialog().
        return new String[]{
                getString(R.string.retirement_dream_travel),
                getString(R.string.retirement_dream_family),
                getString(R.string.retirement_dream_health),
                getString(R.string.retirement_dream_hobby),
                getString(R.string.retirement_dream_learning),
                getString(R.string.retirement_dream_slow_life)
        };
    }

    /**
     * Non-VIP users always see the locked summary and default declaration, even if a plan was
     * stored earlier. VIP users see the chosen dreams, or an empty-state text when none are set.
     */
    private void updateDreamPlanUI() {
        // Returns early when the dream section is absent from the layout, which is why later lines
        // can use the other dream views without checks.
        if (tvDreamSummary == null) return;

        if (!isRealVip()) {
            tvDreamSummary.setText(R.string.retirement_dream_locked);
            tvDreamDeclaration.setText(R.string.retirement_declaration_default);
            tvDreamVipBadge.setVisibility(View.VISIBLE);
            btnEditDreamPlan.setText(R.string.retirement_dream_edit);
            return;
        }

        // VIP：渲染已选梦想 + 退休宣言
        String summary = buildDreamSummary(data.getDreamMask());
        tvDreamSummary.setText(summary.isEmpty() ? getString(R.string.retirement_dream_empty) : summary);
        String declaration = data.getRetirementDeclaration();
        tvDreamDeclaration.setText(declaration.isEmpty()
                ? getString(R.string.retirement_declaration_default) : "“" + declaration + "”");
        tvDreamVipBadge.setVisibility(View.GONE);
        btnEditDreamPlan.setText(R.string.retirement_dream_edit);
    }

    /**
     * Joins the labels of set bits in index order. Mask 5 (binary 101) yields labels 0 and 2
     * separated by a dot; mask 0 yields an empty string, and bits above the sixth are ignored.
     */
    private String buildDreamSummary(int mask) {
        String[] labels = getDreamLabels();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < labels.length; i++) {
            if ((mask & (1 << i)) == 0) continue;
            if (sb.length() > 0) sb.append("  ·  ");
            sb.append(labels[i]);
        }
        return sb.toString();
    }

    private void showDreamPlanDialog() {
        BaseDialog dialog = new BaseDialog(this).setCustomerContent(R.layout.dialog_retirement_dream_plan);
        dialog.getContainerView().setBackgroundResource(R.drawable.bg_retirement_dialog_card);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        View content = dialog.getContainerView();

        TextView[] chips = new TextView[]{
                content.findViewById(R.id.chip_dream_travel),
                content.findViewById(R.id.chip_dream_family),
                content.findViewById(R.id.chip_dream_health),
                content.findViewById(R.id.chip_dream_hobby),
                content.findViewById(R.id.chip_dream_learning),
                content.findViewById(R.id.chip_dream_slow_life)
        };
        // Prefilled with the stored declaration, with the cursor placed at its end.
        EditText etDeclaration = content.findViewById(R.id.et_retirement_declaration);

        etDeclaration.setText(data.getRetirementDeclaration());
        etDeclaration.setSelection(etDeclaration.length());

        // Working copy of the mask; the stored value changes only on Save.
        final int[] mask = new int[]{data.getDreamMask()};
        final int maxPick = 3;

        Runnable refresh = () -> {
            for (int i = 0; i < chips.length; i++) {
                styleTypeChip(chips[i], (mask[0] & (1 << i)) != 0);
            }
        };

        for (int i = 0; i < chips.length; i++) {
            final int bit = 1 << i;
            // Deselecting is always allowed, while a new selection is refused with a toast once
            // three bits are set. With mask 0b0111, tapping the fourth chip is rejected until one
            // is cleared.
            chips[i].setOnClickListener(v -> {
                boolean selected = (mask[0] & bit) != 0;
                if (!selected && Integer.bitCount(mask[0]) >= maxPick) {
                    Toasty.info(this, getString(R.string.retirement_dream_select_limit)).show();
                    return;
                }
                if (selected) {
                    mask[0] &= ~bit;
                } else {
                    mask[0] |= bit;
                }
                refresh.run();
            });
        }
        refresh.run();

        content.findViewById(R.id.btn_dream_cancel).setOnClickListener(v -> dialog.dismiss());
        // Saves the mask and declaration together, then re-renders the dream section from the
        // stored values.
        content.findViewById(R.id.btn_dream_save).setOnClickListener(v -> {
            String declaration = etDeclaration.getText().toString();
            data.setDreamPlan(mask[0], declaration);
            updateDreamPlanUI();
            dialog.dismiss();
            Toasty.success(this, getString(R.string.retirement_dream_saved)).show();
        });
    }

    /* -------------------- 生成分享海报（4 种风格可选） -------------------- */

    private void showShareStyleDialog() {
        // The payload is built once when the dialog opens, so every preview and the final poster
        // show the countdown as it stood at that moment, even if the dialog stays open for a
        // while.
        engine.calculate();
        BaseDialog dialog = new BaseDialog(this).setCustomerContent(R.layout.dialog_retirement_share_style);
        dialog.getContainerView().setBackgroundResource(R.drawable.bg_retirement_dialog_card);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        View content = dialog.getContainerView();

        ImageView preview = content.findViewById(R.id.iv_share_preview);
        TextView chipDawn = content.findViewById(R.id.chip_style_dawn);
        TextView chipSunset = content.findViewById(R.id.chip_style_sunset);
        TextView chipBeach = content.findViewById(R.id.chip_style_beach);
        TextView chipCyber = content.findViewById(R.id.chip_style_cyber);
        TextView btnConfirm = content.findViewById(R.id.btn_share_confirm);

        // Starts on the style matching the current theme, via mapThemeToShareStyle().
        final int[] style = new int[]{mapThemeToShareStyle(currentTheme)};
        final RetirementShareCardRenderer.SharePayload payload = buildSharePayload();

        // Each chip tap disables and dims Confirm, renders off the main thread, then on the UI
        // thread swaps in the new bitmap, recycling the previous one, and re-enables Confirm. On
        // the single-thread executor, renders finish in tap order, so the last tap's preview is
        // shown last.
        Runnable refreshPreview = () -> {
            updateShareStyleChips(chipDawn, chipSunset, chipBeach, chipCyber, style[0]);
            btnConfirm.setEnabled(false);
            btnConfirm.setAlpha(0.6f);
            shareExecutor.execute(() -> {
                Bitmap bmp = RetirementShareCardRenderer.renderPreview(style[0], payload);
                runOnUiThread(() -> {
                    // If the activity is finishing, the fresh bitmap is recycled instead of being
                    // shown.
                    if (isFinishing()) {
                        bmp.recycle();
                        return;
                    }
                    if (sharePreviewBitmap != null && !sharePreviewBitmap.isRecycled()) {
                        sharePreviewBitmap.recycle();
                    }
                    sharePreviewBitmap = bmp;
                    preview.setImageBitmap(bmp);
                    btnConfirm.setEnabled(true);
                    btnConfirm.setAlpha(1f);
                });
            });
        };

        chipDawn.setOnClickListener(v -> { style[0] = 0; refreshPreview.run(); });
        chipSunset.setOnClickListener(v -> { style[0] = 1; refreshPreview.run(); });
        chipBeach.setOnClickListener(v -> { style[0] = 2; refreshPreview.run(); });
        chipCyber.setOnClickListener(v -> { style[0] = 3; refreshPreview.run(); });

        refreshPreview.run();

        content.findViewById(R.id.btn_share_cancel).setOnClickListener(v -> dialog.dismiss());
        // Confirm is disabled until sharePosterImage() reports completion through onDone, which on
        // both success and failure re-enables it and closes the dialog.
        btnConfirm.setOnClickListener(v -> {
            btnConfirm.setEnabled(false);
            sharePosterImage(style[0], payload, () -> {
                btnConfirm.setEnabled(true);
                dialog.dismiss();
            });
        });
    }

    private void updateShareStyleChips(TextView dawn, TextView sunset, TextView beach, TextView cyber, int style) {
        styleTypeChip(dawn, style == 0);
        styleTypeChip(sunset, style == 1);
        styleTypeChip(beach, style == 2);
        styleTypeChip(cyber, style == 3);
    }

    /**
     * Gathers every poster field from persisted data and a fresh engine calculation; retired users
     * get "0" days and the retired subtitle.
     */
    private RetirementShareCardRenderer.SharePayload buildSharePayload() {
        ChinaRetirementPolicy.Result result = data.getPolicyResult();
        engine.calculate();
        String daysBig = engine.isRetired() ? "0"
                : RetirementShareCardRenderer.formatDays(engine.totalDays);
        String percent = String.format(Locale.getDefault(), "%.1f%%", engine.progressPercent);
        String daysSub = engine.isRetired()
                ? getString(R.string.retirement_retired_progress_sub)
                : getString(R.string.retirement_days_left_sub,
                result.retireDateLabel(), engine.totalDays);
        String birthDisplay = data.getBirthYear() + "年" + data.getBirthMonth() + "月";
        // Reuses the quote on screen without the brackets added by applyTheme(); if that text is
        // empty, it recomputes the same hourly pick.
        String quote = tvQuote != null ? tvQuote.getText().toString().replace("「", "").replace("」", "") : "";
        if (quote.isEmpty()) {
            String[] quotes = getQuotes();
            int idx = (int) (System.currentTimeMillis() / (1000L * 60 * 60)) % quotes.length;
            quote = quotes[idx];
        }
        return new RetirementShareCardRenderer.SharePayload(
                daysBig,
                result.retireDateLabel(),
                result.ageLabel() + "退休",
                ChinaRetirementPolicy.personTypeLabel(data.getPersonType()),
                birthDisplay,
                percent,
                daysSub,
                formatBig(engine.workDays),
                formatBig(engine.weekendsLeft),
                formatBig(engine.paychecksLeft),
                quote,
                buildDreamSummary(data.getDreamMask()),
                data.getRetirementDeclaration(),
                isRealVip(),
                getString(R.string.retirement_share_watermark));
    }

    /**
     * 渲染海报并保存到缓存目录，再通过系统分享意图发出。
     */
    private void sharePosterImage(int style, RetirementShareCardRenderer.SharePayload payload,
                                  Runnable onDone) {
        shareExecutor.execute(() -> {
            Bitmap poster = null;
            try {
                poster = RetirementShareCardRenderer.render(style, payload);
                Bitmap finalPoster = poster;
                File cacheDir = new File(getCacheDir(), "images");
                if (!cacheDir.exists() && !cacheDir.mkdirs()) {
                    throw new IllegalStateException("mkdir failed");
                }
                // A millisecond timestamp in the file name keeps successive exports from
                // overwriting one another.
                File imgFile = new File(cacheDir, "retirement_share_" + System.currentTimeMillis() + ".png");
                FileOutputStream fos = new FileOutputStream(imgFile);
                finalPoster.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();

                // The authority is the package name plus ".fileprovider", which must match the
                // provider declared for this app, or getUriForFile throws and the failure toast
                // appears.
                Uri imgUri = FileProvider.getUriForFile(this,
                        getPackageName() + ".fileprovider", imgFile);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/png");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        getString(R.string.retirement_date_fmt, payload.retireDateLabel) + "\n" + payload.daysLeftSub);
                // Without this flag the receiving app could not open the content URI.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                Intent chooser = Intent.createChooser(shareIntent,
                        getString(R.string.retirement_share_image_chooser));

                runOnUiThread(() -> {
                    startActivity(chooser);
                    if (onDone != null) {
                        onDone.run();
                    }
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    Toasty.error(this, getString(R.string.retirement_share_image_fail)).show();
                    if (onDone != null) {
                        onDone.run();
                    }
                });
            } finally {
                // The poster is recycled in every case; once compress() has written the PNG, the
                // bitmap is no longer needed.
                if (poster != null && !poster.isRecycled()) {
                    poster.recycle();
                }
            }
        });
    }

    /** 主题索引映射到海报风格 */
    private int mapThemeToShareStyle(int theme) {
        // Theme and share style indexes coincide (0–3); any other value falls back to style 0.
        switch (theme) {
            case THEME_SUNSET:
                return 1;
            case THEME_BEACH:
                return 2;
            case THEME_CYBER:
                return 3;
            default:
                return 0;
        }
    }

    /* -------------------- VIP 解锁 -------------------- */

    private boolean isRealVip() {
        return UserManager.getInstance().isVip();
    }

    /**
     * Unlocked means a real VIP account or an ad unlock in this session.
     */
    private boolean isUnlocked() {
        return isRealVip() || adUnlocked;
    }

    /**
     * Three callbacks are passed: the first opens the reward-video activity, the second marks the
     * session unlocked and repaints the VIP-dependent UI and theme label, and the third opens the
     * membership page.
     */
    private void showVipDialog() {
        DialogUtils.showRewardVideoDialog(this,
                getString(R.string.retirement_vip_dialog_title),
                getString(R.string.retirement_vip_dialog_msg),
                v -> startActivity(new Intent(this, MediationRewardActivity.class)),
                () -> {
                    adUnlocked = true;
                    refreshVipUI();
                    applyTheme(currentTheme);
                    Toasty.success(this, getString(R.string.retirement_toast_unlocked)).show();
                },
                () -> startActivity(new Intent(this, MembershipBenefitsActivity.class))
        );
    }

    /**
     * Syncs every VIP-dependent element: the tip, the share button text, the dimmed next-theme
     * button, the dream section, and finally the theme label's lock suffix through applyTheme().
     */
    private void refreshVipUI() {
        boolean unlocked = isUnlocked();
        if (tvVipTip != null) tvVipTip.setVisibility(unlocked ? View.GONE : View.VISIBLE);
        if (btnShareQuote != null) {
            btnShareQuote.setText(getString(
                    unlocked ? R.string.retirement_btn_share_unlocked
                             : R.string.retirement_btn_share_locked));
        }
        if (btnThemeNext != null) btnThemeNext.setAlpha(unlocked ? 1f : 0.4f);
        updateDreamPlanUI();
        applyTheme(currentTheme);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checked on every resume, so VIP status gained elsewhere, for example on the
        // membership page, shows up when the user returns.
        refreshVipUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the 200 ms loop, which would otherwise keep reposting after destruction.
        timerHandler.removeCallbacks(timerRunnable);
        if (sharePreviewBitmap != null && !sharePreviewBitmap.isRecycled()) {
            sharePreviewBitmap.recycle();
            sharePreviewBitmap = null;
        }
        // shutdownNow() drops queued renders and interrupts any running one.
        shareExecutor.shutdownNow();
    }
}
