/*
 * Collects a letter to be delivered at a future moment: an email, title, optional recipient and up
 * to 500 characters of content, plus an unlock date and time. The date comes from a custom
 * calendar dialog or from quick day-offset buttons, and the time comes from a stepper dialog. Both
 * write the shared selected* fields and the dateSelected/timeSelected flags, which sealLetter
 * later reads. sealLetter validates the form in a fixed order, requires the unlock moment to be in
 * the future, and gates on VIP status or an ad unlock. It then saves the letter locally and, when
 * a login token exists, also creates a matching server anniversary and saves again with the
 * returned id.
 */
package com.zenviria.workshop.newui.laboratory.futureletter;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.ui.membership.MembershipBenefitsActivity;
import com.zenviria.workshop.utils.DialogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class WriteLetterActivity extends AppCompatActivity {

    private EditText etEmail;
    private EditText etTitle;
    private EditText etRecipient;
    private EditText etContent;
    private TextView tvCharCount;
    private TextView tvUnlockDate;
    private TextView tvUnlockTime;

    private CalendarAdapter calendarAdapter;
    private Dialog dateDialog;

    /**
     * Confirmed unlock date. The month is zero-based as in Calendar.MONTH, so the display adds
     * one. These values are only meaningful once dateSelected is true.
     */
    private int selectedYear, selectedMonth, selectedDay;
    /**
     * Date tapped in the open calendar dialog but not yet confirmed. It is copied from the
     * selected* fields when the dialog opens and copied back to them on confirm.
     */
    private int pendingYear, pendingMonth, pendingDay;
    private boolean pendingSelected = false;
    /**
     * Confirmed unlock time, starting at 9:00. sealLetter only accepts it once timeSelected is
     * true.
     */
    private int selectedHour = 9, selectedMinute = 0;
    /**
     * Month currently shown by the calendar dialog, separate from any selection. The previous and
     * next buttons keep the month in 0..11 and carry the change into the year.
     */
    private int calendarYear, calendarMonth;
    private boolean dateSelected = false;
    private boolean timeSelected = false;
    /**
     * Set only by the reward-video completion handler in showVipDialog and never persisted, so it
     * lasts for this activity instance only.
     */
    private boolean adUnlocked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_letter);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("写信");
        }
        toolbar.setNavigationOnClickListener(v -> finish());
        styleToolbar(toolbar);

        etEmail = findViewById(R.id.etEmail);
        etTitle = findViewById(R.id.etTitle);
        etRecipient = findViewById(R.id.etRecipient);
        etContent = findViewById(R.id.etContent);
        tvCharCount = findViewById(R.id.tvCharCount);
        tvUnlockDate = findViewById(R.id.tvUnlockDate);
        tvUnlockTime = findViewById(R.id.tvUnlockTime);

        etContent.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            // The counter shows the raw length against 500 and changes colour past 450 characters,
            // for example at 451. The limit itself is enforced only in sealLetter, on the trimmed
            // text.
            @Override public void afterTextChanged(Editable s) {
                int len = s.length();
                tvCharCount.setText(len + " / 500");
                tvCharCount.setTextColor(len > 450 ? 0xFFC9A09A : 0xFFA09D98);
            }
        });

        tvUnlockDate.setOnClickListener(v -> showDatePicker());
        tvUnlockTime.setOnClickListener(v -> showTimePicker());

        // Quick buttons set the date directly, without opening the dialog, as an offset in days
        // from now.
        findViewById(R.id.btn1Day).setOnClickListener(v -> setQuickDate(1));
        findViewById(R.id.btn7Days).setOnClickListener(v -> setQuickDate(7));
        findViewById(R.id.btn30Days).setOnClickListener(v -> setQuickDate(30));
        findViewById(R.id.btn365Days).setOnClickListener(v -> setQuickDate(365));

        findViewById(R.id.btnSealLetter).setOnClickListener(v -> sealLetter());
    }

    private void styleToolbar(Toolbar toolbar) {
        toolbar.setBackgroundColor(Color.parseColor("#FDFBF7"));
        toolbar.setTitleTextColor(Color.parseColor("#4A4A4A"));
        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setTint(Color.parseColor("#4A4A4A"));
        }
        // The light-status-bar flag gives dark status icons so they stay visible over the light
        // bar colour.
        getWindow().setStatusBarColor(Color.parseColor("#FDFBF7"));
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    private void showDatePicker() {
        // A new dialog is built on every open. It must be stored in the field before buildCalendar
        // runs, because buildCalendar reads its views through dateDialog.
        dateDialog = new Dialog(this);
        dateDialog.requestWindowFeature(1);
        dateDialog.setContentView(R.layout.dialog_date_picker);
        dateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        android.util.DisplayMetrics dm = getResources().getDisplayMetrics();
        // The dialog width is 88% of the screen width, and its height wraps the content.
        dateDialog.getWindow().setLayout((int)(dm.widthPixels * 0.88), android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        dateDialog.setCanceledOnTouchOutside(true);

        RecyclerView rv = dateDialog.findViewById(R.id.rv_dates);
        // Seven columns, one per weekday, so the blank leading items from buildCalendar push day 1
        // under its weekday.
        rv.setLayoutManager(new GridLayoutManager(this, 7));
        // Tapping a day holds a pending selection and highlights it, but the stored selection and
        // display text change only on confirm.
        pendingYear = selectedYear;
        pendingMonth = selectedMonth;
        pendingDay = selectedDay;
        pendingSelected = dateSelected;
        // The tap handler only moves the pending selection and highlight. It reads the
        // calendarAdapter field, which is assigned before any tap can arrive.
        calendarAdapter = new CalendarAdapter((y, m, d) -> {
            pendingYear = y;
            pendingMonth = m;
            pendingDay = d;
            pendingSelected = true;
            calendarAdapter.setSelected(y, m, d);
        });
        rv.setAdapter(calendarAdapter);

        // The calendar always opens on the current month, even when a confirmed date lies in
        // another month.
        Calendar now = Calendar.getInstance();
        calendarYear = now.get(Calendar.YEAR);
        calendarMonth = now.get(Calendar.MONTH);

        buildCalendar();

        dateDialog.findViewById(R.id.btn_prev_month).setOnClickListener(v -> {
            calendarMonth--;
            // Going back from January (0) shows December (11) of the previous year.
            if (calendarMonth < 0) { calendarMonth = 11; calendarYear--; }
            buildCalendar();
        });
        dateDialog.findViewById(R.id.btn_next_month).setOnClickListener(v -> {
            calendarMonth++;
            if (calendarMonth > 11) { calendarMonth = 0; calendarYear++; }
            buildCalendar();
        });
        dateDialog.findViewById(R.id.btn_today).setOnClickListener(v -> {
            Calendar cal = Calendar.getInstance();
            calendarYear = cal.get(Calendar.YEAR);
            calendarMonth = cal.get(Calendar.MONTH);
            buildCalendar();
        });
        // Closing drops any pending tap, and the next open reloads the pending values from the
        // confirmed ones.
        dateDialog.findViewById(R.id.btn_close_date_picker).setOnClickListener(v -> dateDialog.dismiss());
        dateDialog.findViewById(R.id.btn_confirm_date).setOnClickListener(v -> {
            // pendingSelected is true if a date was confirmed earlier or a day was tapped in this
            // session.
            if (!pendingSelected) {
                Toast.makeText(this, "请选择一个日期", Toast.LENGTH_SHORT).show();
                return;
            }
            selectedYear = pendingYear;
            selectedMonth = pendingMonth;
            selectedDay = pendingDay;
            dateSelected = true;
            updateDateDisplay();
            dateDialog.dismiss();
        });

        dateDialog.show();
    }

    /**
     * Rebuilds the grid for calendarYear/calendarMonth each time the shown month changes, then
     * restores the highlight.
     */
    private void buildCalendar() {
        TextView tvYearMonth = dateDialog.findViewById(R.id.tv_year_month);
        String[] months = {"1月","2月","3月","4月","5月","6月","7月","8月","9月","10月","11月","12月"};
        tvYearMonth.setText(calendarYear + "年 " + months[calendarMonth]);

        Calendar today = Calendar.getInstance();
        int todayDay = today.get(Calendar.DAY_OF_MONTH);
        int todayMonth = today.get(Calendar.MONTH);
        int todayYear = today.get(Calendar.YEAR);

        List<CalendarAdapter.DayItem> days = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        // Only the date part matters here. The time-of-day fields keep their current values.
        cal.set(calendarYear, calendarMonth, 1);
        // DAY_OF_WEEK is 1 for Sunday, so this counts the blank cells in a Sunday-first grid. For
        // example, a month starting on Wednesday (4) gets 3 blanks.
        int firstDow = cal.get(Calendar.DAY_OF_WEEK) - 1;
        int maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        for (int i = 0; i < firstDow; i++) {
            // Placeholder cells use day 0 with both flags false.
            days.add(new CalendarAdapter.DayItem(0, 0, 0, false, false));
        }
        for (int d = 1; d <= maxDay; d++) {
            boolean isToday = (d == todayDay && calendarMonth == todayMonth && calendarYear == todayYear);
            Calendar compare = Calendar.getInstance();
            // A day counts as past only after 23:59:59 on that day. Today therefore compares later
            // than now and is not marked past.
            compare.set(calendarYear, calendarMonth, d, 23, 59, 59);
            boolean isPast = compare.getTimeInMillis() < System.currentTimeMillis();
            days.add(new CalendarAdapter.DayItem(d, calendarYear, calendarMonth, isToday, isPast));
        }

        calendarAdapter.setDays(days);
        // The highlight is restored only when the shown month contains the pending selection. Other
        // months appear unselected.
        if (pendingSelected && pendingYear == calendarYear && pendingMonth == calendarMonth) {
            calendarAdapter.setSelected(pendingYear, pendingMonth, pendingDay);
        }
    }

    /**
     * Edits run on local copies, starting from the confirmed time or 9:00. The stored time changes
     * only when the user confirms.
     */
    private void showTimePicker() {
        Dialog timeDialog = new Dialog(this);
        timeDialog.requestWindowFeature(1);
        timeDialog.setContentView(R.layout.dialog_time_picker);
        timeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        android.util.DisplayMetrics dm = getResources().getDisplayMetrics();
        timeDialog.getWindow().setLayout((int)(dm.widthPixels * 0.85), android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        timeDialog.setCanceledOnTouchOutside(true);

        // One-element arrays let the click lambdas change the values, since captured locals must
        // be effectively final.
        int[] tmpHour = {timeSelected ? selectedHour : 9};
        int[] tmpMinute = {timeSelected ? selectedMinute : 0};

        TextView tvHour = timeDialog.findViewById(R.id.tv_hour);
        TextView tvMinute = timeDialog.findViewById(R.id.tv_minute);

        updateTimeText(tvHour, tvMinute, tmpHour[0], tmpMinute[0]);

        timeDialog.findViewById(R.id.btn_hour_up).setOnClickListener(v -> {
            // Hours wrap forward, so 23 goes to 0.
            tmpHour[0] = (tmpHour[0] + 1) % 24;
            updateTimeText(tvHour, tvMinute, tmpHour[0], tmpMinute[0]);
        });
        timeDialog.findViewById(R.id.btn_hour_down).setOnClickListener(v -> {
            // Adding 23 before taking mod 24 steps back without a negative result: 0 becomes 23.
            tmpHour[0] = (tmpHour[0] + 23) % 24;
            updateTimeText(tvHour, tvMinute, tmpHour[0], tmpMinute[0]);
        });
        timeDialog.findViewById(R.id.btn_minute_up).setOnClickListener(v -> {
            tmpMinute[0] = (tmpMinute[0] + 1) % 60;
            updateTimeText(tvHour, tvMinute, tmpHour[0], tmpMinute[0]);
        });
        timeDialog.findViewById(R.id.btn_minute_down).setOnClickListener(v -> {
            // The same trick for minutes: 0 becomes 59.
            tmpMinute[0] = (tmpMinute[0] + 59) % 60;
            updateTimeText(tvHour, tvMinute, tmpHour[0], tmpMinute[0]);
        });

        // Each preset sets the hour with minute 0 in the dialog only. It still needs confirming.
        timeDialog.findViewById(R.id.btn_time_morning).setOnClickListener(v -> {
            tmpHour[0] = 8;
            tmpMinute[0] = 0;
            updateTimeText(tvHour, tvMinute, tmpHour[0], tmpMinute[0]);
        });
        timeDialog.findViewById(R.id.btn_time_noon).setOnClickListener(v -> {
            tmpHour[0] = 12;
            tmpMinute[0] = 0;
            updateTimeText(tvHour, tvMinute, tmpHour[0], tmpMinute[0]);
        });
        timeDialog.findViewById(R.id.btn_time_evening).setOnClickListener(v -> {
            tmpHour[0] = 18;
            tmpMinute[0] = 0;
            updateTimeText(tvHour, tvMinute, tmpHour[0], tmpMinute[0]);
        });
        timeDialog.findViewById(R.id.btn_time_night).setOnClickListener(v -> {
            tmpHour[0] = 21;
            tmpMinute[0] = 0;
            updateTimeText(tvHour, tvMinute, tmpHour[0], tmpMinute[0]);
        });

        // Closing discards the temporary values.
        timeDialog.findViewById(R.id.btn_close_time_picker).setOnClickListener(v -> timeDialog.dismiss());
        timeDialog.findViewById(R.id.btn_confirm_time).setOnClickListener(v -> {
            selectedHour = tmpHour[0];
            selectedMinute = tmpMinute[0];
            timeSelected = true;
            updateTimeDisplay();
            timeDialog.dismiss();
        });

        timeDialog.show();
    }

    private void updateTimeText(TextView tvH, TextView tvM, int h, int m) {
        // Zero-pads to two digits, for example 9 becomes "09".
        tvH.setText(String.format("%02d", h));
        tvM.setText(String.format("%02d", m));
    }

    private void updateDateDisplay() {
        if (dateSelected) {
            // For example, selectedMonth 0 and day 5 show as month "01" and day "05".
            tvUnlockDate.setText(String.format(Locale.getDefault(), "%d年%02d月%02d日",
                    selectedYear, selectedMonth + 1, selectedDay));
            tvUnlockDate.setTextColor(0xFF4A4A4A);
        }
    }

    private void updateTimeDisplay() {
        if (timeSelected) {
            tvUnlockTime.setText(String.format(Locale.getDefault(), "%02d:%02d", selectedHour, selectedMinute));
            tvUnlockTime.setTextColor(0xFF4A4A4A);
        }
    }

    /**
     * Calendar.add rolls over month and year ends, so 30 days from January 15 gives February 14.
     */
    private void setQuickDate(int daysFromNow) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, daysFromNow);
        selectedYear = cal.get(Calendar.YEAR);
        selectedMonth = cal.get(Calendar.MONTH);
        selectedDay = cal.get(Calendar.DAY_OF_MONTH);
        dateSelected = true;
        // If no time was chosen yet, the time defaults to 9:00 and is marked selected, so a quick
        // date alone passes both checks in sealLetter. A time chosen earlier is kept.
        if (!timeSelected) {
            selectedHour = 9;
            selectedMinute = 0;
            timeSelected = true;
            updateTimeDisplay();
        }
        updateDateDisplay();
    }

    /**
     * Checks run in order, and the first failure shows a toast and returns. The recipient is never
     * checked, so it may be empty.
     */
    private void sealLetter() {
        String email = etEmail.getText().toString().trim();
        String title = etTitle.getText().toString().trim();
        String content = etContent.getText().toString().trim();
        String recipient = etRecipient.getText().toString().trim();

        if (email.isEmpty()) {
            Toast.makeText(this, "请输入收信邮箱", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(this, "请输入正确的邮箱地址", Toast.LENGTH_SHORT).show();
            return;
        }
        if (title.isEmpty()) {
            Toast.makeText(this, "请输入信件标题", Toast.LENGTH_SHORT).show();
            return;
        }
        if (content.isEmpty()) {
            Toast.makeText(this, "请输入信件内容", Toast.LENGTH_SHORT).show();
            return;
        }
        if (content.length() > 500) {
            Toast.makeText(this, "信件内容不能超过 500 字", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!dateSelected) {
            Toast.makeText(this, "请选择提醒日期", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!timeSelected) {
            Toast.makeText(this, "请选择提醒时间", Toast.LENGTH_SHORT).show();
            return;
        }

        Calendar unlockCal = Calendar.getInstance();
        // The unlock moment combines the confirmed date and time with seconds set to 0.
        unlockCal.set(selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute, 0);
        long unlockTime = unlockCal.getTimeInMillis();

        // Catches a date of today with an hour already passed, or a calendar day picked earlier
        // today.
        if (unlockTime <= System.currentTimeMillis()) {
            Toast.makeText(this, "提醒时间必须在当前时间之后", Toast.LENGTH_SHORT).show();
            return;
        }

        // The gate runs only after every field is valid. An ad unlock sets a flag, and the user
        // must tap seal again to pass here.
        if (!isUnlocked()) {
            showVipDialog();
            return;
        }

        FutureLetter letter = new FutureLetter();
        letter.title = title;
        letter.content = content;
        letter.recipient = recipient;
        letter.email = email;
        letter.unlockAt = unlockTime;

        // The letter is saved locally first, whether or not the user is logged in or the network
        // works.
        LetterStorage storage = new LetterStorage(this);
        storage.save(letter);

        // The letter is sent to the server only with a non-empty token. It is mapped to an
        // anniversary whose reminder fires on the target date itself (0 days before) at the chosen
        // time.
        if (isLoggedIn()) {
            AnniversaryApiClient apiClient = AnniversaryApiClient.getInstance();
            Anniversary anniversary = new Anniversary();
            anniversary.setTitle(letter.title);
            anniversary.setType("FUTURE_LETTER");
            anniversary.setNote(letter.content);
            anniversary.setEmail(letter.email);
            anniversary.setRemindEnabled(true);
            anniversary.setRemindDaysBefore(0);
            // The date-only string comes from unlockAt, and the time of day goes separately into
            // the reminder time.
            anniversary.setTargetDate(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    .format(letter.unlockAt));
            anniversary.setRemindTime(String.format(Locale.getDefault(), "%02d:%02d",
                    selectedHour, selectedMinute));
            apiClient.create(
                    anniversary, new AnniversaryApiClient.ApiCallback<Anniversary>() {
                        // On success the server id is stored on the same letter object, which is
                        // then saved again. Errors are ignored, so the letter stays local without
                        // an apiId.
                        @Override public void onSuccess(Anniversary result) {
                            if (result != null && result.getId() != null) {
                                letter.apiId = result.getId();
                                storage.save(letter);
                            }
                        }
                        @Override public void onError(String message) {}
                    });
        }

        // The activity finishes right after starting the request, so the callback may run later.
        // It only touches the letter and storage.
        Toast.makeText(this, "信件已封存 \uD83D\uDC8C", Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Either a VIP account or an ad unlock earlier in this activity allows sealing.
     */
    private boolean isUnlocked() {
        return UserManager.getInstance().isVip() || adUnlocked;
    }

    /**
     * A user counts as logged in when the token is non-null and non-empty.
     */
    private boolean isLoggedIn() {
        String token = UserManager.getInstance().getToken();
        return token != null && !token.isEmpty();
    }

    private void showVipDialog() {
        // Passes three handlers: one opens the reward-video activity, one sets adUnlocked and
        // shows a toast, and one opens the membership benefits screen.
        DialogUtils.showRewardVideoDialog(this,
                "解锁「给未来的信」",
                "开通会员即可使用给未来的信功能\n写一封信锁定到指定日期，到时解锁阅读",
                v -> startActivity(new Intent(this, MediationRewardActivity.class)),
                () -> {
                    adUnlocked = true;
                    Toast.makeText(this, "已临时解锁", Toast.LENGTH_SHORT).show();
                },
                () -> startActivity(new Intent(this, MembershipBenefitsActivity.class)));
    }
}
