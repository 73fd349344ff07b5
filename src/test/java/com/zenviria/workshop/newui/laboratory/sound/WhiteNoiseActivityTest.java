/*
 * Starts the white-noise screen with a listener on the shadowed AudioTrack. It checks the output
 * level, the status text in count-up and countdown modes, the wake lock, and the custom timer
 * dialog. Audio arrives from another thread, so a test polls with short sleeps until data appears.
 * Timers run on the main looper and are advanced with idleFor. Each test registers the listener
 * before the screen is built and removes it after destroying it.
 */
package com.zenviria.workshop.newui.laboratory.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenviria.workshop.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/** White noise (changyong 43): noise on an AudioTrack, count-up or countdown, custom timer. */
@RunWith(RobolectricTestRunner.class)
public class WhiteNoiseActivityTest {

    /**
     * Keeps only the most recent buffer. AtomicReference makes the audio thread's write visible to
     * the test thread, and clone keeps the snapshot apart from the caller's array.
     */
    private final AtomicReference<byte[]> lastWrite = new AtomicReference<>();
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener =
            (track, data, format) -> lastWrite.set(data.clone());
    private ActivityController<WhiteNoiseActivity> controller;
    private WhiteNoiseActivity activity;

    @Before
    public void start() {
        ShadowAudioTrack.addAudioDataListener(listener);
        controller = Robolectric.buildActivity(WhiteNoiseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WhiteNoiseActivity.class)).setup();
        activity = controller.get();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
        ShadowAudioTrack.removeAudioDataListener(listener);
    }

    private String status() {
        return ((TextView) activity.findViewById(R.id.tv_status)).getText().toString();
    }

    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private boolean wakeLockHeld() {
        // Reads the newest wake lock, which is held while playing and released on pause or when a
        // countdown ends.
        return ShadowPowerManager.getLatestWakeLock().isHeld();
    }

    @Test
    public void playsQuietNoiseAndCountsUpUntilStopped() throws Exception {
        assertEquals("准备专注", status());
        activity.findViewById(R.id.fab_play).performClick();
        // Polls for up to five seconds for the first write.
        for (int i = 0; i < 500 && lastWrite.get() == null; i++) Thread.sleep(10);

        // Every byte is scaled to a tenth, so none leaves -12..12, and the noise isn't silence.
        byte[] data = lastWrite.get();
        int max = 0;
        for (byte b : data) max = Math.max(max, Math.abs(b));
        assertTrue(max > 0 && max <= 12);
        // With no timer chosen, the screen counts up from 00:00.
        assertEquals("无限模式: 已播放 00:00", status());
        assertTrue(wakeLockHeld());

        for (int i = 0; i < 3; i++) idle(Duration.ofSeconds(1));
        assertEquals("无限模式: 已播放 00:03", status());

        activity.findViewById(R.id.fab_play).performClick();
        assertEquals("已暂停", status());
        assertFalse(wakeLockHeld());
    }

    @Test
    public void presetCountsDownRestartsOnChangeAndStopsPlayback() {
        activity.findViewById(R.id.rb_15_min).performClick();
        activity.findViewById(R.id.fab_play).performClick();
        assertTrue(status().startsWith("剩余 15:00\n(预计 "));

        idle(Duration.ofMinutes(5));
        assertTrue(status().startsWith("剩余 10:00"));
        // Changing the preset while playing restarts from the new full length, 30:00, not from 30
        // minus the 5 minutes already spent.
        activity.findViewById(R.id.rb_30_min).performClick();
        assertTrue(status().startsWith("剩余 30:00"));

        idle(Duration.ofMinutes(30));
        assertEquals("定时结束", status());
        // When the countdown finishes, playback stops and the wake lock is let go.
        assertFalse(wakeLockHeld());
    }

    @Test
    public void customTimerRejectsZeroAndWinsUntilAPresetIsChosen() {
        activity.findViewById(R.id.rb_60_min).performClick();
        activity.findViewById(R.id.btn_custom_timer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText minutes = dialog.findViewById(R.id.et_duration);

        // From 5, minus leaves 5, and plus on an empty field also gives 5.
        minutes.setText("5");
        dialog.findViewById(R.id.btn_minus).performClick();
        assertEquals("5", minutes.getText().toString());
        minutes.setText("");
        dialog.findViewById(R.id.btn_plus).performClick();
        assertEquals("5", minutes.getText().toString());

        minutes.setText("0");
        // Zero is refused with a toast, and the dialog stays open.
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入有效时间", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        minutes.setText("20");
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertFalse(dialog.isShowing());
        Button custom = activity.findViewById(R.id.btn_custom_timer);
        assertEquals("自定义: 20分钟", custom.getText().toString());
        // Confirming 20 labels the button and clears the radio group, so the custom time replaces
        // the earlier 60-minute choice.
        assertEquals(-1, ((RadioGroup) activity.findViewById(R.id.rg_timer)).getCheckedRadioButtonId());

        activity.findViewById(R.id.fab_play).performClick();
        assertTrue(status().startsWith("剩余 20:00"));
        // Picking a preset afterwards restores the button label and restarts the countdown at
        // 15:00.
        activity.findViewById(R.id.rb_15_min).performClick();
        assertEquals("自定义时长", custom.getText().toString());
        assertTrue(status().startsWith("剩余 15:00"));
    }
}
