/*
 * Reads the Wi-Fi IPv4 address from WifiManager and the Wi-Fi connection state from
 * ConnectivityManager each time it is asked. The two static helpers share no state.
 */
package com.zenviria.transmission;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.util.Locale;

/**
 * The phone's Wi-Fi address and connection state, as StatusView shows them.
 */
public class WifiUtils {

    /** The Wi-Fi IPv4 address as a.b.c.d, or null while Wi-Fi has none. */
    public static String getWifiIp(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A missing manager or missing connection info counts as address 0, which the next check
        // turns into null.
        int ip = wifiManager == null || wifiManager.getConnectionInfo() == null ? 0 : wifiManager.getConnectionInfo().getIpAddress();
        // Zero means there is no address. Any other value is unpacked byte by byte, so 0x6401A8C0
        // becomes 192.168.1.100.
        if (ip == 0) {
            return null;
        }
        // WifiInfo gives the address with its first byte lowest
        return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, ip >> 8 & 0xff, ip >> 16 & 0xff, ip >> 24 & 0xff);
    }

    public static NetworkInfo.State getWifiConnectState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // With no manager or no Wi-Fi NetworkInfo, the state falls back to DISCONNECTED, so
        // callers never get null.
        return info == null ? NetworkInfo.State.DISCONNECTED : info.getState();
    }
}
