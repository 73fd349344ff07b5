/*
 * Tests the signal monitor screen, lab item 1010. Its first tab shows the Wi-Fi connection and its
 * second shows cellular signal, refreshed once per second. Location and phone-state permissions
 * are granted before each test, and the shadow WifiManager and TelephonyManager are filled before
 * open(). open() idles the main looper, so the first Wi-Fi reading is already shown. On the
 * cellular tab, placeholders stay until tick() advances the clock one second and the next reading
 * arrives. With no Wi-Fi and no cells, fixed placeholder texts appear.
 */
package com.zenviria.workshop.newui.laboratory.other.signal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SignalDetectorActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowTelephonyManager telephony;

    @Before
    public void grant() {
        // Granted before any screen starts, so permission checks made while starting pass.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        // Shadow of the telephony service, which each test fills in before open().
        telephony = shadowOf(app.getSystemService(TelephonyManager.class));
    }

    private SignalDetectorActivity open() {
        SignalDetectorActivity a = LabScreens.start(SignalDetectorActivity.class, 1010, "网速/信号监测器");
        // Runs work the screen posted while starting, so the first readings are on screen when
        // this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Waits for the next one-second reading. */
    private static void tick() {
        // Moves the main looper clock on by one second, running the periodic reading due at that
        // point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(SignalDetectorActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void connectedWifi_fillsTheDashboard() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setRssi(-50);
        shadowOf(info).setLinkSpeed(300);
        // A frequency of 5180 MHz is shown as 5.18 GHz.
        shadowOf(info).setFrequency(5180);
        shadowOf(info).setNetworkId(1);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        SignalDetectorActivity a = open();

        assertEquals("Home", text(a, R.id.tv_ssid));
        assertEquals("-50 dBm", text(a, R.id.tv_dbm));
        assertEquals("300 Mbps", text(a, R.id.tv_link_speed));
        assertEquals("5.18 GHz", text(a, R.id.tv_frequency));
        // -50 dBm falls in the best quality band.
        assertEquals("信号极佳", text(a, R.id.tv_quality_text));
    }

    @Test
    public void cellularTab_readsTheRegisteredCell() {
        telephony.setNetworkOperatorName("中国移动");
        telephony.setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        // An unregistered GSM cell with a strong -60 RSSI comes first, yet only the registered LTE
        // cell's RSRP of -95 may be shown. The screen therefore chooses by registration, not by
        // list order or strength.
        telephony.setAllCellInfo(Arrays.asList(
                CellInfoGsmBuilder.newBuilder().setRegistered(false)
                        .setCellIdentity(CellIdentityGsmBuilder.newBuilder().build())
                        .setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-60).build()).build(),
                CellInfoLteBuilder.newBuilder().setRegistered(true)
                        .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).setRsrq(-10).build()).build()));
        SignalDetectorActivity a = open();

        TabLayout tabs = a.findViewById(R.id.tab_layout);
        tabs.selectTab(tabs.getTabAt(1));
        // Right after switching tabs the value is still a placeholder, and the cellular reading
        // arrives on the next one-second tick.
        assertEquals("-- dBm", text(a, R.id.tv_dbm));
        tick();
        assertEquals("-95 dBm", text(a, R.id.tv_dbm));
        // The LTE network type fills the link label, and frequency is shown as not available for
        // cells.
        assertEquals("4G LTE", text(a, R.id.tv_link_speed));
        assertEquals("N/A", text(a, R.id.tv_frequency));
        // The operator name fills the SSID slot on this tab.
        assertEquals("中国移动", text(a, R.id.tv_ssid));
    }

    @Test
    public void noWifiAndNoCells_showPlaceholders() {
        telephony.setAllCellInfo(Collections.emptyList());
        SignalDetectorActivity a = open();
        assertEquals("未连接 Wi-Fi", text(a, R.id.tv_ssid));
        // With no Wi-Fi connection, the percentage is 0 and the quality text is the weakest one.
        assertEquals("0%", text(a, R.id.tv_signal_percent));
        assertEquals("信号微弱", text(a, R.id.tv_quality_text));

        TabLayout tabs = a.findViewById(R.id.tab_layout);
        tabs.selectTab(tabs.getTabAt(1));
        tick();
        // With no cells, the tab shows the no-signal text and a floor value of -120 dBm.
        assertEquals("无信号", text(a, R.id.tv_ssid));
        assertEquals("-120 dBm", text(a, R.id.tv_dbm));
    }
}
