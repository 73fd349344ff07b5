/*
 * Tests the four-pillars screen: choosing a date and time, pressing calculate, and reading the
 * year, month, day and hour pillars along with the derived rows. Helpers set the pickers and read
 * the stem and branch from each column's views. The default time zone is switched to Beijing for
 * each test and restored afterwards, because month and year boundaries depend on the local time of
 * solar terms. The last test checks that the chart is saved to the media store and shared through
 * a content URI.
 */
package com.zenviria.workshop.newui.laboratory.tianGanDiZhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

/** Four pillars (lab item 35): the year, month, day and hour stem-branch pairs of a moment and what follows from them. */
@RunWith(RobolectricTestRunner.class)
public class TianGanDiZhiActivityTest {

    /**
     * `TimeZone.setDefault` changes the whole JVM, so the previous zone is kept and put back after
     * each test.
     */
    private TimeZone saved;

    /** Solar terms are reckoned in Beijing time. */
    @Before
    public void beijingTime() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(saved);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The pillar shown in a column, as stem + branch. */
    private static String pillar(TianGanDiZhiActivity a, int column) {
        View col = a.findViewById(column);
        // Each pillar column holds its stem and branch in separate views; they are joined here for
        // comparison.
        return text(col, R.id.tv_gan) + text(col, R.id.tv_zhi);
    }

    private static String value(TianGanDiZhiActivity a, int row) {
        return text(a.findViewById(row), R.id.tv_value);
    }

    private static void calculate(TianGanDiZhiActivity a, int y, int m, int d, int hour, int minute) {
        ((DatePicker) a.findViewById(R.id.date_picker)).updateDate(y, m - 1, d);
        TimePicker time = a.findViewById(R.id.time_picker);
        time.setHour(hour);
        time.setMinute(minute);
        a.findViewById(R.id.btn_calculate).performClick();
    }

    @Test
    public void knownMoment_givesItsFourPillarsAndReading() {
        TianGanDiZhiActivity a = LabScreens.start(TianGanDiZhiActivity.class, 35, "天干地支");
        calculate(a, 2008, 8, 8, 20, 0);
        assertEquals("排盘完成", ShadowToast.getTextOfLatestToast());
        assertEquals("戊子", pillar(a, R.id.col_year));
        assertEquals("庚申", pillar(a, R.id.col_month));
        assertEquals("庚辰", pillar(a, R.id.col_day));
        assertEquals("丙戌", pillar(a, R.id.col_hour));
        View year = a.findViewById(R.id.col_year);
        assertEquals("年柱", text(year, R.id.tv_title));
        // The year column also shows the stem's element and the branch's animal.
        assertEquals("土", text(year, R.id.tv_element));
        assertEquals("鼠", text(year, R.id.tv_zodiac));

        assertEquals("庚金 (阳)", value(a, R.id.row_day_master));
        // The counts add up to 8, one for each stem and branch of the four pillars.
        assertEquals("金3 木0 水1 火1 土3", value(a, R.id.row_five_elements));
        assertEquals("🐭 鼠", value(a, R.id.row_zodiac));
        assertEquals("立秋 · 处暑（申月）", value(a, R.id.row_solar_term));
        // All eight characters of this moment are yang.
        assertEquals("阳8 阴0", value(a, R.id.row_yin_yang));
        assertEquals("霹雳火", value(a, R.id.row_nayin_year));
        assertEquals("白蜡金", value(a, R.id.row_nayin_day));
        assertEquals("北 (年支)", value(a, R.id.row_direction));
        // Earth is chosen because it supports the metal day master named above.
        assertEquals("土（生扶日主金）", value(a, R.id.row_lucky_element));
        assertEquals("黄色、棕色", value(a, R.id.row_lucky_color));

        // The title is light on the navy background.
        Toolbar bar = a.findViewById(R.id.toolbar);
        // The toolbar's first child is taken to be its title view.
        TextView title = (TextView) bar.getChildAt(0);
        assertEquals("天干地支排盘", title.getText().toString());
        assertTrue(Color.luminance(title.getCurrentTextColor()) > 0.8f);
    }

    @Test
    public void yearAndMonthTurnAtStartOfSpring_lateNightIsTheRatHour() {
        TianGanDiZhiActivity a = LabScreens.start(TianGanDiZhiActivity.class, 35, "天干地支");
        // 立春 2024 fell on 4 February at 16:27 Beijing time.
        calculate(a, 2024, 2, 4, 10, 0);
        assertEquals("癸卯", pillar(a, R.id.col_year));
        assertEquals("乙丑", pillar(a, R.id.col_month));
        // The same day's evening, after the term, has moved both year and month on.
        calculate(a, 2024, 2, 4, 20, 0);
        assertEquals("甲辰", pillar(a, R.id.col_year));
        assertEquals("丙寅", pillar(a, R.id.col_month));

        calculate(a, 2024, 2, 10, 23, 30);
        // At 23:30 the hour is already 子; the day column is checked alongside it.
        assertEquals("甲辰", pillar(a, R.id.col_day));
        assertEquals("甲子", pillar(a, R.id.col_hour));
        calculate(a, 2024, 2, 10, 12, 0);
        // Noon falls in the 午 hour.
        assertEquals("庚午", pillar(a, R.id.col_hour));
        // Before the Minor Cold term the month is still 子.
        calculate(a, 2024, 1, 3, 12, 0);
        assertEquals("癸卯", pillar(a, R.id.col_year));
        assertEquals("甲子", pillar(a, R.id.col_month));
    }

    @Test
    public void chart_isSavedToTheGallery_andShared() {
        TianGanDiZhiActivity a = LabScreens.start(TianGanDiZhiActivity.class, 35, "天干地支");
        // Posted work runs first, so the chart has been laid out before it is saved.
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.btn_save).performClick();
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
        // The save is an insert into external images with a relative path under the Pictures
        // folder.
        assertTrue(shadowOf(a.getContentResolver()).getInsertStatements().stream()
                .anyMatch(s -> s.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        && "Pictures/一个工坊".equals(s.getContentValues().getAsString(MediaStore.Images.Media.RELATIVE_PATH))));

        a.findViewById(R.id.btn_share).performClick();
        // Sharing opens a chooser; the actual send intent is carried inside it as `EXTRA_INTENT`.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("我的八字排盘结果 - 来自一个工坊app", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri png = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture is shared as a content URI from the app's FileProvider, not as a file path.
        assertEquals("com.zenviria.workshop.fileprovider", png.getAuthority());
    }
}
