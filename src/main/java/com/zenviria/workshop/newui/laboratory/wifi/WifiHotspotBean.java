/*
 * A mutable record for one hotspot, read directly by the adapter, with no getters.
 */
package com.zenviria.workshop.newui.laboratory.wifi;

public class WifiHotspotBean {
    public String  ssid;
    public String  bssid;
    public int     rssi;
    public int     channel;
    public int     frequency;
    public boolean isSecure;
}
