/*
 * Tests the flashing screen: three seek bars mix a colour, one sets the blink interval, and a
 * brightness bar drives the window brightness. The toggle alternates the mixed colour with white
 * on a timer, and a full-screen button that is only visible while blinking starts the full-screen
 * activity with the same colour and brightness. idle advances the main looper's clock so timed
 * ticks can be checked step by step.
 */
package com.zenviria.workshop.newui.laboratory.xuanguangpin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;
import com.zenviria.workshop.widget.seekbar.IndicatorSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The flashing screen (lab item 1003): a mixed colour that blinks with white, in the window or full screen. */
@RunWith(RobolectricTestRunner.class)
public class XuanGuangPingActivityTest {

    private static int color(Activity a) {
        // Reads the colour of the background ColorDrawable; any other background type would throw
        // ClassCastException.
        return ((ColorDrawable) a.findViewById(R.id.screenView).getBackground()).getColor();
    }

    private static void idle(long millis) {
        // Advances the looper clock by millis and runs every message due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private XuanGuangPingActivity openWithColour() {
        // Red 255, green 128 and blue 0 give #FF8000; a blink progress of 50 gives a 600 ms
        // interval.
        XuanGuangPingActivity a = LabScreens.start(XuanGuangPingActivity.class, 1003, "炫光屏");
        ((SeekBar) a.findViewById(R.id.redSeekBar)).setProgress(255);
        ((SeekBar) a.findViewById(R.id.greenSeekBar)).setProgress(128);
        ((SeekBar) a.findViewById(R.id.blueSeekBar)).setProgress(0);
        ((SeekBar) a.findViewById(R.id.blinkSeekBar)).setProgress(50);
        return a;
    }

    @Test
    public void mixedColour_blinksWithWhiteAtTheChosenInterval_untilStopped() {
        XuanGuangPingActivity a = openWithColour();
        assertEquals("当前颜色：#FF8000", ((TextView) a.findViewById(R.id.yanseshezhi)).getText().toString());
        assertEquals(0xFFFF8000, color(a));
        // Full screen is hidden until blinking starts.
        assertEquals(View.GONE, a.findViewById(R.id.quanping).getVisibility());

        TextView toggle = a.findViewById(R.id.toggleButton);
        toggle.performClick();
        assertEquals("停止闪烁", toggle.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.quanping).getVisibility());
        // Runs the first tick, which still shows the mixed colour.
        idle(0);
        assertEquals(0xFFFF8000, color(a));
        idle(600); // progress 50 -> 100 + 50 * 10 ms
        assertEquals(0xFFFFFFFF, color(a));
        // Each further 600 ms swaps the colour and white again.
        idle(600);
        assertEquals(0xFFFF8000, color(a));
        idle(600);
        assertEquals(0xFFFFFFFF, color(a));

        toggle.performClick();
        assertEquals("开始闪烁", toggle.getText().toString());
        // Stopping restores the mixed colour right away.
        assertEquals(0xFFFF8000, color(a));
        idle(3000);
        // No tick arrives within 3 s, so the timer really stopped.
        assertEquals(0xFFFF8000, color(a));
        assertEquals(View.GONE, a.findViewById(R.id.quanping).getVisibility());
    }

    @Test
    public void brightness_startsAtTheSystemValue_andFullScreenBlinksWithTheSameColourAndBrightness() {
        // System brightness 204 of 255.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "screen_brightness", 204);
        XuanGuangPingActivity a = openWithColour();
        assertEquals(204, ((IndicatorSeekBar) a.findViewById(R.id.tempSeekBar)).getProgress());
        // 204 / 255 = 0.8.
        assertEquals(0.8f, a.getWindow().getAttributes().screenBrightness, 1e-6);
        ((IndicatorSeekBar) a.findViewById(R.id.tempSeekBar)).setProgress(0);
        // 0 would black the screen out: the least is 1/255.
        assertEquals(1f / 255, a.getWindow().getAttributes().screenBrightness, 1e-6);
        ((IndicatorSeekBar) a.findViewById(R.id.tempSeekBar)).setProgress(51);

        a.findViewById(R.id.toggleButton).performClick();
        a.findViewById(R.id.quanping).performClick();
        Intent full = shadowOf(a).getNextStartedActivity();
        assertEquals(QuanpingXuanGuangPingActivity.class.getName(), full.getComponent().getClassName());
        QuanpingXuanGuangPingActivity f = Robolectric.buildActivity(QuanpingXuanGuangPingActivity.class, full).setup().get();
        assertEquals(0.2f, f.getWindow().getAttributes().screenBrightness, 1e-6);
        idle(0);
        // Full screen starts on the same colour and alternates at the same interval.
        assertEquals(0xFFFF8000, color(f));
        idle(600);
        assertEquals(0xFFFFFFFF, color(f));
    }
}
