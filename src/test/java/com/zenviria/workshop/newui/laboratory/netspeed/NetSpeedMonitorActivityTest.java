/*
 * Checks that the network speed screen splits traffic into mobile and WLAN rates. The test seeds
 * the static ShadowTrafficStats counters, starts the screen through LabScreens.start, raises the
 * counters and advances the main looper one second. It then reads the four rate labels, so the
 * screen must sample the counters on a one-second timer.
 */
package com.zenviria.workshop.newui.laboratory.netspeed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrafficStats;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NetSpeedMonitorActivityTest {

    @After
    public void restore() {
        // ShadowTrafficStats keeps its counters in static state, so they are reset after every
        // test to stop them from leaking into the next one.
        ShadowTrafficStats.restoreDefaults();
    }

    private static String text(NetSpeedMonitorActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void trafficOverOneSecond_showsMobileAndWlanRatesApart() {
        ShadowTrafficStats.setMobileRxBytes(1000);
        ShadowTrafficStats.setMobileTxBytes(500);
        ShadowTrafficStats.setTotalRxBytes(5000);
        ShadowTrafficStats.setTotalTxBytes(900);
        NetSpeedMonitorActivity a = LabScreens.start(NetSpeedMonitorActivity.class, 1002, "网速监控");

        // Over the second, mobile gains 2048 B received and 100 B sent. The totals also gain 10240
        // B received and 3 MiB sent beyond the mobile traffic, so WLAN is total minus mobile. That
        // gives 2048 B as "2.0 KB/s", 100 B as "100 B/s", 10240 B as "10.0 KB/s" and 3145728 B as
        // "3.00 MB/s".
        ShadowTrafficStats.setMobileRxBytes(1000 + 2048);
        ShadowTrafficStats.setMobileTxBytes(500 + 100);
        ShadowTrafficStats.setTotalRxBytes(5000 + 2048 + 10240);
        ShadowTrafficStats.setTotalTxBytes(900 + 100 + 3 * 1024 * 1024);
        // The one-second idle lets the screen's timer take its second sample; without it the
        // labels would still show the first reading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("移动 ↓ 2.0 KB/s", text(a, R.id.MobileRx));
        assertEquals("移动 ↑ 100 B/s", text(a, R.id.MobileTx));
        assertEquals("WLAN ↓ 10.0 KB/s", text(a, R.id.WlanRx));
        assertEquals("WLAN ↑ 3.00 MB/s", text(a, R.id.WlanTx));
    }
}
