/*
 * Checks the solar system view two ways. One test lets the main looper run two seconds of
 * animation and reads the elapsed day count. The other calls the static angle function directly
 * with the period table.
 */
package com.zenviria.workshop.newui.laboratory.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.zenviria.workshop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The solar system (lab item 20): time runs and each planet goes round at its own period. */
@RunWith(RobolectricTestRunner.class)
public class SolarSystemActivityTest {

    @Test
    public void timeRunsThirtyDaysASecond() {
        SolarSystemActivity screen = LabScreens.start(SolarSystemActivity.class, 20, "太阳系");
        SolarSystemView view = screen.findViewById(R.id.solar_system_view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        double days = view.getDays();
        // Two seconds at 30 days a second is 60 days. The range 59 to 60.5 allows for frame
        // timing, and the label shows the day count cut to a whole number.
        assertTrue(String.valueOf(days), days > 59 && days <= 60.5);
        assertEquals("已过 " + (int) days + " 天（每秒 30 天）",
                ((TextView) screen.findViewById(R.id.tv_solar_days)).getText().toString());
    }

    @Test
    public void innerPlanetsGoRoundFaster() {
        // A quarter of Mercury's year: Mercury stands a quarter round, the Earth barely moved.
        double days = SolarSystemView.PERIODS[0] / 4;
        assertEquals(90, SolarSystemView.angle(SolarSystemView.PERIODS[0], days), 1e-9);
        // The Earth's period is 365.26 days here, so its angle is the fraction of that year times
        // 360.
        assertEquals(360 * days / 365.26, SolarSystemView.angle(SolarSystemView.PERIODS[2], days), 1e-9);
        // After a full Earth year the Earth is back and Mercury has gone round four times and more.
        assertEquals(0, SolarSystemView.angle(SolarSystemView.PERIODS[2], 365.26), 1e-9);
        // With Mercury's period at 87.97 days, an Earth year is about 4.152 of its orbits. The
        // angle keeps only what lies past four whole turns, about 55 degrees, which shows that
        // angle wraps at 360.
        assertEquals(360 * (365.26 / 87.97 - 4), SolarSystemView.angle(SolarSystemView.PERIODS[0], 365.26), 1e-9);
    }
}
