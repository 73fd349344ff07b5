/*
 * Lets the user pick a start and an end date-time, through a date/time dialog or quick-fill
 * buttons, and shows the gap between them as days, months, years, hours and minutes. Every change
 * goes through applyPickedTime or swapTimes, and these call calculateAll only once both timestamps
 * are non-zero. When the screen is unlocked by VIP status or a watched ad, calculateAll also
 * counts weekdays, refreshes the birth-date panels and saves a history entry. The birth date and
 * the history list share one SharedPreferences file, and the birth picker, poster sharing and
 * history are each gated through ensureVip. A value of 0 in startMillis, endMillis or birthMillis
 * means "not set" throughout.
 */
package com.zenviria.workshop.newui.laboratory.date;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.newui.BaseActivity;
import com.zenviria.workshop.ui.membership.MembershipBenefitsActivity;
import com.zenviria.workshop.utils.DialogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;

public class DateIntervalActivity extends BaseActivity {

    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView dayShow;
    private TextView yearShow;
    private TextView monthShow;
    private TextView hourShow;
    private TextView minuteShow;
    private TextView tvResultHero;
    private TextView tvResultSub;
    private TextView tvBirthDate;
    private TextView tvLifeProgressLabel;
    private TextView tvZodiacFun;
    private TextView tvAnniversary;
    private TextView tvWorkday;
    private TextView tvDateVipTag;
    private View maskDateVip;
    private ProgressBar pbLifeProgress;

    /**
     * Epoch milliseconds of the chosen start; 0 means unset, and each feature checks for this
     * before using the value.
     */
    private long startMillis = 0;
    private long endMillis = 0;
    /**
     * Loaded from preferences in onCreate and always stored at local midnight of the picked day; 0
     * means no birth date.
     */
    private long birthMillis = 0;
    /**
     * Set to true only by the reward callback in showVipGate and never persisted, so the unlock
     * lasts only as long as this activity instance.
     */
    private boolean adUnlocked = false;

    private static final String PREF = "date_interval_play";
    private static final String KEY_BIRTH = "birth_millis";
    private static final String KEY_HISTORY = "history_json";
    /**
     * Caps the stored history list, counting the newest entry.
     */
    private static final int HISTORY_MAX = 10;
    /**
     * Denominator for life progress: 80 * 365 = 29200 days, with leap days ignored.
     */
    private static final long ASSUME_LIFE_YEARS = 80;

