/*
 * Shows how far the current smoke-free streak has come against a fixed list of health milestones.
 * The elapsed time since the saved profile's streak start drives both the summary (count, progress
 * bar, encouragement line) and a vertical timeline of inflated rows, one per milestone, colored as
 * reached or pending. The rows and a closing footer are appended to one container in list order.
 */
package com.zenviria.workshop.newui.laboratory.quitsmoking;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.dao.QuitSmokingProfileBean;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;

import java.util.List;

public class QuitSmokingHealthActivity extends BaseTooBarUIActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quit_smoking_health);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.quit_smoking_health_title));
        }

        // The repository constructor throws if the database session is not ready, so the database
        // must be set up before this screen opens.
        QuitSmokingRepository repository = new QuitSmokingRepository();
        QuitSmokingProfileBean profile = repository.loadProfile();
        // With no profile, elapsed stays 0, so every milestone shows as pending and the count is
        // 0.
        long streakStart = profile != null ? profile.getStreakStartMillis() : 0L;
        long elapsed = 0L;
        if (profile != null) {
            // A streak start later than now would give a negative span; clamping to 0 keeps it at
            // "nothing reached".
            elapsed = Math.max(0L, System.currentTimeMillis() - streakStart);
        }

        List<QuitSmokingHealthMilestone> milestones = QuitSmokingHealthMilestone.all();
        // Uses the same elapsed >= offsetMillis rule as the per-row check below, so the summary
        // count matches the number of rows drawn as reached.
        int achievedCount = QuitSmokingHealthMilestone.countAchieved(elapsed);
        int total = milestones.size();

        // 更新进度摘要
        TextView tvProgress = findViewById(R.id.tv_health_progress);
        TextView tvEncourage = findViewById(R.id.tv_health_encourage);
        ProgressBar pbProgress = findViewById(R.id.pb_health_progress);

        tvProgress.setText(String.format(
                "已达成 %d/%d 里程碑", achievedCount, total));
        // Both values are scaled by 100, so the bar shows achieved/total; for example, 3 of 8
        // reached gives 300 of 800.
        pbProgress.setMax(total * 100);
        pbProgress.setProgress(achievedCount * 100);

        // Three cases: none reached, some reached (the message shows the count), or all reached
        // when achievedCount equals total.
        if (achievedCount == 0) {
            tvEncourage.setText("坚持就是胜利，每一天都在变好 🌱");
        } else if (achievedCount < total) {
            tvEncourage.setText(String.format(
                    "太棒了！已完成 %d 个里程碑，继续加油 💪", achievedCount));
        } else {
            tvEncourage.setText("所有里程碑已达成！你是真正的无烟英雄 🏆");
        }

        // 构建里程碑时间轴
        LinearLayout root = findViewById(R.id.ll_health_root);
        LayoutInflater inflater = getLayoutInflater();

        // 每个里程碑对应的表情符号
        String[] emojis = {"❤️", "🩸", "🫁", "👅", "🌬️", "💪", "🫁", "🛡️"};

        for (int i = 0; i < milestones.size(); i++) {
            QuitSmokingHealthMilestone m = milestones.get(i);
            // A milestone counts as reached as soon as the elapsed time equals its offset; for
            // example, exactly 20 minutes reaches the first one.
            boolean done = elapsed >= m.offsetMillis;
            // Inflating with the container as parent but attachToRoot false applies its layout
            // params without adding the row; it is added explicitly at the end of the loop.
            View row = inflater.inflate(R.layout.item_quit_smoking_milestone, root, false);

            // 控制时间轴线显示
            View timelineTop = row.findViewById(R.id.timeline_top);
            View timelineBottom = row.findViewById(R.id.timeline_bottom);
            View timelineDot = row.findViewById(R.id.timeline_dot);

            // 第一个和最后一个节点隐藏顶部/底部线段
            if (i == 0) timelineTop.setVisibility(View.INVISIBLE);
            if (i == milestones.size() - 1) timelineBottom.setVisibility(View.INVISIBLE);

            // 圆点颜色
            timelineDot.setBackground((GradientDrawable)
                    getResources().getDrawable(done
                            ? R.drawable.qs_timeline_dot_achieved
                            : R.drawable.qs_timeline_dot_upcoming));

            // 时间轴线颜色
            int lineColor = done ? Color.parseColor("#A5D6A7") : Color.parseColor("#E0E0E0");
            // Both line segments take the row's own state color, so the line changes color at the
            // row of the first pending milestone.
            timelineTop.setBackgroundColor(lineColor);
            timelineBottom.setBackgroundColor(lineColor);

            TextView emoji = row.findViewById(R.id.tv_milestone_emoji);
            TextView title = row.findViewById(R.id.tv_milestone_title);
            TextView body = row.findViewById(R.id.tv_milestone_body);
            TextView tag = row.findViewById(R.id.tv_milestone_status);
            CardView card = row.findViewById(R.id.card_milestone);

            emoji.setText(i < emojis.length ? emojis[i] : "✨");
            title.setText(m.title);
            body.setText(m.body);

            // Reached rows get the green styling and pending rows the grey styling; every field is
            // set in both branches.
            if (done) {
                title.setTextColor(Color.parseColor("#1B4332"));
                body.setTextColor(Color.parseColor("#2D6A4F"));
                tag.setText("✅ 已达成");
                tag.setTextColor(Color.parseColor("#388E3C"));
                tag.setBackgroundColor(Color.parseColor("#E8F5E9"));
                card.setCardBackgroundColor(Color.parseColor("#F1F8F1"));
            } else {
                title.setTextColor(Color.parseColor("#757575"));
                body.setTextColor(Color.parseColor("#9E9E9E"));
                tag.setText("⏳ 待达成");
                tag.setTextColor(Color.parseColor("#9E9E9E"));
                tag.setBackgroundColor(Color.parseColor("#F5F5F5"));
                card.setCardBackgroundColor(Color.WHITE);
            }

            root.addView(row);
        }

        // 底部说明
        TextView footer = new TextView(this);
        // Converts 16 dp to pixels with the screen density; for example, density 2.0 gives 32 px
        // of padding on each side.
        int pad16 = (int) (getResources().getDisplayMetrics().density * 16);
        footer.setPadding(pad16, pad16, pad16, pad16);
        footer.setText(R.string.quit_smoking_health_footer);
        footer.setTextColor(Color.parseColor("#9E9E9E"));
        footer.setTextSize(12f);
        // Added after the loop so the footer sits below the last milestone row.
        root.addView(footer);
    }
}
