/*
 * Tests the Wi-Fi analyzer screen against Robolectric's shadow WifiManager, whose gateway, scan
 * results and connection info the tests set up. setUp fakes a gateway and three hotspots, connect
 * fakes the current link, and open starts the screen and drains the main looper so posted work has
 * run before anything is asserted. laidOut forces a measure and layout so hotspot rows exist as
 * view holders. The tests cover the link summary, sorting by signal, the no-permission and offline
 * states, rescanning after pause and resume, and the reward gate in front of hotspot details and
 * the channel chart save.
 */
package com.zenviria.workshop.newui.laboratory.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WifiAnalyzerActivityTest {

    /**
     * Same application object whose permissions and content resolver the tests inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowWifiManager wifi;

    @Before
    public void setUp() {
        wifi = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo stores the IPv4 address with the first octet in the lowest byte, so C0 reads
        // out first.
        dhcp.gateway = 0x0101A8C0; // 192.168.1.1
        wifi.setDhcpInfo(dhcp);
        // Hidden open network at -40 dBm, Home at -55 and Office at -72; strongest first, they sit
        // at positions 0, 1 and 2.
        wifi.setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Office", "aa:bb:cc:00:00:01", "[WPA2-PSK-CCMP][ESS]", -72, 5180),
                ShadowScanResult.newInstance("", "aa:bb:cc:00:00:02", "[ESS]", -40, 2437),
                ShadowScanResult.newInstance("Home", "aa:bb:cc:00:00:03", "[WPA2-PSK-CCMP][ESS]", -55, 2412)));
    }

    /**
     * BSSID is always Home's scan entry, which the screen shows upper-cased as the gateway MAC.
     */
    private void connect(String ssid, int rssi) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("aa:bb:cc:00:00:03");
        shadowOf(info).setRssi(rssi);
        shadowOf(info).setNetworkId(1);
        wifi.setConnectionInfo(info);
    }

    private WifiAnalyzerActivity open() {
        WifiAnalyzerActivity a = LabScreens.start(WifiAnalyzerActivity.class, 1016, "Wi-Fi 分析仪");
        // Runs work the screen posted during start before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * RecyclerView creates view holders only during layout; 1000 px wide and up to 3000 px tall
     * lets all rows bind, otherwise findViewHolderForAdapterPosition returns null.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    @Test
    public void connectedWifi_showsLinkAndScannedHotspotsStrongestFirst() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        connect("Home", -55);
        WifiAnalyzerActivity a = open();

        assertEquals("Home", text(a.getWindow().getDecorView(), R.id.tv_current_ssid));
        assertEquals("192.168.1.1", text(a.getWindow().getDecorView(), R.id.tv_gateway_ip));
        assertEquals("AA:BB:CC:00:00:03", text(a.getWindow().getDecorView(), R.id.tv_gateway_mac));
        assertEquals("-55 dBm", text(a.getWindow().getDecorView(), R.id.tv_dbm_value));
        // -55 dBm is labelled as good signal.
        assertEquals("好", text(a.getWindow().getDecorView(), R.id.tv_signal_quality_label));
        // The count includes the hidden network.
        assertEquals("热点与信道(3)", text(a.getWindow().getDecorView(), R.id.tv_hotspot_count));

        RecyclerView list = laidOut(a.findViewById(R.id.rv_hotspots));
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        // An empty SSID is shown as a placeholder; 2437 MHz is channel (2437 - 2407) / 5 = 6.
        assertEquals("<隐藏网络>", text(first, R.id.tv_hotspot_ssid));
        assertEquals("6", text(first, R.id.tv_hotspot_channel));
        // Open network ([ESS] only), so no lock icon.
        assertEquals(View.GONE, first.findViewById(R.id.iv_hotspot_lock).getVisibility());
        View last = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Office", text(last, R.id.tv_hotspot_ssid));
        // 5180 MHz is channel (5180 - 5000) / 5 = 36, in the 5 GHz band.
        assertEquals("36", text(last, R.id.tv_hotspot_channel));
        assertEquals("5G", text(last, R.id.tv_hotspot_freq));
        // WPA2 hotspot, so the lock icon is shown.
        assertEquals(View.VISIBLE, last.findViewById(R.id.iv_hotspot_lock).getVisibility());
    }

    @Test
    public void noConnectionOrNoPermission_showNothingOfANetwork() {
        // Without location permission, nothing about the network is shown and the list stays
        // empty.
        WifiAnalyzerActivity denied = open();
        assertEquals("", text(denied.getWindow().getDecorView(), R.id.tv_current_ssid));
        assertEquals(0, ((RecyclerView) denied.findViewById(R.id.rv_hotspots)).getAdapter().getItemCount());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Permission granted but no connection info set, so the screen shows its offline
        // placeholders.
        WifiAnalyzerActivity offline = open();
        assertEquals("未连接 Wi-Fi", text(offline.getWindow().getDecorView(), R.id.tv_current_ssid));
        assertEquals("-- dBm", text(offline.getWindow().getDecorView(), R.id.tv_dbm_value));
        assertEquals("极差", text(offline.getWindow().getDecorView(), R.id.tv_signal_quality_label));
    }

    @Test
    public void scanAfterPauseAndResume_stillUpdatesTheList() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        connect("Home", -55);
        Intent intent = new Intent(app, WifiAnalyzerActivity.class)
                .putExtra("unitDataBean", 1016).putExtra("unitDataBeanTitle", "Wi-Fi 分析仪");
        // Built by hand so the test holds the controller and can pause and resume before scanning.
        WifiAnalyzerActivity a = Robolectric.buildActivity(WifiAnalyzerActivity.class, intent)
                .setup().pause().resume().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The new results replace the three from setUp, so the count must drop to 1.
        wifi.setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Cafe", "aa:bb:cc:00:00:09", "[ESS]", -60, 2462)));
        a.findViewById(R.id.iv_refresh_scan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("热点与信道(1)", text(a.getWindow().getDecorView(), R.id.tv_hotspot_count));
    }

    /** Watches the reward video the gate's dialog offers. */
    private void watchRewardVideo(WifiAnalyzerActivity a) {
        ShadowDialog.getLatestDialog().findViewById(R.id.btnWatchAd).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(MediationRewardActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(MediationRewardActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hotspotDetails_areForVipOrAfterTheRewardVideo() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        connect("Home", -55);
        WifiAnalyzerActivity a = open();
        RecyclerView list = laidOut(a.findViewById(R.id.rv_hotspots));
        // Position 1 is Home at -55 dBm.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_vip_lock).getVisibility());

        row.performClick();
        Dialog gate = ShadowDialog.getLatestDialog();
        // The first dialog is the gate, not the detail view, since it has no SSID field.
        assertNull(gate.findViewById(R.id.tv_dialog_ssid));
        watchRewardVideo(a);

        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("Home", text(detail.getWindow().getDecorView(), R.id.tv_dialog_ssid));
        assertEquals("好", text(detail.getWindow().getDecorView(), R.id.tv_dialog_quality));
        // 2412 MHz is channel (2412 - 2407) / 5 = 1.
        assertEquals("CH 1", text(detail.getWindow().getDecorView(), R.id.tv_dialog_channel));
        // Re-laid out so the rebound row shows the lock removed.
        laidOut(list);
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_vip_lock).getVisibility());
    }

    @Test
    public void channelChartSave_isLockedUntilTheRewardVideo() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        connect("Home", -55);
        WifiAnalyzerActivity a = open();
        View chart = a.findViewById(R.id.wifi_channel_chart);
        chart.performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertEquals("🔒 保存到相册（会员专属）", text(preview.getWindow().getDecorView(), R.id.tv_save_label));
        preview.findViewById(R.id.btn_channel_save).performClick();
        // A locked save keeps the preview open instead of saving.
        assertTrue(preview.isShowing());
        watchRewardVideo(a);
        preview.dismiss();

        chart.performClick();
        Dialog unlocked = ShadowDialog.getLatestDialog();
        assertEquals("保存到相册", text(unlocked.getWindow().getDecorView(), R.id.tv_save_label));
        unlocked.findViewById(R.id.btn_channel_save).performClick();
        // The shadow content resolver records inserts; one under the external images URI means the
        // chart was saved.
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().stream()
                .anyMatch(s -> s.getUri().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())));
    }
}
