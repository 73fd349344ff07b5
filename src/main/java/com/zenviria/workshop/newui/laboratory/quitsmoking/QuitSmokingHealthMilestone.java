/*
 * Defines the fixed list of post-quit health milestones, each an offset from the streak start with
 * a title and a body text, and counts how many a given elapsed time has reached. The list is
 * ordered by ascending offset, from 20 minutes to 365 days, which the timeline screen relies on to
 * draw it top to bottom.
 */
package com.zenviria.workshop.newui.laboratory.quitsmoking;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 停止吸烟后身体变化时间轴。
 */
public final class QuitSmokingHealthMilestone {

    /**
     * Time after the streak start at which this milestone counts as reached, in milliseconds.
     */
    public final long offsetMillis;
    public final String title;
    public final String body;

    public QuitSmokingHealthMilestone(long offsetMillis, String title, String body) {
        this.offsetMillis = offsetMillis;
        this.title = title;
        this.body = body;
    }

    @NonNull
    public static List<QuitSmokingHealthMilestone> all() {
        List<QuitSmokingHealthMilestone> list = new ArrayList<>();
        list.add(new QuitSmokingHealthMilestone(TimeUnit.MINUTES.toMillis(20), "约 20 分钟",
                "心率与血压开始朝平稳方向变化"));
        list.add(new QuitSmokingHealthMilestone(TimeUnit.HOURS.toMillis(8), "约 8 小时",
                "血液一氧化碳水平下降，携氧更轻松"));
        list.add(new QuitSmokingHealthMilestone(TimeUnit.HOURS.toMillis(24), "约 24 小时",
                "体内一氧化碳显著降低"));
        list.add(new QuitSmokingHealthMilestone(TimeUnit.HOURS.toMillis(48), "约 48 小时",
                "味觉与嗅觉开始变得更敏锐"));
        list.add(new QuitSmokingHealthMilestone(TimeUnit.HOURS.toMillis(72), "约 72 小时",
                "呼吸更顺一些的日子，值得被看见"));
        list.add(new QuitSmokingHealthMilestone(TimeUnit.DAYS.toMillis(14), "约 2 周",
                "循环与肺功能出现向好的趋势"));
        list.add(new QuitSmokingHealthMilestone(TimeUnit.DAYS.toMillis(90), "约 3 个月",
                "咳嗽减少、肺功能继续改善的方向"));
        list.add(new QuitSmokingHealthMilestone(TimeUnit.DAYS.toMillis(365), "约 1 年",
                "冠心病风险较吸烟时显著下降（趋势性参考）"));
        return Collections.unmodifiableList(list);
    }

    /**
     * Counts milestones whose offset is at or below the elapsed time; for example, 25 hours
     * reaches the 20-minute, 8-hour and 24-hour entries, giving 3, and 0 or a negative value gives
     * 0.
     */
    public static int countAchieved(long elapsedMillis) {
        int n = 0;
        for (QuitSmokingHealthMilestone m : all()) {
            if (elapsedMillis >= m.offsetMillis) {
                n++;
            }
        }
        return n;
    }
}
