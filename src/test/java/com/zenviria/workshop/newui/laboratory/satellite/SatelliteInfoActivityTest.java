/*
 * Drives the satellite info lab screen through the shadow LocationManager under Robolectric. It
 * feeds simulated GNSS status and location fixes, idles the main looper, and then reads the
 * constellation chips, the quality rating, the satellite list and its detail dialog. It also
 * checks the coordinate formatting, copying to the clipboard, the share guard, and the list that
 * unlocks after a reward video. open grants permissions and swaps in a stub address lookup before
 * any data is sent.
 */
package com.zenviria.workshop.newui.laboratory.satellite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SatelliteInfoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager location = app.getSystemService(LocationManager.class);

    private SatelliteInfoActivity open() {
        // Permissions are granted before launch so the screen can listen for location and GNSS
        // updates; the address lookup is replaced by a stub that answers at once with the latitude
        // in its text.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SatelliteInfoActivity a = LabScreens.start(SatelliteInfoActivity.class, 1018, "卫星信息");
        a.setLocationProvider((lat, lon, callback) -> callback.onResult("测试地址 " + lat));
        return a;
    }

    private static void sat(GnssStatus.Builder sky, int constellation, int svid, float cn0, boolean used) {
        // Elevation 45°, azimuth 120°, ephemeris and almanac present, usedInFix as given, a
        // carrier frequency of 1561.098 MHz and no baseband C/N0.
        sky.addSatellite(constellation, svid, cn0, 45f, 120f, true, true, used, true, 1561.098e6f, false, 0f);
    }

    /** Eight satellites, seven of them in the fix with an average C/N0 of 30 dB-Hz. */
    private void sendSky() {
        GnssStatus.Builder sky = new GnssStatus.Builder();
        for (int i = 1; i <= 4; i++) sat(sky, GnssStatus.CONSTELLATION_BEIDOU, i, 30f, true);
        for (int i = 5; i <= 7; i++) sat(sky, GnssStatus.CONSTELLATION_GPS, i, 30f, true);
        sat(sky, GnssStatus.CONSTELLATION_GLONASS, 8, 12f, false);
        shadowOf(location).simulateGnssStatus(sky.build());
        // Runs the callbacks posted to the main looper before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each fix gets an elapsed-realtime stamp 10 s after the previous one, so elapsed time always
     * rises while the tests vary only setTime.
     */
    private long elapsedSeconds = 0;

    private Location fix(double lat, double lon, float accuracy, long time) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(accuracy);
        l.setTime(time);
        l.setElapsedRealtimeNanos((elapsedSeconds += 10) * 1_000_000_000L);
        return l;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Measures at 1000 px wide and up to 4000 px tall, then lays out so that rows are bound;
     * findViewHolderForAdapterPosition returns null for rows never laid out.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    @Test
    public void gnssStatus_countsConstellationsRatesTheSkyAndListsSatellites() {
        SatelliteInfoActivity a = open();
        sendSky();

        assertEquals("4", text(a.findViewById(R.id.chip_beidou), R.id.tv_chip_count));
        assertEquals("3", text(a.findViewById(R.id.chip_gps), R.id.tv_chip_count));
        assertEquals("1", text(a.findViewById(R.id.chip_glonass), R.id.tv_chip_count));
        assertEquals("0", text(a.findViewById(R.id.chip_galileo), R.id.tv_chip_count));
        assertEquals("8 颗 · 7 定位", text(a.getWindow().getDecorView(), R.id.tv_satellite_count_badge));
        assertEquals("信号良好", text(a.getWindow().getDecorView(), R.id.tv_sat_quality));

        RecyclerView list = laidOut(a.findViewById(R.id.rv_satellites));
        // Six of the eight satellites are listed before unlocking; the first row is BeiDou 1, with
        // a one-character constellation tag and the frequency to two decimals, while its detail
        // dialog gives three.
        assertEquals(6, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("中", text(first, R.id.tv_sat_constellation));
        assertEquals("1561.10 MHz", text(first, R.id.tv_sat_frequency));
        first.performClick();
        String body = text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_dialog_sat_body);
        assertTrue(body, body.startsWith("星座: 北斗 (BDS)\n编号: 1\n"));
        assertTrue(body, body.contains("载波频率: 1561.098 MHz"));
    }

    @Test
    public void locationFixes_keepTheBetterOneShowDmsOrDecimalAndCopy() {
        SatelliteInfoActivity a = open();
        a.findViewById(R.id.tv_latitude).performClick();
        // Before any fix, tapping the latitude only shows a waiting toast.
        assertEquals("正在定位，请稍候", ShadowToast.getTextOfLatestToast());

        shadowOf(location).simulateLocation(fix(-33.8675, 151.25, 5f, 100_000));
        shadowOf(Looper.getMainLooper()).idle();
        // 33.8675° is 33°; 0.8675 × 60 = 52.05′ gives 52′, and 0.05 × 60 = 3.00″; the negative
        // latitude is written S.
        assertEquals("33°52'3.00\" S", text(a.getWindow().getDecorView(), R.id.tv_latitude));
        assertEquals("151°15'0.00\" E", text(a.getWindow().getDecorView(), R.id.tv_longitude));
        assertEquals("测试地址 -33.8675", text(a.getWindow().getDecorView(), R.id.tv_address));

        // Older and much less accurate: ignored. Over 30 s newer: taken even though less accurate.
        shadowOf(location).simulateLocation(fix(10, 10, 500f, 90_000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5.0", text(a.getWindow().getDecorView(), R.id.tv_accuracy));
        shadowOf(location).simulateLocation(fix(39.9042, -116.4074, 800f, 140_000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("800.0", text(a.getWindow().getDecorView(), R.id.tv_accuracy));

        // Decimal mode prints the longitude to eight places, while tapping the latitude copies it
        // with six.
        a.<android.widget.Switch>findViewById(R.id.switch_decimal).setChecked(true);
        assertEquals("-116.40740000°", text(a.getWindow().getDecorView(), R.id.tv_longitude));
        a.findViewById(R.id.tv_latitude).performClick();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("39.904200", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void withoutSatellites_shareRefusesAndTheScoreSaysNone() {
        SatelliteInfoActivity a = open();
        // An empty status gives no quality rating and nothing to share, so the share button only
        // shows a toast and starts no activity.
        shadowOf(location).simulateGnssStatus(new GnssStatus.Builder().build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("暂无卫星", text(a.getWindow().getDecorView(), R.id.tv_sat_quality));
        a.findViewById(R.id.btn_share_radar).performClick();
        assertEquals("暂无卫星数据可分享", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void fullSatelliteList_opensForVipOrAfterTheRewardVideo() {
        SatelliteInfoActivity a = open();
        sendSky();
        View viewAll = a.findViewById(R.id.btn_view_all);
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_view_all_lock).getVisibility());

        // While the list is locked, the tap keeps it at six rows and opens the unlock dialog. Its
        // watch-ad button launches the reward activity, and building that activity from the same
        // intent and idling delivers the unlock.
        viewAll.performClick();
        assertEquals(6, ((RecyclerView) a.findViewById(R.id.rv_satellites)).getAdapter().getItemCount());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnWatchAd).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(MediationRewardActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(MediationRewardActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, a.findViewById(R.id.iv_view_all_lock).getVisibility());
        viewAll.performClick();
        // Once unlocked, the same tap expands the list to all eight and relabels the button as a
        // collapse button.
        assertEquals(8, ((RecyclerView) a.findViewById(R.id.rv_satellites)).getAdapter().getItemCount());
        assertEquals("收起", ((TextView) viewAll).getText().toString());
    }
}
