/*
 * Shows the device's Wi-Fi name, a clickable address line and a floating button that starts or
 * stops WebService and repaints itself to match. The constructor inflates the layout, subscribes
 * to ExtendSyncRxBus for network states and fills in the SSID. States from the bus, or from a
 * start click, go through checkWifiState, which picks one of three painters. mConnect records
 * which look is showing and decides what the next button press does. The broadcast receiver is
 * registered on start and released on detach, while the bus subscription lasts until onDestroy is
 * called, and no View callback calls it.
 */
package com.zenviria.transmission;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenviria.base.LogUtils;
import com.zenviria.base.event.ExtendEvents;
import com.zenviria.base.event.ExtendSyncRxBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class StatusView  extends FrameLayout implements View.OnClickListener {

    private String TAG = "StatusView";
    private Context mContext;
    private TextView mSsid;
    private TextView mIpAddress;
    private FloatingActionButton mFloatingActionButton;

    /**
     * True while the running look (stop icon) is showing; onClick reads it to choose stop or
     * start, the connected and connecting painters set it, and the disconnected painter and a stop
     * click clear it.
     */
    private boolean mConnect;



    /**
     * Holds the bus subscription until onDestroy clears it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public StatusView(@NonNull Context context) {
        this(context,null);
    }

    public StatusView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * init must run first, because initListener and initData use the views it looks up.
     */
    public StatusView(@NonNull Context context, AttributeSet attributeSet, int defStyleAttr){
        super(context, attributeSet, defStyleAttr);
        this.mContext = context;
        init(context);
        initListener();
        initData();
    }

    private void initData() {
        mSsid.setText(getWIFISSID(mContext));
    }

    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.status_view_layout,this);
        mSsid = findViewById(R.id.ssid);
        mIpAddress = findViewById(R.id.ipAddress);
        mFloatingActionButton = findViewById(R.id.startBtn);
        ColorStateList primaryDarkColor = ColorStateList.valueOf(Color.parseColor("#2684FF"));
        mFloatingActionButton.setBackgroundTintList(primaryDarkColor);
        // The SSID is read only at construction; none of the state painters below refresh it.
        mSsid.setText(getWIFISSID(mContext));
    }

    private void checkPermission() {
    }

    private void initListener() {
        mFloatingActionButton.setOnClickListener(this);

        // Subscribes on an io thread but delivers on the main thread, since checkWifiState changes
        // views.
        Disposable disposable = ExtendSyncRxBus.getInstance()
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ExtendEvents>() {
                    @Override
                    public void accept(ExtendEvents extendEvents) throws Exception {
                        // A null content casts without error and reaches the disconnected branch
                        // of checkWifiState; content of another type throws ClassCastException,
                        // which RxJava hands to the empty error consumer below, ending the
                        // subscription.
                        NetworkInfo.State state = (NetworkInfo.State)extendEvents.getContent();
                        LogUtils.SmingE("  initListener  checkWifiState  extendEvents.getCode()  "+extendEvents.getCode());
                        checkWifiState(state);
                    }
                },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {

                            }
                        });
        disposables.add(disposable);

    }

    /**
     * CONNECTED with a non-empty Wi-Fi IP goes to onWifiConnected; CONNECTED with no IP, or
     * CONNECTING, falls through to onWifiConnecting; every other state, null included, goes to
     * onWifiDisconnected.
     */
    void checkWifiState(NetworkInfo.State state) {
        if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
            if (state == NetworkInfo.State.CONNECTED) {
                String ip = WifiUtils.getWifiIp(mContext);
                if (!TextUtils.isEmpty(ip)) {
                    onWifiConnected(ip);
                    return;
                }
            }
            onWifiConnecting();
        } else {
            onWifiDisconnected();
        }
    }

    private void onWifiDisconnected() {
        ColorStateList primaryDarkColor = ColorStateList.valueOf(Color.parseColor("#FF4081"));
        mFloatingActionButton.setBackgroundTintList(primaryDarkColor);
        mConnect = false;
        Drawable drawable = getResources().getDrawable(R.drawable.ic_play_arrow_black_24dp);
        mFloatingActionButton.setImageDrawable(drawable);
        mIpAddress.setBackground(getResources().getDrawable(R.drawable.round_rect));

        mIpAddress.setText(R.string.wlan_disabled);

        // Replaces any earlier listener, so a tap on the address line now opens the system Wi-Fi
        // settings instead of copying an address.
        mIpAddress.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
    }

    /**
     * Shows the running look without an address, and leaves whatever click listener the address
     * view already had.
     */
    private void onWifiConnecting() {
        mIpAddress.setBackground(getResources().getDrawable(R.drawable.round_rect_blue));
        ColorStateList primaryDarkColor = ColorStateList.valueOf(Color.parseColor("#00FF19"));
        mFloatingActionButton.setBackgroundTintList(primaryDarkColor);
        mConnect = true;
        mIpAddress.setText(R.string.retrofit_wlan_address);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_stop_black_24dp);
        mFloatingActionButton.setImageDrawable(drawable);
    }

    private void onWifiConnected(final String ip) {
        mIpAddress.setBackground(getResources().getDrawable(R.drawable.round_rect_blue));
        ColorStateList primaryDarkColor = ColorStateList.valueOf(Color.parseColor("#00FF19"));
        mFloatingActionButton.setBackgroundTintList(primaryDarkColor);
        mConnect = true;

        Drawable drawable = getResources().getDrawable(R.drawable.ic_stop_black_24dp);
        mFloatingActionButton.setImageDrawable(drawable);

        // The format string gets the IP first and the int 8888 second, so its placeholders must
        // take them in that order; this same text is what a tap copies.
        final String address = String.format(mContext.getString(R.string.http_address), ip, 8888);
        mIpAddress.setText(address);
        mIpAddress.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("地址", address);
                cm.setPrimaryClip(mClipData);
                ToastNativeLayoutUtils.toast(mContext,mContext.getString(R.string.yijingfuzhi));
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.startBtn){
            // Stopping restores the idle look and stops the service; the receiver registered on
            // start stays registered, since only onDetachedFromWindow releases it.
            if(mConnect){
                Drawable drawable = getResources().getDrawable(R.drawable.ic_play_arrow_black_24dp);
                mFloatingActionButton.setImageDrawable(drawable);
                mIpAddress.setText(mContext.getString(R.string.lianjieduankai));
                ColorStateList primaryDarkColor = ColorStateList.valueOf(Color.parseColor("#FF4081"));
                mFloatingActionButton.setBackgroundTintList(primaryDarkColor);
                mConnect = false;
                mIpAddress.setBackground(getResources().getDrawable(R.drawable.round_rect));
                WebService.stop(getContext());
            }else{
                Drawable drawable = getResources().getDrawable(R.drawable.ic_stop_black_24dp);
                mFloatingActionButton.setImageDrawable(drawable);
                // Order on start: the service starts, the current state is painted, then the
                // receiver is registered to catch later changes.
                WebService.start(getContext());
                checkWifiState(WifiUtils.getWifiConnectState(mContext));
                registerWifiConnectChangedReceiver();
                // Applied after checkWifiState, so the tint and background show the running look
                // even when that check chose the disconnected painter; the text, icon and mConnect
                // from that painter remain.
                ColorStateList primaryDarkColor = ColorStateList.valueOf(Color.parseColor("#00FF19"));
                mFloatingActionButton.setBackgroundTintList(primaryDarkColor);
                mIpAddress.setBackground(getResources().getDrawable(R.drawable.round_rect_blue));
            }
        }
    }

    WifiConnectChangedReceiver mWifiConnectChangedReceiver = new WifiConnectChangedReceiver();

    /**
     * Lets onDetachedFromWindow skip unregistering when nothing was registered, since
     * unregisterReceiver throws IllegalArgumentException for a receiver it does not know.
     */
    private boolean mReceiverRegistered;

    /**
     * Called on every start click; listens through mContext for
     * WifiManager.NETWORK_STATE_CHANGED_ACTION.
     */
    void registerWifiConnectChangedReceiver() {
        IntentFilter mFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mContext.registerReceiver(mWifiConnectChangedReceiver, mFilter);
        mReceiverRegistered = true;
    }

    void unregisterWifiConnectChangedReceiver() {
        mContext.unregisterReceiver(mWifiConnectChangedReceiver);
        mReceiverRegistered = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mReceiverRegistered) {
            unregisterWifiConnectChangedReceiver();
        }
    }

    /**
     * Returns the current SSID without quotes, or the weizhideid string when it cannot be read.
     * The version checks are disjoint: SDK 26 and below or 28 read WifiManager directly, 27 uses
     * the active NetworkInfo extra, and 29 and above read WifiManager only when the active network
     * uses Wi-Fi transport.
     */
    public String getWIFISSID(Context context) {
        String ssid = context.getString(R.string.weizhideid);
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return ssid;
        }
        //API 26 及以下以及 API 28，直接返回 WifiManager 中的 ConnectionInfo 的 SSID。
        if (Build.VERSION.SDK_INT <= 26 || Build.VERSION.SDK_INT == 28) {
            final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getSSID())) {
                ssid = wifiInfo.getSSID();
            }
        }
        //Android 8.1（27）需要经由 ConnectivityManager 拿到 Extra。
        else if (Build.VERSION.SDK_INT == 27) {
            final ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connManager != null) {
                NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    String extraInfo = networkInfo.getExtraInfo();
                    if (!TextUtils.isEmpty(extraInfo)) {
                        ssid = extraInfo;
                    }
                }
            }
        }

        //API 28 以上，当前活动网络为 WiFi 时取 ConnectionInfo 的 SSID。
        if (Build.VERSION.SDK_INT > 27 && Build.VERSION.SDK_INT != 28) {
            final ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connManager != null) {
                Network network = connManager.getActiveNetwork();
                if (network != null) {
                    NetworkCapabilities networkCapabilities = connManager.getNetworkCapabilities(network);
                    if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getSSID())) {
                            ssid = wifiInfo.getSSID();
                        }
                    }
                }
            }
        }

        // The platform wraps UTF-8 SSIDs in double quotes, so "Office" in quotes comes back as
        // Office; the fallback string passes through the same replace.
        return ssid.replace("\"", "");

    }

    /**
     * Not a View lifecycle callback, so the host has to call it to end the bus subscription; clear
     * disposes what it holds and leaves the container reusable.
     */
    protected void onDestroy() {
        disposables.clear();
    }
}
