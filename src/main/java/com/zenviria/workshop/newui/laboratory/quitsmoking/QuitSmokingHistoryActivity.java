/*
 * Lists the saved daily records, newest first, as inflated rows showing day, month and year,
 * cigarette count, a status tag and an optional note. It reads the single profile through the
 * repository, then that profile's records. It shows the empty layout instead of the scroll content
 * when there is no profile or no records. Each record's int date key is split back into year,
 * month and day for display.
 */
package com.zenviria.workshop.newui.laboratory.quitsmoking;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.zenviria.workshop.R;
import com.zenviria.workshop.dao.QuitSmokingDailyRecordBean;
import com.zenviria.workshop.dao.QuitSmokingProfileBean;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;

import java.util.List;
import java.util.Locale;

public class QuitSmokingHistoryActivity extends BaseTooBarUIActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quit_smoking_history);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.quit_smoking_history_title));
        }

        QuitSmokingRepository repository = new QuitSmokingRepository();
        QuitSmokingProfileBean profile = repository.loadProfile();

        View emptyLayout = findViewById(R.id.layout_empty);
        View scrollContent = findViewById(R.id.scroll_content);
        LinearLayout listRoot = findViewById(R.id.ll_history_root);

        // Without a profile there is no id to query records by, so the screen stops at the empty
        // state.
        if (profile == null) {
            emptyLayout.setVisibility(View.VISIBLE);
            scrollContent.setVisibility(View.GONE);
            return;
        }

        // Sorted by date key descending and capped at the 400 most recent records, so older days
        // are not shown.
        List<QuitSmokingDailyRecordBean> daily = repository.loadAllDailyDesc(profile.getId(), 400);
        if (daily.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            scrollContent.setVisibility(View.GONE);
            return;
        }

        // Visibility is set explicitly in each branch, so the result does not depend on the
        // layout's defaults.
        emptyLayout.setVisibility(View.GONE);
        scrollContent.setVisibility(View.VISIBLE);

        LayoutInflater inflater = getLayoutInflater();
        // Indexed by month - 1, so a key with a month outside 1 to 12 would throw here.
        String[] months = {"1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月"};

        for (QuitSmokingDailyRecordBean row : daily) {
            View item = inflater.inflate(R.layout.item_quit_smoking_history, listRoot, false);
            int key = row.getDateKey();
            // Splits the key the same way QuitSmokingDateUtils.fromDateKey does, without building
            // a LocalDate; for example, a key ending in 1105 gives month 11 and day 5.
            int year = key / 10000;
            int month = (key % 10000) / 100;
            int day = key % 100;

            TextView tvDay = item.findViewById(R.id.tv_history_day);
            TextView tvMonth = item.findViewById(R.id.tv_history_month);
            TextView tvCigs = item.findViewById(R.id.tv_history_cigs);
            TextView tvStatus = item.findViewById(R.id.tv_history_status);
            TextView tvNote = item.findViewById(R.id.tv_history_note);
            TextView tvEmoji = item.findViewById(R.id.tv_history_emoji);

            // Pads the day to two digits, so day 5 shows as "05".
            tvDay.setText(String.format(Locale.CHINA, "%02d", day));
            tvMonth.setText(String.format(Locale.CHINA, "%s %d", months[month - 1], year));

            int cigs = row.getCigarettesSmoked();
            boolean relapse = row.getHadRelapse();

            // The order of checks matters: a relapse flag wins even when the count is 0. A
            // non-zero count without a relapse falls to the neutral "记录" style. Only zero
            // cigarettes with no relapse counts as smoke-free.
            if (cigs == 0 && !relapse) {
                tvCigs.setText("0 支");
                tvCigs.setTextColor(Color.parseColor("#43A047"));
                tvStatus.setText("无烟");
                tvStatus.setTextColor(Color.parseColor("#388E3C"));
                tvStatus.setBackgroundColor(Color.parseColor("#E8F5E9"));
                tvEmoji.setText("🌟");
            } else if (relapse) {
                tvCigs.setText(cigs + " 支");
                tvCigs.setTextColor(Color.parseColor("#E53935"));
                tvStatus.setText("复吸");
                tvStatus.setTextColor(Color.parseColor("#E53935"));
                tvStatus.setBackgroundColor(Color.parseColor("#FFEBEE"));
                tvEmoji.setText("⚠️");
            } else {
                tvCigs.setText(cigs + " 支");
                tvCigs.setTextColor(Color.parseColor("#1A1A2E"));
                tvStatus.setText("记录");
                tvStatus.setTextColor(Color.parseColor("#5C6BC0"));
                tvStatus.setBackgroundColor(Color.parseColor("#E8EAF6"));
                tvEmoji.setText("📝");
            }

            String note = row.getNote();
            // Null and empty notes are both hidden with GONE, so rows without a note take no space
            // for it.
            if (note != null && !note.isEmpty()) {
                tvNote.setText(note);
                tvNote.setVisibility(View.VISIBLE);
            } else {
                tvNote.setVisibility(View.GONE);
            }

            listRoot.addView(item);
        }
    }
}
