/*
 * Robolectric tests for the life-progress screen: each test sets a birth date on the date picker,
 * presses calculate and reads the age, counters and percentage back from the views. setUp installs
 * the fake media store before starting the screen, so the PNG from the save button lands in
 * media.rows. The share test reads the picture back through the content resolver, using the stream
 * Uri of the share intent. Expected values that depend on today are computed from LocalDate.now()
 * in the same way, so the tests hold on any day.
 */
package com.zenviria.workshop.newui.laboratory.lifeprogress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.other.FakeMediaStore;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.LocalDate;
import java.time.Period;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LifeProgressActivityTest {

    /**
     * Installed fresh for each test; rows keeps every insert in order, so rows.get(0) is the first
     * picture saved.
     */
    private FakeMediaStore media;
    private LifeProgressActivity screen;

    @Before
    public void setUp() {
        media = FakeMediaStore.install();
        // Started only after the media store is installed, so every save from the screen is
        // recorded.
        screen = LabScreens.start(LifeProgressActivity.class, 36, "人生进度");
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Each result row is a layout holding its own tv_value text, so the row is found by id first
     * and tv_value is looked up inside it.
     */
    private String row(int id) {
        return ((TextView) screen.findViewById(id).findViewById(R.id.tv_value)).getText().toString();
    }

    /**
     * DatePicker months run from 0, so getMonthValue() is reduced by one; the click then runs the
     * calculation on that date.
     */
    private void calculate(LocalDate birth) {
        ((DatePicker) screen.findViewById(R.id.date_picker))
                .updateDate(birth.getYear(), birth.getMonthValue() - 1, birth.getDayOfMonth());
        screen.findViewById(R.id.btn_calculate).performClick();
    }

    @Test
    public void birthdayThirtyYearsAgo_givesTheLifeProgress_savedAsAPicture() throws Exception {
        LocalDate birth = LocalDate.now().minusYears(30);
        calculate(birth);
        // Thirty years is about 10957 days: 10957 / 10000 shows as 1.1 before the 万 unit, and
        // 10957 / 29200 × 100 gives 37.5%.
        long days = ChronoUnit.DAYS.between(birth, LocalDate.now());
        assertEquals("今年 30 岁", text(R.id.tv_age));
        assertEquals("360 月", row(R.id.row_months_lived));
        assertEquals(String.format(Locale.CHINA, "%.1f万 天", days / 10000.0), row(R.id.row_days_lived));
        assertEquals(String.format(Locale.CHINA, "%.1f%%", days / 29200.0 * 100), text(R.id.tv_progress_percent));
        assertEquals("🏠 中年早期", row(R.id.row_life_stage));
        // At 30 the next milestone is 40, which is ten years away.
        assertEquals("40岁 四十知天命 (还有10年)", row(R.id.row_next_milestone));

        // The saved picture must be a PNG whose name carries a date stamp and a time stamp, stored
        // under the app's album folder.
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
        FakeMediaStore.Row saved = media.rows.get(0);
        assertTrue(saved.values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("人生进度_\\d{8}_\\d{6}\\.png"));
        assertEquals("Pictures/一个工坊", saved.values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        byte[] png = saved.bytes();
        // The decoded picture is exactly as tall as content_container, so the saved image is a
        // render of that container.
        assertEquals(screen.findViewById(R.id.content_container).getHeight(),
                BitmapFactory.decodeByteArray(png, 0, png.length).getHeight());
    }

    @Test
    public void birthdayStillAhead_countsOneYearLess_andFutureDatesAreRefused() {
        // Five days short of the 30th birthday, Period gives 29 years and 11 months, so the age
        // shows 29 and the month row shows 359.
        LocalDate birth = LocalDate.now().minusYears(30).plusDays(5);
        Period lived = Period.between(birth, LocalDate.now());
        calculate(birth);
        assertEquals("今年 " + lived.getYears() + " 岁", text(R.id.tv_age));
        assertEquals(lived.toTotalMonths() + " 月", row(R.id.row_months_lived));

        // A date three days ahead is refused with a toast, and the age text keeps the earlier
        // result.
        calculate(LocalDate.now().plusDays(3));
        assertEquals("出生日期不能是未来", ShadowToast.getTextOfLatestToast());
        assertEquals("今年 " + lived.getYears() + " 岁", text(R.id.tv_age));
    }

    @Test
    public void share_sendsThePictureAndALine() throws Exception {
        calculate(LocalDate.now().minusYears(20));
        screen.findViewById(R.id.btn_share).performClick();
        // The started activity is a chooser, and the SEND intent it wraps sits in EXTRA_INTENT.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("我的人生进度 - 来自一个工坊app", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream Uri comes from the app's FileProvider, and opening it through the screen's
        // resolver must give a decodable bitmap.
        assertEquals("com.zenviria.workshop.fileprovider", stream.getAuthority());
        try (InputStream in = screen.getContentResolver().openInputStream(stream)) {
            assertTrue(BitmapFactory.decodeStream(in).getWidth() > 0);
        }
    }
}
