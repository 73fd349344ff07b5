/*
 * Turns each Wi-Fi network state broadcast into an event on ExtendSyncRxBus that carries only the
 * NetworkInfo.State, such as CONNECTED or DISCONNECTED, tagged with CODE_WIFI_STATE.
 */
package com.zenviria.transmission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.zenviria.base.event.ExtendEvents;
import com.zenviria.base.event.ExtendSyncRxBus;

/**
 * Hands each Wi-Fi network state change (NETWORK_STATE_CHANGED_ACTION) on to StatusView through
 * ExtendSyncRxBus.
 */
public class WifiConnectChangedReceiver extends BroadcastReceiver {

    /**
     * Subscribers match this event code to pick Wi-Fi state events out of the bus.
     */
    public static final int CODE_WIFI_STATE = 200;

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        // A broadcast without the network-info extra posts nothing.
        if (info != null) {
            ExtendSyncRxBus.getInstance().post(new ExtendEvents<>(CODE_WIFI_STATE, info.getState()));
        }
    }
}
