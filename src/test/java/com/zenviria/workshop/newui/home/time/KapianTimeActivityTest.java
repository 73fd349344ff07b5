/*
 * Checks that the flip-card clock screen shows the current time as hh:mm:ss on its three
 * FlipLayouts and keeps following the clock. now formats the Robolectric clock in the same shape
 * that shown builds from the cards, so the two strings compare directly.
 */
package com.zenviria.workshop.newui.home.time;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zenviria.workshop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class KapianTimeActivityTest {

    @Test
    public void flipCardsShowTheClockAndFollowIt() {
        // as StartActivityUtils.onHomeClick starts home item 7
        KapianTimeActivity activity = Robolectric.buildActivity(KapianTimeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), KapianTimeActivity.class)).setup().get();
        assertEquals(now(), shown(activity));

        // Sixty-one minutes and seven seconds changes the hour, minute and second cards at once,
        // so any card that stopped updating would show up.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(61).plusSeconds(7));
        // Runs the main looper tasks that came due during the jump, so ticks the screen posted get
        // to run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(now(), shown(activity));
    }

    private static String now() {
        Calendar c = Calendar.getInstance();
        // Reads the shadowed clock that advanceBy moves, not real time, in the default time zone
        // that Calendar.getInstance uses.
        c.setTimeInMillis(ShadowSystem.currentTimeMillis());
        return String.format(Locale.US, "%02d:%02d:%02d",
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }

    private static String shown(KapianTimeActivity activity) {
        return ((FlipLayout) activity.findViewById(R.id.flip_hour)).getText() + ":"
                + ((FlipLayout) activity.findViewById(R.id.flip_minute)).getText() + ":"
                + ((FlipLayout) activity.findViewById(R.id.flip_second)).getText();
    }
}