    private final SimpleDateFormat fmtFull = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    private final SimpleDateFormat fmtDate = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());

    /**
     * Twelve entries, indexed by (birth year - 1900) mod 12 in updateZodiacAndFun.
     */
    private static final String[] ZODIAC = {
            "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bindViews must run before loadBirth, setupListeners and the refresh calls, because they
        // all use the bound fields; loadBirth runs before refreshVipPanels so a saved birth date
        // is shown on open.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_interval_item);

        setupToolbar();
        setToolbarHomeNavigation(true);
        // The caller may pass a title in the intent; otherwise a fixed default title is used.
        String title = getIntent().getStringExtra("unitDataBeanTitle");
        setToolbarTitle(title != null ? title : "日期间隔");
        styleToolbar();

        bindViews();
        loadBirth();
        setupListeners();
        refreshVipUi();
        refreshVipPanels();
    }

    /**
     * Returns quietly when the layout has no toolbar; the light-status-bar flag makes the status
     * icons dark so they show on the light background colour.
     */
    private void styleToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar == null) {
            return;
        }
        toolbar.setBackgroundColor(Color.parseColor("#FDFBF7"));
        toolbar.setTitleTextColor(Color.parseColor("#4A4A4A"));
        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setTint(Color.parseColor("#4A4A4A"));
        }
        getWindow().setStatusBarColor(Color.parseColor("#FDFBF7"));
        getWindow().getDecorView().setSystemUiVisibility(
                android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    private void bindViews() {
        tvStartTime = findViewById(R.id.tv_start_time);
        tvEndTime = findViewById(R.id.tv_end_time);
        dayShow = findViewById(R.id.day_show);
        yearShow = findViewById(R.id.year_show);
        monthShow = findViewById(R.id.month_show);
        hourShow = findViewById(R.id.hour_show);
        minuteShow = findViewById(R.id.minute_show);
        tvResultHero = findViewById(R.id.tv_result_hero);
        tvResultSub = findViewById(R.id.tv_result_sub);
        tvBirthDate = findViewById(R.id.tv_birth_date);
        tvLifeProgressLabel = findViewById(R.id.tv_life_progress_label);
        tvZodiacFun = findViewById(R.id.tv_zodiac_fun);
        tvAnniversary = findViewById(R.id.tv_anniversary);
        tvWorkday = findViewById(R.id.tv_workday);
        tvDateVipTag = findViewById(R.id.tv_date_vip_tag);
        maskDateVip = findViewById(R.id.mask_date_vip);
        pbLifeProgress = findViewById(R.id.pb_life_progress);
    }

    /**
     * Quick buttons pass modes 0 to 3 to fillQuick; the three gated buttons call ensureVip first,
     * which opens the unlock dialog and returns false while locked.
     */
    private void setupListeners() {
        tvStartTime.setOnClickListener(v -> showDateTimePicker(true));
        tvEndTime.setOnClickListener(v -> showDateTimePicker(false));

        findViewById(R.id.btn_quick_now).setOnClickListener(v -> fillQuick(0));
        findViewById(R.id.btn_quick_today).setOnClickListener(v -> fillQuick(1));
        findViewById(R.id.btn_quick_yesterday).setOnClickListener(v -> fillQuick(2));
        findViewById(R.id.btn_quick_week).setOnClickListener(v -> fillQuick(3));
        findViewById(R.id.btn_swap).setOnClickListener(v -> swapTimes());

        tvBirthDate.setOnClickListener(v -> {
            if (!ensureVip("出生日期与人生进度")) {
                return;
            }
            showBirthPicker();
        });
        findViewById(R.id.btn_share_poster).setOnClickListener(v -> {
            if (!ensureVip("分享海报")) {
                return;
            }
            sharePoster();
        });
        findViewById(R.id.btn_history).setOnClickListener(v -> {
            if (!ensureVip("历史记录")) {
                return;
            }
            showHistory();
        });

        // The mask is null-checked because findViewById returns null when the layout lacks that
        // id; tapping it always opens the unlock dialog.
        if (maskDateVip != null) {
            maskDateVip.setOnClickListener(v -> showVipGate("趣味玩法"));
        }
    }

    /**
     * Builds the picker dialog from a layout holding a DatePicker and a TimePicker; both are
     * seeded from the current value of the chosen side, or from the current time when that side is
     * still 0.
     */
    private void showDateTimePicker(boolean isStart) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustomTheme);
        View view = View.inflate(this, R.layout.time_choose, null);
        DatePicker datePicker = view.findViewById(R.id.date_picker);
        TimePicker timePicker = view.findViewById(R.id.time_picker);
        builder.setView(view);

        Calendar cal = Calendar.getInstance();
        long base = isStart ? startMillis : endMillis;
        if (base > 0) {
            cal.setTimeInMillis(base);
        }
        datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
        timePicker.setIs24HourView(true);
        timePicker.setHour(cal.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(cal.get(Calendar.MINUTE));

        builder.setTitle(isStart ? "选择开始时间" : "选择结束时间");
        builder.setPositiveButton(getString(R.string.queding), (dialog, which) -> {
            // Seconds and milliseconds are zeroed so picked values are minute-exact, matching the
            // values fillQuick produces.
            Calendar picked = Calendar.getInstance();
            int hour = timePicker.getHour();
            int minute = timePicker.getMinute();
            picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                    hour, minute, 0);
            picked.set(Calendar.MILLISECOND, 0);
            applyPickedTime(picked.getTimeInMillis(), isStart);
            dialog.cancel();
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    /**
     * Writes the timestamp into the chosen field and label, then recomputes only when both sides
     * are set, so picking the first side shows no result yet.
     */
    private void applyPickedTime(long millis, boolean isStart) {
        if (isStart) {
            startMillis = millis;
            tvStartTime.setText(fmtFull.format(new Date(millis)));
        } else {
            endMillis = millis;
            tvEndTime.setText(fmtFull.format(new Date(millis)));
        }
        if (startMillis > 0 && endMillis > 0) {
            calculateAll();
        }
    }

    /**
     * Mode 0 sets only the end to now, truncated to the minute; modes 1 to 3 set only the start,
     * to today's midnight, yesterday's midnight, or exactly seven days before now. Because modes 1
     * to 3 leave the end untouched, they trigger a calculation only if an end was already chosen.
     * The toast is shown for every mode, including unknown ones.
     */
    private void fillQuick(int mode) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long end = cal.getTimeInMillis();
        long start;

        switch (mode) {
            case 0:
                applyPickedTime(end, false);
                break;
            case 1:
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                start = cal.getTimeInMillis();
                applyPickedTime(start, true);
                break;
            case 2:
                cal.add(Calendar.DAY_OF_MONTH, -1);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                start = cal.getTimeInMillis();
                applyPickedTime(start, true);
                break;
            case 3:
                cal.add(Calendar.DAY_OF_MONTH, -7);
                start = cal.getTimeInMillis();
                applyPickedTime(start, true);
                break;
            default:
                break;
        }
        Toast.makeText(this, "已填充快捷时间", Toast.LENGTH_SHORT).show();
    }

    /**
     * Exchanges the two sides. If only one side is set, it moves to the other side and the emptied
     * label is cleared. Recalculation happens only when both sides hold values.
     */
    private void swapTimes() {
        if (startMillis == 0 && endMillis == 0) {
            return;
        }
        long tmp = startMillis;
        startMillis = endMillis;
        endMillis = tmp;
        tvStartTime.setText(startMillis > 0 ? fmtFull.format(new Date(startMillis)) : "");
        tvEndTime.setText(endMillis > 0 ? fmtFull.format(new Date(endMillis)) : "");
        if (startMillis > 0 && endMillis > 0) {
            calculateAll();
        }
    }

    /**
     * Every unit comes from integer division of the absolute gap, so a reversed range gives the
     * same numbers and differs only in the prefix tip. Years are fixed at 365 days and months at
     * 30 days. Example: a gap of 400 days, 5 hours and 7 minutes gives totalDay 400, totalHour
     * 9605, totalYear 1 with 35 days left, which is 1 month and 5 days, and totalMonth 13 with 10
     * days left.
     */
    private void calculateAll() {
        long start = startMillis;
        long end = endMillis;
        long diffMillis = Math.abs(end - start);
        boolean reversed = end < start;

        long diffSecond = diffMillis / 1000;
        long totalMinute = diffSecond / 60;
        long totalHour = totalMinute / 60;
        long minuteInHourNotFull = totalMinute % 60;
        long totalDay = totalHour / 24;
        long hourInDayNotFull = totalHour % 24;
        long totalYear = totalDay / 365;
        long dayNotFullYear = totalDay % 365;
        long month = dayNotFullYear / 30;
        long dayNotFull = dayNotFullYear % 30;
        long totalMonth = totalDay / 30;
        long dayNotFullMonth = totalDay % 30;
        long hour = hourInDayNotFull;
        long minute = minuteInHourNotFull;

        String reverseTip = reversed ? "（结束早于开始）" : "";
        dayShow.setText(totalDay + " 天");
        monthShow.setText(totalMonth + " 月 " + dayNotFullMonth + " 天");
        yearShow.setText(totalYear + " 年 " + month + " 月 " + dayNotFull + " 天");
        hourShow.setText(totalHour + " 小时 " + minute + " 分钟");
        minuteShow.setText(totalMinute + " 分钟");

        tvResultHero.setText(totalDay + " 天");
        // The remainder line is appended only when the leftover hours or minutes are non-zero.
        tvResultSub.setText(reverseTip + totalHour + " 小时 · " + totalMinute + " 分钟"
                + (hour > 0 || minute > 0 ? "\n其中零头 " + hour + " 小时 " + minute + " 分钟" : ""));

        // Workday stats are written first, and refreshVipPanels leaves tvWorkday alone here
        // because both times are set. refreshVipPanels also recomputes the interval's share of
        // life with the new gap, and the history entry is saved last.
        if (isUnlocked()) {
            updateWorkdayStats(start, end);
            refreshVipPanels();
            saveHistoryEntry();
        }
    }

    /**
     * Truncates both ends to local midnight and walks one calendar day at a time, with both end
     * days included, so cost grows with the number of days. Example: Friday 18:00 to the following
     * Monday 09:00 visits Fri, Sat, Sun and Mon, giving 2 workdays and 2 weekend days.
     */
    private void updateWorkdayStats(long start, long end) {
        long from = Math.min(start, end);
        long to = Math.max(start, end);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(from);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(to);
        endCal.set(Calendar.HOUR_OF_DAY, 0);
        endCal.set(Calendar.MINUTE, 0);
        endCal.set(Calendar.SECOND, 0);
        endCal.set(Calendar.MILLISECOND, 0);
        int workdays = 0;
        int weekends = 0;
        while (!c.after(endCal)) {
            int dow = c.get(Calendar.DAY_OF_WEEK);
            if (dow == Calendar.SATURDAY || dow == Calendar.SUNDAY) {
                weekends++;
            } else {
                workdays++;
            }
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        tvWorkday.setText("工作日统计：工作日 " + workdays + " 天 · 周末 " + weekends + " 天");
    }

    /**
     * With no saved birth date, the picker starts at 1 January 1995. The chosen day is stored at
     * local midnight, written to preferences with apply(), and then the panels are redrawn.
     */
    private void showBirthPicker() {
        Calendar c = Calendar.getInstance();
        if (birthMillis > 0) {
            c.setTimeInMillis(birthMillis);
        } else {
            c.set(1995, Calendar.JANUARY, 1);
        }
        DatePicker datePicker = new DatePicker(this);
        datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
        new AlertDialog.Builder(this, R.style.AlertDialogCustomTheme)
                .setTitle("设置出生日期")
                .setView(datePicker)
                .setPositiveButton("确定", (d, w) -> {
                    Calendar picked = Calendar.getInstance();
                    picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0, 0);
                    picked.set(Calendar.MILLISECOND, 0);
                    birthMillis = picked.getTimeInMillis();
                    getSharedPreferences(PREF, MODE_PRIVATE).edit().putLong(KEY_BIRTH, birthMillis).apply();
                    refreshVipPanels();
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void loadBirth() {
        // Returns 0 when no birth date was ever saved, which the panels treat as unset.
        birthMillis = getSharedPreferences(PREF, MODE_PRIVATE).getLong(KEY_BIRTH, 0);
    }

    /**
     * With a birth date, fills the progress, zodiac and anniversary panels; without one, shows
     * placeholders. The workday text is reset only while the interval is incomplete, so after a
     * calculation the last stats stay visible.
     */
    private void refreshVipPanels() {
        if (birthMillis > 0) {
            tvBirthDate.setText(fmtDate.format(new Date(birthMillis)));
            updateLifeProgress();
            updateZodiacAndFun();
            updateAnniversary();
        } else {
            tvBirthDate.setText("");
            tvBirthDate.setHint("点击设置出生日期");
            tvLifeProgressLabel.setText("人生进度：设置生日后显示");
            pbLifeProgress.setProgress(0);
            tvZodiacFun.setText("属相与趣味文案会显示在这里");
            tvAnniversary.setText("纪念日：距下次生日 —");
        }
        if (startMillis == 0 || endMillis == 0) {
            tvWorkday.setText("工作日统计：先完成日期间隔计算");
        }
    }

    /**
     * Lived days are floored whole days, and the percentage is integer-divided and clamped to
     * 0..100. Example: 10000 lived days gives 10000 * 100 / 29200 = 34. A birth date not earlier
     * than now only changes the label.
     */
    private void updateLifeProgress() {
        long now = System.currentTimeMillis();
        if (birthMillis <= 0 || now <= birthMillis) {
            tvLifeProgressLabel.setText("人生进度：出生日期无效");
            return;
        }
        long livedDays = (now - birthMillis) / (24L * 3600 * 1000);
        long assumeDays = ASSUME_LIFE_YEARS * 365;
        int percent = (int) Math.min(100, Math.max(0, livedDays * 100 / assumeDays));
        pbLifeProgress.setProgress(percent);
        tvLifeProgressLabel.setText(String.format(Locale.CHINA,
                "人生进度：已走过 %d 天 · 约 %d%%（按 %d 岁估算）", livedDays, percent, ASSUME_LIFE_YEARS));
    }

    private void updateZodiacAndFun() {
        Calendar birthCal = Calendar.getInstance();
        birthCal.setTimeInMillis(birthMillis);
        int birthYear = birthCal.get(Calendar.YEAR);
        // floorMod keeps the index in 0..11 even for years before 1900. Example: 1995 gives 95 mod
        // 12 = 11, the last entry, and 1899 gives -1, which maps to 11.
        String zodiac = ZODIAC[Math.floorMod(birthYear - 1900, 12)];
        Calendar nowCal = Calendar.getInstance();
        // Age is the difference in years, minus one when today's day-of-year is earlier than the
        // birth day-of-year; the text then shows age + 1.
        int age = nowCal.get(Calendar.YEAR) - birthYear;
        if (nowCal.get(Calendar.DAY_OF_YEAR) < birthCal.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        long livedDays = (System.currentTimeMillis() - birthMillis) / (24L * 3600 * 1000);
        String moreFun = "";
        // Only when an interval exists: its whole-day length as a percentage of lived days, or 0
        // when lived days is 0. Example: 365 of 10000 days gives 3.65%.
        if (startMillis > 0 && endMillis > 0) {
            long span = Math.abs(endMillis - startMillis) / (24L * 3600 * 1000);
            double pct = livedDays > 0 ? (double) span * 100 / livedDays : 0;
            moreFun = "\n这段间隔约合你人生的 " + String.format(Locale.CHINA, "%.2f%%", pct);
        }
        tvZodiacFun.setTextColor(Color.parseColor("#4A4A4A"));
        tvZodiacFun.setText(String.format(Locale.CHINA,
                "属相：%s · 虚岁约 %d 岁\n已经认真活过 %d 天%s",
                zodiac, age + 1, livedDays, moreFun));
    }

    /**
     * Sets this year's birthday at midnight and moves it one year ahead when it is today or
     * already past, so on the birthday itself the countdown shows the following year. Example:
     * born 1995-03-10, today 2024-05-01 gives next 2025-03-10, and the displayed age is 30.
     */
    private void updateAnniversary() {
        Calendar birthCal = Calendar.getInstance();
        birthCal.setTimeInMillis(birthMillis);
        Calendar next = Calendar.getInstance();
        next.set(Calendar.MONTH, birthCal.get(Calendar.MONTH));
        next.set(Calendar.DAY_OF_MONTH, birthCal.get(Calendar.DAY_OF_MONTH));
        next.set(Calendar.HOUR_OF_DAY, 0);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        if (!next.after(today)) {
            next.add(Calendar.YEAR, 1);
        }
        // Both calendars are at midnight, so the division gives whole days.
        long daysLeft = (next.getTimeInMillis() - today.getTimeInMillis()) / (24L * 3600 * 1000);
        int once = next.get(Calendar.YEAR) - birthCal.get(Calendar.YEAR);
        tvAnniversary.setText(String.format(Locale.CHINA,
                "纪念日：距下次生日还有 %d 天（将满 %d 岁）", daysLeft, once));
    }

    /**
     * Rebuilds the list with the new entry first, then older entries in order with exact
     * duplicates of the new string skipped, stopping at HISTORY_MAX. Any parse or storage
     * exception is swallowed, so the calculation display is unaffected.
     */
    private void saveHistoryEntry() {
        if (startMillis == 0 || endMillis == 0) {
            return;
        }
        try {
            SharedPreferences sp = getSharedPreferences(PREF, MODE_PRIVATE);
            JSONArray old = new JSONArray(sp.getString(KEY_HISTORY, "[]"));
            String entry = fmtFull.format(new Date(startMillis)) + " → " + fmtFull.format(new Date(endMillis))
                    + " · " + (Math.abs(endMillis - startMillis) / (24L * 3600 * 1000)) + "天";
            JSONArray next = new JSONArray();
            next.put(entry);
            for (int i = 0; i < old.length() && next.length() < HISTORY_MAX; i++) {
                String item = old.optString(i);
                if (!entry.equals(item)) {
                    next.put(item);
                }
            }
            sp.edit().putString(KEY_HISTORY, next.toString()).apply();
        } catch (Exception ignored) {
        }
    }

    /**
     * Lists stored entries newest first in a read-only dialog, since the item click listener is
     * null. An empty list shows a toast instead, and a parse failure shows an error toast.
     */
    private void showHistory() {
        try {
            SharedPreferences sp = getSharedPreferences(PREF, MODE_PRIVATE);
            JSONArray arr = new JSONArray(sp.getString(KEY_HISTORY, "[]"));
            if (arr.length() == 0) {
                Toast.makeText(this, "暂无历史记录", Toast.LENGTH_SHORT).show();
                return;
            }
            CharSequence[] items = new CharSequence[arr.length()];
            for (int i = 0; i < arr.length(); i++) {
                items[i] = arr.optString(i);
            }
            new AlertDialog.Builder(this, R.style.AlertDialogCustomTheme)
                    .setTitle("最近计算")
                    .setItems(items, null)
                    .setPositiveButton("关闭", null)
                    .show();
        } catch (Exception e) {
            Toast.makeText(this, "历史读取失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requires both times. Drawing, the PNG write and the share intent all run on a new thread.
     * The file in the cache "share" folder is overwritten on each share. The FileProvider
     * authority is the package name plus ".fileprovider", which must match a declared provider for
     * getUriForFile to succeed. Failures are reported through runOnUiThread.
     */
    private void sharePoster() {
        if (startMillis == 0 || endMillis == 0) {
            Toast.makeText(this, "请先完成日期间隔计算", Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(() -> {
            try {
                Bitmap bitmap = createPosterBitmap();
                File dir = new File(getCacheDir(), "share");
                dir.mkdirs();
                File file = new File(dir, "date_interval.png");
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                bitmap.recycle();
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/png");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "分享日期间隔"));
            } catch (Exception e) {
                runOnUiThread(() -> Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show());
            }
        }).start();
    }

    /**
     * Draws a fixed 1080x1440 poster: a vertical gradient background and a rounded card inset 80
     * px on each side, 160 px from the top and 200 px from the bottom, with all text centred at x
     * = 540.
     */
    private Bitmap createPosterBitmap() {
        int w = 1080;
        int h = 1440;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setShader(new LinearGradient(0, 0, 0, h,
                0xFFFDFBF7, 0xFFF5F0E1, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, bgPaint);

        Paint cardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cardPaint.setColor(0xFFFDFBF7);
        canvas.drawRoundRect(80, 160, w - 80, h - 200, 40, 40, cardPaint);
        Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(3);
        stroke.setColor(0xFFE8E0D0);
        canvas.drawRoundRect(80, 160, w - 80, h - 200, 40, 40, stroke);

        Paint title = new Paint(Paint.ANTI_ALIAS_FLAG);
        title.setColor(0xFF4A4A4A);
        title.setTextSize(64);
        title.setFakeBoldText(true);
        title.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("日期间隔", w / 2f, 280, title);

        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setColor(0xFFA09D98);
        line.setTextSize(36);
        line.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(fmtFull.format(new Date(startMillis)), w / 2f, 380, line);
        canvas.drawText("↓", w / 2f, 450, line);
        canvas.drawText(fmtFull.format(new Date(endMillis)), w / 2f, 520, line);

        // Recomputed from the fields rather than read from the views, so the headline matches
        // calculateAll's totalDay.
        long totalDay = Math.abs(endMillis - startMillis) / (24L * 3600 * 1000);
        Paint big = new Paint(Paint.ANTI_ALIAS_FLAG);
        big.setColor(0xFF4A4A4A);
        big.setTextSize(120);
        big.setFakeBoldText(true);
        big.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(totalDay + " 天", w / 2f, 720, big);

        Paint body = new Paint(Paint.ANTI_ALIAS_FLAG);
        body.setColor(0xFF4A4A4A);
        body.setTextSize(40);
        body.setTextAlign(Paint.Align.CENTER);
        // These lines copy the labels' current text, so the poster reflects the most recent
        // calculateAll.
        canvas.drawText(dayShow.getText().toString(), w / 2f, 820, body);
        canvas.drawText(yearShow.getText().toString(), w / 2f, 890, body);
        canvas.drawText(hourShow.getText().toString(), w / 2f, 960, body);

        // Birth lines appear only when unlocked and a birth date exists; only the first line of
        // the zodiac text is drawn.
        if (isUnlocked() && birthMillis > 0) {
            body.setColor(0xFFA09D98);
            body.setTextSize(34);
            canvas.drawText(tvZodiacFun.getText().toString().split("\n")[0], w / 2f, 1080, body);
            canvas.drawText(tvAnniversary.getText().toString(), w / 2f, 1140, body);
        }

        Paint footer = new Paint(Paint.ANTI_ALIAS_FLAG);
        footer.setColor(0xFFB7C9B1);
        footer.setTextSize(32);
        footer.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("来自实验室 · 日期间隔", w / 2f, h - 120, footer);
        return bitmap;
    }

    private boolean isUnlocked() {
        // True for VIP users or after an ad unlock in this activity instance.
        return UserManager.getInstance().isVip() || adUnlocked;
    }

    /**
     * Returns whether the feature may run, and opens the unlock dialog as a side effect when it
     * may not.
     */
    private boolean ensureVip(String feature) {
        if (isUnlocked()) {
            return true;
        }
        showVipGate(feature);
        return false;
    }

    /**
     * Passes three actions to DialogUtils: the first opens the reward-ad screen, the second grants
     * the ad unlock, and the third opens the membership page.
     */
    private void showVipGate(String feature) {
        DialogUtils.showRewardVideoDialog(this,
                "解锁「" + feature + "」",
                "开通会员可使用人生进度、属相、工作日统计、分享海报、历史记录\n也可观看广告临时解锁",
                v -> startActivity(new Intent(this, MediationRewardActivity.class)),
                () -> {
                    // The flag is set before the finishing check, so it holds even if the UI
                    // refresh is skipped. With both times set, calculateAll also fills the workday
                    // stats and saves history; otherwise only the panels are refreshed.
                    adUnlocked = true;
                    if (isFinishing()) {
                        return;
                    }
                    refreshVipUi();
                    if (startMillis > 0 && endMillis > 0) {
                        calculateAll();
                    } else {
                        refreshVipPanels();
                    }
                    Toast.makeText(this, "已临时解锁全部功能", Toast.LENGTH_SHORT).show();
                },
                () -> startActivity(new Intent(this, MembershipBenefitsActivity.class)));
    }

    /**
     * Hides the VIP tag and the feature mask when unlocked, and shows them otherwise; both views
     * are null-checked.
     */
    private void refreshVipUi() {
        boolean unlocked = isUnlocked();
        if (tvDateVipTag != null) {
            tvDateVipTag.setVisibility(unlocked ? View.GONE : View.VISIBLE);
        }
        if (maskDateVip != null) {
            maskDateVip.setVisibility(unlocked ? View.GONE : View.VISIBLE);
        }
    }
}
