/*
 * Runs the quit-smoking screen: with no saved profile it shows a setup form, otherwise a dashboard
 * that a self-reposting main-thread runnable refreshes once a second. Saving the form writes a
 * profile through the repository. The dashboard, the share image and the extra-life dialog each
 * reload that profile and the daily records from the streak start to today, then pass them to the
 * stats calculator. Check-in, daily log and relapse actions write through the repository and
 * redraw at once. The tick loop is started from refreshUiMode and onStart and removed in onStop;
 * both start points cancel before posting, so only one loop runs.
 */
package com.zenviria.workshop.newui.laboratory.quitsmoking;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.dao.QuitSmokingProfileBean;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;
import com.zenviria.workshop.ui.membership.MembershipBenefitsActivity;
import com.zenviria.workshop.utils.DialogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Locale;

/**
 * 实验室「戒烟」主界面；看板每秒刷新一次。
 */
public class QuitSmokingHomeActivity extends BaseTooBarUIActivity {

    /**
     * Bound to the main looper, so tick and every refreshDashboard call it makes run on the UI
     * thread, where views may be changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Redraws, then reposts itself 1000 ms later, forming a loop that lasts until
     * removeCallbacks(tick) is called. Posting it a second time without removing it first would
     * start a parallel loop and refresh twice per second.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            refreshDashboard();
            handler.postDelayed(this, 1000L);
        }
    };

    private QuitSmokingRepository repository;
    /**
     * Captured once in onCreate. Date keys, start-of-day conversions and stats all use it, so a
     * zone change while the activity lives is not picked up.
     */
    private ZoneId zone;

    /**
     * Only one of the setup form and the dashboard is visible at a time; refreshUiMode and
     * enterEditMode swap their visibility.
     */
    private LinearLayout layoutSetup;
    private LinearLayout layoutDashboard;
    private RadioGroup rgMode;
    private RadioButton rbCold;
    private TextView btnPickStart;
    private EditText etBaseline;
    private EditText etPrice;
    private EditText etReason;
    private TextView btnSaveProfile;

    private TextView tvEncourage;
    private TextView tvStage;
    private TextView tvBigDays;
    private TextView tvHm;
    private TextView tvCigs;
    private TextView tvMoney;
    private TextView tvHealthEst;
    private TextView tvBest;
    private TextView btnShare;
    private TextView btnCheckin;
    private TextView btnLogToday;
    private TextView btnHealth;
    private TextView btnHistory;
    private TextView btnRelapse;
    private TextView btnEditProfile;
    private TextView btnExtraLife;
    private TextView btnCraving;

