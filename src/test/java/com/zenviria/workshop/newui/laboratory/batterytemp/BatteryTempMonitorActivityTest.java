/*
 * Checks the battery temperature monitor by posting sticky ACTION_BATTERY_CHANGED broadcasts,
 * which the screen reads when it opens and again on its two-second refresh. session() runs a whole
 * activity lifecycle to record one peak, and a later open() shows the peaks that earlier instances
 * saved within the same test. The peak list and the CSV export stay hidden until the reward video
 * is watched through MediationRewardActivity. Clearing the history through its confirmation dialog
 * brings back the empty state.
 */
package com.zenviria.workshop.newui.laboratory.batterytemp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** CPU readings come from the host's thermal files, if any, so only battery values are checked. */
@RunWith(RobolectricTestRunner.class)
public class BatteryTempMonitorActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Temperature goes in tenths of a degree (325 means 32.5°C), and the scale is 100 so the level
     * reads as a percent. The broadcast is sticky, so a receiver registered later still gets the
     * latest values.
     */
    private void battery(int tenthsOfDegree, int level) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsOfDegree)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    private BatteryTempMonitorActivity open() {
        return LabScreens.start(BatteryTempMonitorActivity.class, 1040, "电池温度监控");
    }

    /** One monitoring session that peaks at the given battery temperature, saved on leaving. */
    private void session(int tenthsOfDegree) {
        // Sets the only reading this session sees, which becomes its peak; the level of 50 is not
        // checked.
        battery(tenthsOfDegree, 50);
        Intent intent = new Intent(app, BatteryTempMonitorActivity.class).putExtra("unitDataBean", 1040);
        ActivityController<BatteryTempMonitorActivity> c = Robolectric.buildActivity(BatteryTempMonitorActivity.class, intent).setup();
        // Takes the instance through pause, stop and destroy in that order, the way a user leaving
        // the screen would.
        c.pause().stop().destroy();
    }

    private static String text(BatteryTempMonitorActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void batteryBroadcast_isShownAndFollowedEveryTwoSeconds() {
        // 325 tenths is shown as 32.5°C, and level 80 of 100 as 80%.
        battery(325, 80);
        BatteryTempMonitorActivity a = open();
        assertEquals("实时监控中", text(a, R.id.tv_status_label));
        assertEquals("32.5°C", text(a, R.id.tv_battery_temp));
        assertEquals("电量 80%", text(a, R.id.tv_battery_level));

        battery(368, 79);
        // New values appear only after the two-second refresh runs on the idled main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("36.8°C", text(a, R.id.tv_battery_temp));
        assertEquals("电量 79%", text(a, R.id.tv_battery_level));
    }

    @Test
    public void overheatedBattery_showsTheDangerBanner() {
        // 46.2°C is hot enough to show the warning banner; the text after the slash is not
        // checked.
        battery(462, 90);
        BatteryTempMonitorActivity a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_warning_banner).getVisibility());
        assertTrue(text(a, R.id.tv_warning_text).startsWith("温度过高  46.2°C / "));
        assertTrue(text(a, R.id.tv_thermal_status).startsWith("电池过热"));
    }

    @Test
    public void peakHistory_isLockedUntilTheRewardVideoThenListsAndExports() throws Exception {
        // Two sessions peaking at 38.1°C and 40.2°C: the count is 2 and the headline peak is the
        // larger value.
        session(381);
        session(402);
        BatteryTempMonitorActivity a = open();
        assertEquals("2", text(a, R.id.tv_peak_count));
        assertEquals("40.2°C", text(a, R.id.tv_peak_battery));
        assertEquals(View.GONE, a.findViewById(R.id.layout_peak_list).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btn_export_report).getVisibility());

        // Tapping the chart opens the reward gate rather than the list.
        a.findViewById(R.id.chart_thermal).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnWatchAd).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(MediationRewardActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(MediationRewardActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();

        LinearLayout rows = a.findViewById(R.id.layout_peak_list);
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertEquals(2, rows.getChildCount());
        // The first row is the earlier session, so rows follow the order in which they were
        // recorded.
        assertEquals("38.1°C", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_peak_bat)).getText().toString());
        a.findViewById(R.id.btn_export_report).performClick();
        // The export writes a file named thermal_report_… into the app's files directory, with a
        // header row and then one numbered row per peak in the same order.
        File csv = a.getFilesDir().listFiles((d, n) -> n.startsWith("thermal_report_"))[0];
        String body = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8);
        assertTrue(body, body.startsWith("序号,电池温度(°C),CPU温度(°C),时间\n1,38.1,"));
        assertTrue(body, body.contains("\n2,40.2,"));
        // After writing the file, the screen opens a share chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void clearingHistory_returnsToTheEmptyState() {
        session(390);
        BatteryTempMonitorActivity a = open();
        a.findViewById(R.id.btn_clear_history).performClick();
        // The history is only cleared after the confirmation dialog's button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_clear).performClick();
        assertEquals("0", text(a, R.id.tv_peak_count));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_empty_state).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btn_clear_history).getVisibility());
    }
}
