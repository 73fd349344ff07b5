/*
 * Fills the craving screen once in onCreate. It shows the saved reason and the streak statistics
 * computed over the daily records from the streak start to today. It also offers a five-minute
 * countdown started by a button and a tip that changes on each tap. Only the countdown keeps
 * running afterwards, and onDestroy cancels it.
 */
package com.zenviria.workshop.newui.laboratory.quitsmoking;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.zenviria.workshop.R;
import com.zenviria.workshop.dao.QuitSmokingProfileBean;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Locale;

/**
 * 实验室「戒烟」烟瘾来了：提醒戒烟理由与本轮成果，陪用户倒数熬过一阵烟瘾，并给出应对方法。
 */
public class QuitSmokingCravingActivity extends BaseTooBarUIActivity {

    /** A craving usually passes within a few minutes. */
    private static final long CRAVING_MILLIS = 5 * 60_000L;

    /**
     * At most one countdown exists; starting again cancels the old one first.
     */
    private CountDownTimer timer;
    private int tipIndex;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quit_smoking_craving);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.quit_smoking_craving_title));
        }

        QuitSmokingRepository repository = new QuitSmokingRepository();
        QuitSmokingProfileBean p = repository.loadProfile();
        TextView tvReason = findViewById(R.id.tv_craving_reason);
        TextView tvStreak = findViewById(R.id.tv_craving_streak);
        // Without a profile, or with an empty reason, a fixed prompt is shown instead.
        if (p != null && !TextUtils.isEmpty(p.getReason())) {
            tvReason.setText(p.getReason());
        } else {
            tvReason.setText(R.string.quit_smoking_craving_no_reason);
        }
        if (p != null) {
            ZoneId zone = ZoneId.systemDefault();
            LocalDate streakStart = QuitSmokingDateUtils.toLocalDate(p.getStreakStartMillis(), zone);
            // Records are fetched by date key from the streak start to today, both in the device's
            // time zone. The same zone goes to the calculator, so day boundaries agree.
            var list = repository.loadDailyRange(p.getId(), QuitSmokingDateUtils.toDateKey(streakStart),
                    QuitSmokingDateUtils.toDateKey(LocalDate.now(zone)));
            QuitSmokingStats st = QuitSmokingStatsCalculator.compute(p, list, System.currentTimeMillis(), zone);
            tvStreak.setText(getString(R.string.quit_smoking_craving_streak,
                    st.streakCalendarDays, st.cigarettesAvoided, st.moneySavedYuan));
        }

        TextView tvTimer = findViewById(R.id.tv_craving_timer);
        tvTimer.setText(formatLeft(CRAVING_MILLIS));
        findViewById(R.id.btn_craving_start).setOnClickListener(v -> {
            if (timer != null) timer.cancel();
            timer = new CountDownTimer(CRAVING_MILLIS, 1000L) {
                @Override
                public void onTick(long left) {
                    tvTimer.setText(formatLeft(left));
                }

                @Override
                public void onFinish() {
                    tvTimer.setText(R.string.quit_smoking_craving_done);
                }
            }.start();
        });

        String[] tips = getResources().getStringArray(R.array.quit_smoking_craving_tips);
        TextView tvTip = findViewById(R.id.tv_craving_tip);
        tvTip.setText(tips[0]);
        findViewById(R.id.btn_craving_tip).setOnClickListener(v -> {
            // Tips cycle in order and wrap; with four tips, index 3 goes back to 0.
            tipIndex = (tipIndex + 1) % tips.length;
            tvTip.setText(tips[tipIndex]);
        });
    }

    private static String formatLeft(long millis) {
        // Seconds are rounded up, so 299,001 ms shows 05:00 and the last partial second shows
        // 00:01 instead of 00:00.
        long s = (millis + 999) / 1000;
        // A fixed locale keeps the format independent of the device's locale.
        return String.format(Locale.CHINA, "%02d:%02d", s / 60, s % 60);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps ticks from reaching the views of a destroyed activity.
        if (timer != null) timer.cancel();
    }
}