    /**
     * Start-of-day epoch millis, in zone, of the quit date chosen in the form. The date picker
     * sets it, edit mode prefills it from the profile, and saving writes it into the profile.
     */
    private long setupStartDayMillis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quit_smoking_home);

        androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.quit_smoking_lab_title));
        }

        // 绑定说明按钮点击事件
        View guideBtn = findViewById(R.id.btn_guide);
        if (guideBtn != null) {
            guideBtn.setOnClickListener(v -> showGuideDialog());
        }

        // Created before any click handler or refreshUiMode call, because all of them call
        // loadProfile on it.
        repository = new QuitSmokingRepository();
        zone = ZoneId.systemDefault();

        layoutSetup = findViewById(R.id.layout_setup);
        layoutDashboard = findViewById(R.id.layout_dashboard);
        rgMode = findViewById(R.id.rg_mode);
        rbCold = findViewById(R.id.rb_cold);
        btnPickStart = findViewById(R.id.btn_pick_start);
        etBaseline = findViewById(R.id.et_baseline);
        etPrice = findViewById(R.id.et_price);
        etReason = findViewById(R.id.et_reason);
        btnSaveProfile = findViewById(R.id.btn_save_profile);

        tvEncourage = findViewById(R.id.tv_encourage);
        tvStage = findViewById(R.id.tv_stage);
        tvBigDays = findViewById(R.id.tv_big_days);
        tvHm = findViewById(R.id.tv_hm);
        tvCigs = findViewById(R.id.tv_cigs);
        tvMoney = findViewById(R.id.tv_money);
        tvHealthEst = findViewById(R.id.tv_health_est);
        tvBest = findViewById(R.id.tv_best);
        btnShare = findViewById(R.id.btn_share);
        btnCheckin = findViewById(R.id.btn_checkin);
        btnLogToday = findViewById(R.id.btn_log_today);
        btnHealth = findViewById(R.id.btn_health);
        btnHistory = findViewById(R.id.btn_history);
        btnRelapse = findViewById(R.id.btn_relapse);
        btnEditProfile = findViewById(R.id.btn_edit_profile);
        btnExtraLife = findViewById(R.id.btn_extra_life);
        btnCraving = findViewById(R.id.btn_craving);

        // 默认日期：今天（本地）
        setupStartDayMillis = startOfDayMillis(LocalDate.now());

        // The save button starts in first-time mode. enterEditMode replaces this listener, and
        // saveProfileFromForm restores it after every successful save.
        btnPickStart.setOnClickListener(v -> showDatePicker());
        btnSaveProfile.setOnClickListener(v -> saveProfileFromForm(false));
        btnShare.setOnClickListener(v -> sharePng());
        // Records today's check-in, then redraws immediately rather than waiting up to a second
        // for the next tick.
        btnCheckin.setOnClickListener(v -> {
            repository.saveTodayCheckIn(zone);
            Toast.makeText(this, R.string.quit_smoking_btn_checkin, Toast.LENGTH_SHORT).show();
            refreshDashboard();
        });
        btnLogToday.setOnClickListener(v -> showLogTodayDialog());
        btnHealth.setOnClickListener(v -> startActivity(new Intent(this, QuitSmokingHealthActivity.class)));
        btnHistory.setOnClickListener(v -> startActivity(new Intent(this, QuitSmokingHistoryActivity.class)));
        btnRelapse.setOnClickListener(v -> showRelapseDialog());
        btnEditProfile.setOnClickListener(v -> enterEditMode());
        btnCraving.setOnClickListener(v ->
            startActivity(new Intent(this, QuitSmokingCravingActivity.class)));
        // VIP status is read at click time, so the branch follows current membership even if the
        // button label is stale.
        btnExtraLife.setOnClickListener(v -> {
            // VIP 直接展示，非 VIP 先弹出解锁弹窗
            if (UserManager.getInstance().isVip()) {
                showExtraLifeDialog();
            } else {
                showExtraLifeVipDialog();
            }
        });

        // 初始化按钮锁定状态
        refreshExtraLifeLockState();

        // Shows today's date as yyyy-MM-dd, matching the default setupStartDayMillis.
        // refreshUiMode then chooses form or dashboard and starts the tick if a profile exists.
        btnPickStart.setText(formatDay(LocalDate.now()));
        refreshUiMode();
    }

    /**
     * Does nothing without a saved profile. Otherwise it hides the dashboard, fills the form and
     * rebinds save to edit mode. The tick keeps running, but it only writes to dashboard views,
     * which are now hidden.
     */
    private void enterEditMode() {
        QuitSmokingProfileBean p = repository.loadProfile();
        if (p == null) return;
        layoutDashboard.setVisibility(View.GONE);
        layoutSetup.setVisibility(View.VISIBLE);
        // 预填模式 / 基线 / 单价 / 原因
        rbCold.setChecked(p.getMode() == 0);
        etBaseline.setText(String.valueOf(p.getBaselineCigarettesPerDay()));
        etPrice.setText(String.valueOf(p.getPricePerCigarette()));
        etReason.setText(p.getReason() != null ? p.getReason() : "");
        // 预填戒烟日：用 journeyStart 作为初始值
        setupStartDayMillis = p.getJourneyStartMillis();
        btnPickStart.setText(formatDay(QuitSmokingDateUtils.toLocalDate(setupStartDayMillis, zone)));
        // 编辑模式保存：不重置 streakStart / bestStreak / lastRelapseAt
        btnSaveProfile.setOnClickListener(v -> saveProfileFromForm(true));
    }

    /**
     * Opens on the current form date. DatePickerDialog months are zero-based, hence -1 when
     * opening and +1 in the callback: picking March gives m = 2 and LocalDate.of(y, 3, d).
     */
    private void showDatePicker() {
        LocalDate initial = QuitSmokingDateUtils.toLocalDate(setupStartDayMillis, zone);
        DatePickerDialog dialog = new DatePickerDialog(this, R.style.RoundedDatePickerDialog, (view, y, m, d) -> {
            setupStartDayMillis = startOfDayMillis(LocalDate.of(y, m + 1, d));
            btnPickStart.setText(String.format(Locale.CHINA, "%d-%02d-%02d", y, m + 1, d));
        }, initial.getYear(), initial.getMonthValue() - 1, initial.getDayOfMonth());
        dialog.show();
    }

    /**
     * Converts a date to epoch millis at its first instant in zone. atStartOfDay also copes with
     * days that do not begin at midnight because of a clock shift.
     */
    private long startOfDayMillis(LocalDate date) {
        return date.atStartOfDay(zone).toInstant().toEpochMilli();
    }

    /**
     * @param isEdit true 表示编辑模式，仅更新模式/基线/单价/备注/戒烟日，
     *               保留 streakStart / bestStreak / lastRelapseAt 等历史字段。
     */
    private void saveProfileFromForm(boolean isEdit) {
        // Both fields must be non-empty and parse as int and double. Otherwise a toast appears and
        // nothing is saved; the reason field may stay empty.
        String base = etBaseline.getText().toString().trim();
        String price = etPrice.getText().toString().trim();
        if (TextUtils.isEmpty(base) || TextUtils.isEmpty(price)) {
            Toast.makeText(this, R.string.quit_smoking_toast_fill, Toast.LENGTH_SHORT).show();
            return;
        }
        int baseline;
        double pricePerCigarette;
        try {
            baseline = Integer.parseInt(base);
            pricePerCigarette = Double.parseDouble(price);
        } catch (NumberFormatException e) {
            Toast.makeText(this, R.string.quit_smoking_toast_fill, Toast.LENGTH_SHORT).show();
            return;
        }
        // A checked cold button stores mode 0; anything else stores 1.
        int mode = rbCold.isChecked() ? 0 : 1;
        // 先加载现有档案，没有则新建
        QuitSmokingProfileBean existingCheck = repository.loadProfile();
        QuitSmokingProfileBean profile;
        // Reusing the loaded profile keeps the fields the form does not touch, such as best
        // streak, last relapse time and share quote.
        if (existingCheck != null) {
            profile = existingCheck;
        } else {
            profile = new QuitSmokingProfileBean();
            profile.setId(1L);
            // 新建档案时赋默认值
            profile.setBestStreakDays(0);
            profile.setLastRelapseAtMillis(0L);
            profile.setShareQuote(getString(R.string.quit_smoking_default_quote));
        }
        if (!isEdit) {
            // 首次保存：戒烟日 = streakStart = journeyStart
            profile.setStreakStartMillis(setupStartDayMillis);
            profile.setJourneyStartMillis(setupStartDayMillis);
        } else {
            // 编辑模式：只更新 journeyStart，保留 streakStart
            profile.setJourneyStartMillis(setupStartDayMillis);
        }
        profile.setMode(mode);
        // Negative entries are clamped, e.g. a baseline of -5 is stored as 0 and a price of -1.5
        // as 0.0.
        profile.setBaselineCigarettesPerDay(Math.max(0, baseline));
        profile.setPricePerCigarette(Math.max(0.0, pricePerCigarette));
        profile.setReason(etReason.getText().toString().trim());
        repository.insertOrReplaceProfile(profile);
        // 重置按钮点击监听，避免编辑模式残留
        btnSaveProfile.setOnClickListener(v -> saveProfileFromForm(false));
        // Runs after the listener reset. With a profile now stored, it shows the dashboard and
        // restarts the tick with the saved values.
        refreshUiMode();
    }

    /**
     * Without a profile it shows the form and stops the tick. With one it shows the dashboard and
     * restarts the tick. post runs the first refresh on the next main-loop pass, not a second
     * later.
     */
    private void refreshUiMode() {
        QuitSmokingProfileBean profile = repository.loadProfile();
        if (profile == null) {
            layoutSetup.setVisibility(View.VISIBLE);
            layoutDashboard.setVisibility(View.GONE);
            btnPickStart.setText(formatDay(QuitSmokingDateUtils.toLocalDate(setupStartDayMillis, zone)));
            handler.removeCallbacks(tick);
        } else {
            layoutSetup.setVisibility(View.GONE);
            layoutDashboard.setVisibility(View.VISIBLE);
            handler.removeCallbacks(tick);
            handler.post(tick);
        }
    }

    /**
     * Returns quietly if no profile exists. Records are fetched by integer date keys from the
     * streak start to today. The calculator gets the current wall-clock time, so the live hour and
     * minute figure advances on every tick.
     */
    private void refreshDashboard() {
        QuitSmokingProfileBean p = repository.loadProfile();
        if (p == null) {
            return;
        }
        LocalDate streakStart = QuitSmokingDateUtils.toLocalDate(p.getStreakStartMillis(), zone);
        LocalDate today = LocalDate.now(zone);
        int keyS = QuitSmokingDateUtils.toDateKey(streakStart);
        int keyT = QuitSmokingDateUtils.toDateKey(today);
        var list = repository.loadDailyRange(p.getId(), keyS, keyT);
        long now = System.currentTimeMillis();
        QuitSmokingStats st = QuitSmokingStatsCalculator.compute(p, list, now, zone);

        tvEncourage.setText(st.dailyEncourageLine);
        tvStage.setText(st.stageTitle);
        tvBigDays.setText(String.format(Locale.CHINA, "%d 天", st.streakCalendarDays));
        tvHm.setText(String.format(Locale.CHINA, "%d 小时 %d 分（实时）", st.totalHours, st.totalMinutesInHour));
        tvCigs.setText(String.valueOf(st.cigarettesAvoided));
        // Two decimals, so 37.5 shows as 37.50. Tar and nicotine below are rounded to whole
        // milligrams.
        tvMoney.setText(String.format(Locale.CHINA, "%.2f", st.moneySavedYuan));
        tvHealthEst.setText(String.format(Locale.CHINA, "约少摄入焦油 %.0f mg · 尼古丁 %.0f mg（估算）",
                st.tarAvoidedMg, st.nicotineAvoidedMg));
        // The best streak comes from the stored profile, while the current round's day number is
        // the calculator's streakCalendarDays, the same value shown in tvBigDays.
        tvBest.setText(String.format(Locale.CHINA, "历史最佳连续 %d 天 · 本轮第 %d 天",
                p.getBestStreakDays(), st.streakCalendarDays));
    }

    /**
     * Recomputes the same stats as the dashboard, has QuitSmokingShareHelper render a PNG file,
     * and offers it through a chooser. The authority packageName + ".fileprovider" must match the
     * app's declared FileProvider. The read-grant flag lets the chosen app open the URI. Any
     * exception from rendering or URI creation ends in a toast.
     */
    private void sharePng() {
        QuitSmokingProfileBean p = repository.loadProfile();
        if (p == null) {
            return;
        }
        LocalDate streakStart = QuitSmokingDateUtils.toLocalDate(p.getStreakStartMillis(), zone);
        LocalDate today = LocalDate.now(zone);
        var list = repository.loadDailyRange(p.getId(), QuitSmokingDateUtils.toDateKey(streakStart), QuitSmokingDateUtils.toDateKey(today));
        QuitSmokingStats st = QuitSmokingStatsCalculator.compute(p, list, System.currentTimeMillis(), zone);
        try {
            File png = QuitSmokingShareHelper.renderSharePng(this, st, p, 0);
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("image/*");
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", png);
            send.putExtra(Intent.EXTRA_STREAM, uri);
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(send, getString(R.string.quit_smoking_btn_share)));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.quit_smoking_share_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Daily-log variant of the shared record dialog; the description says that 0 cigarettes is
     * allowed.
     */
    private void showLogTodayDialog() {
        showRecordDialog(getString(R.string.quit_smoking_dialog_log_title),
                "📝", "记录你今天的情况，支持 0 支（完全未吸）", false);
    }

    /**
     * Relapse variant, which gives the dialog a red title and routes saving to the
     * relapse-and-restart repository call.
     */
    private void showRelapseDialog() {
        showRecordDialog(getString(R.string.quit_smoking_dialog_relapse_title),
                "⚠️", getString(R.string.quit_smoking_relapse_msg), true);
    }

    /** 统一 Dialog 入口 */
    private void showRecordDialog(String title, String emoji, String desc, boolean isRelapse) {
        // Builds a title-less dialog from dialog_quit_smoking_record with a transparent window
        // background, full width and 0.65 dim. The same layout serves daily logging and relapse;
        // isRelapse picks the title colour and which repository call saving makes.
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = getLayoutInflater().inflate(R.layout.dialog_quit_smoking_record, null);
        dialog.setContentView(v);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setDimAmount(0.65f);
        }

        TextView tvEmoji = v.findViewById(R.id.tv_dialog_record_emoji);
        TextView tvTitle = v.findViewById(R.id.tv_dialog_record_title);
        TextView tvDesc  = v.findViewById(R.id.tv_dialog_record_desc);
        EditText etCigs  = v.findViewById(R.id.et_dialog_cigs);
        EditText etNote  = v.findViewById(R.id.et_dialog_note);
        TextView btnSave = v.findViewById(R.id.btn_dialog_record_save);
        TextView btnCancel = v.findViewById(R.id.btn_dialog_record_cancel);

        tvEmoji.setText(emoji);
        tvTitle.setText(title);
        tvDesc.setText(desc);
        if (isRelapse) {
            tvTitle.setTextColor(Color.parseColor("#EF5350"));
        }

        btnCancel.setOnClickListener(x -> dialog.dismiss());
        // An empty or non-numeric count becomes 0, so saving an untouched form logs a smoke-free
        // entry.
        btnSave.setOnClickListener(x -> {
            int cigs;
            try {
                String cigsStr = etCigs.getText().toString().trim();
                cigs = TextUtils.isEmpty(cigsStr) ? 0 : Integer.parseInt(cigsStr);
            } catch (NumberFormatException e) {
                cigs = 0;
            }
            if (isRelapse) {
                // Passes the count, the trimmed note and the current time; the repository decides
                // how the streak restarts.
                repository.recordRelapseAndRestart(cigs, etNote.getText().toString().trim(),
                        System.currentTimeMillis(), zone);
                Toast.makeText(this, R.string.quit_smoking_relapse_msg, Toast.LENGTH_LONG).show();
            } else {
                // The smoked flag is derived from the count: 0 saves a smoke-free day, while 3
                // saves smoked with count 3.
                repository.saveTodayRecord(
                        cigs > 0, cigs,
                        etNote.getText().toString().trim(), zone);
            }
            // Redraws right away so a relapse or log shows before the next tick, then closes the
            // dialog.
            refreshDashboard();
            dialog.dismiss();
        });
        dialog.show();
    }

    // ===== 能多活多久功能 =====

    /** 刷新「能多活多久」按钮的视觉锁定状态（非 VIP 显示锁图标） */
    private void refreshExtraLifeLockState() {
        // Guarded against a missing view. It runs in onCreate and again in onStart, so the label
        // updates after the user returns from the membership or reward screens.
        if (btnExtraLife == null) return;
        if (UserManager.getInstance().isVip()) {
            btnExtraLife.setText("⏳  能多活多久");
        } else {
            btnExtraLife.setText("🔒  能多活多久（会员专属）");
        }
    }

    /**
     * 非 VIP 点击「能多活多久」时展示激励视频解锁弹窗。
     * 观看广告 → 打开激励视频页
     * 预览 → 展示能多活多久弹窗
     * 会员 → 跳转会员权益页
     */
    private void showExtraLifeVipDialog() {
        // Three callbacks: the first opens the reward-video activity, the second shows the full
        // dialog as a preview, and the third opens the membership benefits page.
        DialogUtils.showRewardVideoDialog(
            this,
            "解锁「能多活多久」",
            "开通会员可查看戒烟为你延长了多少寿命\n还能看到有趣的对比数据",
            v -> { // 观看激励广告
                Intent intent = new Intent(this, MediationRewardActivity.class);
                startActivity(intent);
            },
            () -> { // 预览
                // The preview calls the same dialog VIP users get, with no further membership
                // check.
                showExtraLifeDialog();
            },
            () -> { // 会员权益
                startActivity(new Intent(this, MembershipBenefitsActivity.class));
            }
        );
    }

    /**
     * Toasts and returns without a profile. Otherwise it recomputes the stats as refreshDashboard
     * does and converts cigarettesAvoided into time at 11 minutes per cigarette.
     */
    private void showExtraLifeDialog() {
        QuitSmokingProfileBean p = repository.loadProfile();
        if (p == null) {
            Toast.makeText(this, "请先设置戒烟档案", Toast.LENGTH_SHORT).show();
            return;
        }
        LocalDate streakStart = QuitSmokingDateUtils.toLocalDate(p.getStreakStartMillis(), zone);
        LocalDate today = LocalDate.now(zone);
        var list = repository.loadDailyRange(p.getId(),
                QuitSmokingDateUtils.toDateKey(streakStart),
                QuitSmokingDateUtils.toDateKey(today));
        QuitSmokingStats st = QuitSmokingStatsCalculator.compute(p, list, System.currentTimeMillis(), zone);

        // 按少抽的支数估算（每支烟约减寿 11 分钟）
        int cigsAvoided = st.cigarettesAvoided;
        // The long cast avoids int overflow for large counts. Example: 200 cigarettes give 2200
        // minutes, which is 1 day (1440) with 760 minutes left, i.e. 12 hours.
        long extraMinutes = (long) cigsAvoided * 11;
        int extraDays = (int) (extraMinutes / (60 * 24));
        int extraHours = (int) ((extraMinutes % (60 * 24)) / 60);
        // Uses 365-day years and 30-day months: 400 days is 1 year, then 35 days is 1 month,
        // leaving 5 days.
        int years = extraDays / 365;
        int months = (extraDays % 365) / 30;
        int daysRemain = (extraDays % 365) % 30;

        // 有趣对比数据
        double moneySaved = st.moneySavedYuan;
        String funCompare = generateFunCompare(extraDays);

        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dv = getLayoutInflater().inflate(R.layout.dialog_extra_life, null);
        dialog.setContentView(dv);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int sw = getResources().getDisplayMetrics().widthPixels;
            float d = getResources().getDisplayMetrics().density;
            // The width is the smaller of 90% of the screen and 480 dp. On a 1080 px screen at
            // density 3 that is min(972, 1440) = 972 px.
            dialog.getWindow().setLayout((int) Math.min(sw * 0.9f, 480 * d), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().setDimAmount(0.6f);
        }

        ((TextView) dv.findViewById(R.id.tv_extra_life_days)).setText(String.valueOf(extraDays));

        // 副标题：X 年 X 个月 X 天
        TextView subtitleTv = dv.findViewById(R.id.tv_extra_life_subtitle);
        String subtitle;
        // The subtitle starts at the largest non-zero unit; under 30 days it shows days and hours,
        // e.g. 1 day 12 hours.
        if (years > 0) {
            subtitle = String.format(Locale.CHINA, "≈ %d 年 %d 个月 %d 天", years, months, daysRemain);
        } else if (months > 0) {
            subtitle = String.format(Locale.CHINA, "≈ %d 个月 %d 天", months, daysRemain);
        } else {
            subtitle = String.format(Locale.CHINA, "≈ %d 天 %d 小时", extraDays, extraHours);
        }
        subtitleTv.setText(subtitle);

        ((TextView) dv.findViewById(R.id.tv_extra_life_basis)).setText(
                String.format(Locale.CHINA, "根据你少抽的 %d 支烟估算", cigsAvoided));

        // 核心指标：少抽支数、省下金额、心脏恢复
        ((TextView) dv.findViewById(R.id.tv_extra_life_cigs)).setText(String.valueOf(cigsAvoided));
        ((TextView) dv.findViewById(R.id.tv_extra_life_money)).setText(String.format(Locale.CHINA, "¥%.0f", moneySaved));
        TextView heartTv = dv.findViewById(R.id.tv_extra_life_heart);
        int streak = st.streakCalendarDays;
        String heartText;
        // The heart label is keyed to the streak length in days, not to extraDays; a streak of 0
        // shows "0h".
        if (streak >= 365) {
            heartText = "降低50%";
        } else if (streak >= 90) {
            heartText = "改善中";
        } else if (streak >= 30) {
            heartText = "循环+";
        } else if (streak >= 1) {
            heartText = "开始恢复";
        } else {
            heartText = "0h";
        }
        heartTv.setText(heartText);

        // 有趣对比
        TextView funCompareTv = dv.findViewById(R.id.tv_extra_life_compare);
        funCompareTv.setText(funCompare);

        // Emoji 根据天数变化
        TextView emojiTv = dv.findViewById(R.id.tv_extra_life_emoji);
        // The emoji is keyed to extraDays, with thresholds at 365, 180, 30, 7 and 1 days.
        if (extraDays >= 365) emojiTv.setText("🏆");
        else if (extraDays >= 180) emojiTv.setText("🌟");
        else if (extraDays >= 30) emojiTv.setText("💪");
        else if (extraDays >= 7) emojiTv.setText("🌱");
        else if (extraDays >= 1) emojiTv.setText("✨");
        else emojiTv.setText("🫁");

        dv.findViewById(R.id.btn_extra_life_close).setOnClickListener(v -> dialog.dismiss());
        // Dismisses first, then shares the values already computed here, so the image matches what
        // the dialog showed.
        dv.findViewById(R.id.btn_extra_life_share).setOnClickListener(v -> {
            dialog.dismiss();
            shareExtraLifeImage(extraDays, cigsAvoided, st, funCompare);
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    /** 生成有趣的对比文字 */
    private String generateFunCompare(int days) {
        // Chooses one line by range. Up to 0 days is a fixed line, under 7 counts days, and under
        // 30 counts whole weeks (20 gives 2). Under 365 shows two per 30-day month, at least 1 (45
        // gives 2). From 365 on it counts per year.
        if (days <= 0) return "每一支少抽的烟都在为你积累时间 💪";
        if (days < 7) return String.format(Locale.CHINA, "≈ 多看了 %d 次日出 🌅", days);
        if (days < 30) {
            int weeks = days / 7;
            return String.format(Locale.CHINA, "≈ 多陪伴了家人 %d 个周末 👨‍👩‍👧", weeks);
        }
        if (days < 365) {
            int months = days / 30;
            return String.format(Locale.CHINA, "≈ 多读了 %d 本好书 📚", Math.max(1, months * 2));
        }
        // Integer division runs before doubling, so 800 days gives 2 years, i.e. 4 and 2, and 729
        // days gives 2 and 1.
        int worldCups = days / 365 * 2;
        int springFestivals = days / 365;
        return String.format(Locale.CHINA, "≈ 多看了 %d 届世界杯 ⚽ 多过了 %d 个春节 🧧", worldCups, springFestivals);
    }

    /**
     * 生成「能多活多久」分享长图（1080x1440）
     * 渐变背景 + 大数字 + 统计卡片 + 趣味对比
     */
    private void shareExtraLifeImage(int extraDays, int cigsAvoided,
                                     QuitSmokingStats st, String funCompare) {
        try {
            // A fixed 1080x1440 pixel canvas whatever the screen size; all the sizes and positions
            // below are raw pixels.
            int w = 1080;
            int h = 1440;
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);

            // 渐变背景
            Paint bgPaint = new Paint();
            int[] grad = new int[]{0xFF5C6BC0, 0xFF3949AB};
            // The gradient and the band both cover the top 45%, i.e. 648 px; the white fill below
            // starts exactly there.
            bgPaint.setShader(new android.graphics.LinearGradient(0, 0, 0, h * 0.45f, grad, null, android.graphics.Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, w, h * 0.45f, bgPaint);

            // 白色下半区
            Paint whitePaint = new Paint();
            whitePaint.setColor(0xFFFFFFFF);
            whitePaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(0, h * 0.45f, w, h, whitePaint);

            float density = getResources().getDisplayMetrics().density;
            int sw = getResources().getDisplayMetrics().widthPixels;

            // ===== 头部标题 =====
            Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            titlePaint.setColor(0xCCFFFFFF);
            titlePaint.setTextSize(56);
            titlePaint.setTextAlign(Paint.Align.CENTER);
            titlePaint.setTypeface(android.graphics.Typeface.create(android.graphics.Typeface.DEFAULT, android.graphics.Typeface.BOLD));
            canvas.drawText("戒烟，让你多活", w / 2f, 200, titlePaint);

            // ===== 大数字 =====
            Paint daysPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            daysPaint.setColor(0xFFFFFFFF);
            daysPaint.setTextSize(260);
            daysPaint.setTextAlign(Paint.Align.CENTER);
            daysPaint.setTypeface(android.graphics.Typeface.create(android.graphics.Typeface.SANS_SERIF, android.graphics.Typeface.BOLD));
            String daysStr = String.valueOf(extraDays);
            canvas.drawText(daysStr, w / 2f, 480, daysPaint);

            Paint unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            unitPaint.setColor(0xB3FFFFFF);
            unitPaint.setTextSize(72);
            unitPaint.setTextAlign(Paint.Align.CENTER);
            unitPaint.setTypeface(android.graphics.Typeface.create(android.graphics.Typeface.DEFAULT, android.graphics.Typeface.BOLD));
            // The unit sits just right of the number: the centre, plus half its measured width,
            // plus 50. Its baseline of 400 places it above the digits' baseline of 480.
            canvas.drawText("天", w / 2f + daysPaint.measureText(daysStr) / 2 + 50, 400, unitPaint);

            // 副标题
            int years = extraDays / 365;
            int months = (extraDays % 365) / 30;
            int daysRemain = (extraDays % 365) % 30;
            String subtitle;
            if (years > 0) {
                subtitle = String.format(Locale.CHINA, "≈ %d 年 %d 个月 %d 天", years, months, daysRemain);
            } else if (months > 0) {
                subtitle = String.format(Locale.CHINA, "≈ %d 个月 %d 天", months, daysRemain);
            } else {
                subtitle = String.format(Locale.CHINA, "≈ %d 天", extraDays);
            }
            Paint subPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            subPaint.setColor(0x99FFFFFF);
            subPaint.setTextSize(44);
            subPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(subtitle, w / 2f, 540, subPaint);

            // 分割线
            Paint divPaint = new Paint();
            divPaint.setColor(0x15600000);
            divPaint.setStrokeWidth(2);
            float divY = h * 0.45f + 20;
            canvas.drawLine(100, divY, w - 100, divY, divPaint);

            // ===== 统计卡片 =====
            float cardY = h * 0.45f + 100;
            float cardWidth = (w - 120) / 3f;
            
            // 卡片1：少抽支数
            drawStatCard(canvas, "🚭", String.valueOf(cigsAvoided), "少抽(支)", 0xFF5C6BC0, 0xFFF0F4FF, 60, cardY, cardWidth);
            // 卡片2：省下金额
            drawStatCard(canvas, "💰", String.format(Locale.CHINA, "¥%.0f", st.moneySavedYuan), "省下(元)", 0xFF43A047, 0xFFF0FFF0, 60 + cardWidth + 20, cardY, cardWidth);
            // 卡片3：心脏
            drawStatCard(canvas, "❤️", "恢复中", "心脏", 0xFFFF8F00, 0xFFFFF8E1, 60 + (cardWidth + 20) * 2, cardY, cardWidth);

            // ===== 趣味对比 =====
            Paint funPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            funPaint.setColor(0xFF5C6BC0);
            funPaint.setTextSize(48);
            funPaint.setTextAlign(Paint.Align.CENTER);
            funPaint.setTypeface(android.graphics.Typeface.create(android.graphics.Typeface.DEFAULT, android.graphics.Typeface.BOLD));
            // Cards are 180 px tall, so these rows at cardY + 260 and + 330 fall below them.
            canvas.drawText("🎉 坚持下去，你的身体正在感谢你！", w / 2f, cardY + 260, funPaint);

            Paint funSubPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            funSubPaint.setColor(0xFFB0B8C8);
            funSubPaint.setTextSize(40);
            funSubPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(funCompare, w / 2f, cardY + 330, funSubPaint);

            // ===== 底部免责声明 =====
            Paint footerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            footerPaint.setColor(0xFFCFD8DC);
            footerPaint.setTextSize(30);
            footerPaint.setTextAlign(Paint.Align.CENTER);
            String disclaimer = "* 数据基于医学研究估算（每支烟约减寿 11 分钟），仅供参考鼓励";
            canvas.drawText(disclaimer, w / 2f, h - 60, footerPaint);

            // 保存图片
            File dir = new File(getCacheDir(), "images");
            if (!dir.exists()) dir.mkdirs();
            File png = new File(dir, "extra_life_share_" + System.currentTimeMillis() + ".png");
            // try-with-resources closes the stream before the file is shared. The bitmap is
            // recycled afterwards because it is not used again.
            try (FileOutputStream fos = new FileOutputStream(png)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            bmp.recycle();

            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("image/*");
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", png);
            send.putExtra(Intent.EXTRA_STREAM, uri);
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(send, "分享「能多活多久」"));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
        }
    }

    /** 绘制统计卡片 */
    private void drawStatCard(Canvas canvas, String emoji, String value, String label,
                              int valueColor, int bgColor, float x, float y, float width) {
        // Draws a card with corner radius 24. The emoji, value and label rows sit at y + 60, + 120
        // and + 160, each centred on x + width / 2.
        float cardHeight = 180;
        
        // 卡片背景
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(bgColor);
        bgPaint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(new RectF(x, y, x + width, y + cardHeight), 24, 24, bgPaint);

        // Emoji
        Paint ePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ePaint.setTextSize(44);
        ePaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(emoji, x + width / 2, y + 60, ePaint);

        // 值
        Paint vPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        vPaint.setColor(valueColor);
        vPaint.setTextSize(52);
        vPaint.setTextAlign(Paint.Align.CENTER);
        vPaint.setTypeface(android.graphics.Typeface.create(android.graphics.Typeface.DEFAULT, android.graphics.Typeface.BOLD));
        canvas.drawText(value, x + width / 2, y + 120, vPaint);

        // 标签
        Paint lPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lPaint.setColor(0x99000000);
        lPaint.setTextSize(30);
        lPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(label, x + width / 2, y + 160, lPaint);
    }

    // ===== 说明按钮弹窗 =====
    private void showGuideDialog() {
        // A static guide whose layout holds its own close button; the window is made transparent
        // and full width like the record dialog.
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_quit_smoking_guide);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.findViewById(R.id.btn_guide_close).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Zero-pads month and day, so month 3 day 5 prints as "-03-05", the same form the date picker
     * callback writes.
     */
    private String formatDay(LocalDate d) {
        return String.format(Locale.CHINA, "%d-%02d-%02d", d.getYear(), d.getMonthValue(), d.getDayOfMonth());
    }

    /**
     * Stops the tick so nothing refreshes while the activity is not visible; onStart restarts it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(tick);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 刷新会员锁定状态
        refreshExtraLifeLockState();
        // Restarts the tick only when a profile exists; on the setup form there is no dashboard to
        // refresh.
        if (repository.loadProfile() != null) {
            handler.removeCallbacks(tick);
            handler.post(tick);
        }
    }
}
