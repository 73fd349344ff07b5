/*
 * Runs the scrolling LED text screen together with NewSettingActivity, opened from its settings
 * icon. Text is typed and started through showText. Its motion is measured as the change in
 * marquee offset over 100 ms of looper time. The saved copy of the text is checked both in the
 * database and in the settings history list. Settings are changed in the live settings activity
 * and show up on the home marquee once the main looper is idled.
 */
package com.zenviria.workshop.newui.home.led;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.zenviria.workshop.R;
import com.zenviria.workshop.dao.OrderDaoOperate;
import com.zenviria.workshop.dao.TextDataMsgBean;
import com.zenviria.workshop.newui.home.led.setting.NewSettingActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NewHomeActivityTest {

    private NewHomeActivity home;
    private MarqueeSurfaceView marquee;

    @Before
    public void setUp() {
        // the bus subscription and the text saving run on the io scheduler: run them in place
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // as StartActivityUtils.onHomeClick starts home item 3
        home = Robolectric.buildActivity(NewHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewHomeActivity.class)).setup().get();
        // The marquee whose offset, stop flag and colours the tests read.
        marquee = home.findViewById(R.id.my_marquee);
    }

    @After
    public void tearDown() {
        // Resets the io scheduler handler so the trampoline does not carry over into other test
        // classes.
        RxJavaPlugins.reset();
    }

    /** How far the text moves in a tenth of a second (negative: to the left). */
    private float moveInTenthSecond() {
        float before = marquee.getOffset();
        // Only the main looper clock advances, by 100 ms, so the offset change is one tenth of a
        // second of scrolling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return marquee.getOffset() - before;
    }

    private NewSettingActivity openSettings() {
        home.findViewById(R.id.iv_setting).performClick();
        // The click is captured rather than launched, so the settings screen is built from that
        // intent and both activities stay alive together.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(NewSettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NewSettingActivity.class, intent).setup().get();
    }

    /** Types a text and starts it: it enters again at its edge. */
    private void showText(String text) {
        ((EditText) home.findViewById(R.id.et_show_msg)).setText(text);
        home.findViewById(R.id.mSure).performClick();
    }

    @Test
    public void typedTextScrollsAndIsListedAgainInSettings() {
        showText("欢迎光临");

        assertFalse(marquee.getISStop());
        // The change is negative, so by default the text moves left.
        assertTrue(moveInTenthSecond() < 0);

        boolean saved = false;
        for (TextDataMsgBean bean : OrderDaoOperate.queryTextDataMsgBean()) {
            // |= keeps any match across all stored rows, so other saved texts cannot hide it.
            saved |= "欢迎光临".equals(bean.getDataMsg());
        }
        assertTrue(saved);

        ViewGroup history = openSettings().findViewById(R.id.led_setting_history);
        boolean listed = false;
        for (int i = 0; i < history.getChildCount(); i++) {
            // Each child of the history list is read as a TextView.
            listed |= "欢迎光临".contentEquals(((TextView) history.getChildAt(i)).getText());
        }
        assertTrue(listed);
    }

    @Test
    public void emptyTextIsRefused() {
        home.findViewById(R.id.mSure).performClick();
        // With the field left empty, include_layout must still be visible.
        assertEquals(View.VISIBLE, home.findViewById(R.id.include_layout).getVisibility());
    }

    @Test
    public void speedAndDirectionSettingsChangeTheScroll() {
        showText("LED滚动字幕");
        float slow = moveInTenthSecond();
        NewSettingActivity settings = openSettings();

        ((SeekBar) settings.findViewById(R.id.led_setting_speed)).setProgress(45);
        // After speed 45 and an idle, the text is restarted so the new speed is measured from a
        // fresh entry.
        shadowOf(Looper.getMainLooper()).idle();
        showText("LED滚动字幕");
        float fast = moveInTenthSecond();
        // At the higher speed the text must still move left and cover more than twice the distance
        // of the default speed.
        assertTrue(fast < 0 && Math.abs(fast) > 2 * Math.abs(slow));

        settings.findViewById(R.id.led_setting_direction).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        showText("LED滚动字幕");
        // After the direction toggle the offset grows, so the text moves right.
        assertTrue(moveInTenthSecond() > 0);
    }

    @Test
    public void recommendedColoursPaintBackgroundAndText() {
        NewSettingActivity settings = openSettings();
        // the first pair: yellow text on black
        ((ViewGroup) settings.findViewById(R.id.led_setting_recommended)).getChildAt(0).performClick();
        // Idling delivers the pick to the home marquee before its colours are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.YELLOW, marquee.getTextColor());
        assertEquals(Color.BLACK, marquee.getNewBackgroundColor());
    }

    @Test
    public void blinkingTurnsRainbowOffInSettings() {
        NewSettingActivity settings = openSettings();
        SwitchCompat rainbow = settings.findViewById(R.id.led_setting_rainbow);
        SwitchCompat flash = settings.findViewById(R.id.led_setting_flash);
        rainbow.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        flash.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Turning flash on must switch rainbow off while flash stays on.
        assertFalse(rainbow.isChecked());
        assertTrue(flash.isChecked());
    }
}
