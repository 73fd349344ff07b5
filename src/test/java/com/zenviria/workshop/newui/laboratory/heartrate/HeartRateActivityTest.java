/*
 * Feeds synthetic camera brightness values straight into HeartRateActivity.onFrame and checks the
 * BPM, zone, signal quality, status text and stored record that result. startWithCamera grants the
 * camera permission before the start click. The measurement ends only when the main looper is
 * advanced past MEASURE_SECONDS; that is when the record is saved and the button label returns.
 * Records are read back through GreenDaoHelper's session.
 */
package com.zenviria.workshop.newui.laboratory.heartrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.dao.GreenDaoHelper;
import com.zenviria.workshop.dao.HeartRateRecordBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/** Heart rate (lab item 1039): camera brightness frames, timed measurement, BPM, zone, record. */
@RunWith(RobolectricTestRunner.class)
public class HeartRateActivityTest {

    private static HeartRateActivity startWithCamera() {
        // The grant must come before the click. Without it the screen requests the permission and
        // does not measure, as the last test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // StartActivityUtils starts it without extras.
        HeartRateActivity activity = Robolectric.setupActivity(HeartRateActivity.class);
        activity.findViewById(R.id.btn_heart_start).performClick();
        return activity;
    }

    /** Frames at 30 fps of a fingertip's brightness beating at the given rate. */
    private static void feedPulse(HeartRateActivity activity, double bpm, double brightness, double amplitude, int seconds) {
        // Twenty seconds gives 600 frames. Timestamps start at 1,000,000 ms and step by t*1000
        // rounded, so the second frame is 1,000,033.
        for (int i = 0; i < seconds * 30; i++) {
            double t = i / 30.0;
            // Brightness is a sine wave around the given level. At 72 bpm the period is 60/72 =
            // 0.833 s, which is 25 frames at 30 fps.
            activity.onFrame((float) (brightness + amplitude * Math.sin(2 * Math.PI * bpm / 60 * t)),
                    1_000_000L + Math.round(t * 1000));
        }
    }

    private static String text(HeartRateActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<HeartRateRecordBean> records() {
        return GreenDaoHelper.getInstance().getDaoSession().getHeartRateRecordBeanDao().loadAll();
    }

    @Test
    public void aSteadyPulseIsMeasuredShownAndSaved() {
        HeartRateActivity activity = startWithCamera();
        // A level of 140 with a swing of 5 counts as a covered lens. The estimate must land within
        // 2 of 72.
        feedPulse(activity, 72, 140, 5, 20);

        int bpm = Integer.parseInt(text(activity, R.id.tv_heart_bpm));
        assertTrue("bpm " + bpm, Math.abs(bpm - 72) <= 2);
        assertEquals("正常（60–100）", text(activity, R.id.tv_heart_zone));
        assertTrue(text(activity, R.id.tv_heart_confidence).matches("信号质量 [5-9]\\d%"));

        // Advancing the clock past the measurement window ends it. The shown BPM becomes the only
        // stored record and also ends the history line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(HeartRateActivity.MEASURE_SECONDS + 1));
        assertEquals("测量完成：" + bpm + " BPM，已保存", text(activity, R.id.tv_heart_status));
        assertEquals(1, records().size());
        assertEquals(bpm, records().get(0).getBpm());
        assertTrue(text(activity, R.id.tv_heart_history).endsWith(bpm + " BPM"));
        assertEquals("开始测量", text(activity, R.id.btn_heart_start));
    }

    @Test
    public void zonesSplitAtSixtyAndAHundred() {
        // Both 60 and 100 fall in the normal zone; 59 and 101 fall outside it.
        assertEquals(R.string.heart_rate_zone_low, HeartRateActivity.zone(59));
        assertEquals(R.string.heart_rate_zone_normal, HeartRateActivity.zone(60));
        assertEquals(R.string.heart_rate_zone_normal, HeartRateActivity.zone(100));
        assertEquals(R.string.heart_rate_zone_high, HeartRateActivity.zone(101));
    }

    @Test
    public void anUncoveredCameraGivesNoReadingAndSavesNothing() {
        HeartRateActivity activity = startWithCamera();
        // A level of 8 is treated as an uncovered lens: no BPM, zero quality and the cover prompt,
        // even though the wave still beats at 72.
        feedPulse(activity, 72, 8, 3, 20);
        assertEquals("--", text(activity, R.id.tv_heart_bpm));
        assertEquals("信号质量 0%", text(activity, R.id.tv_heart_confidence));
        assertEquals("请用指尖轻轻盖住后置摄像头和闪光灯", text(activity, R.id.tv_heart_status));

        // When the window ends without a reading, the status asks for a retry and nothing is
        // stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(HeartRateActivity.MEASURE_SECONDS + 1));
        assertEquals("未能测到稳定心率，请重试", text(activity, R.id.tv_heart_status));
        assertTrue(records().isEmpty());
    }

    @Test
    public void withoutCameraPermissionItAsksInsteadOfMeasuring() {
        // No permission is granted here, so the click requests CAMERA and the button keeps its
        // start label.
        HeartRateActivity activity = Robolectric.setupActivity(HeartRateActivity.class);
        activity.findViewById(R.id.btn_heart_start).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("开始测量", text(activity, R.id.btn_heart_start));
    }
}
