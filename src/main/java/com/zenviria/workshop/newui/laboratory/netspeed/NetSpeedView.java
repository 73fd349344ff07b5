/*
 * Keeps a snapshot of four TrafficStats byte counters and once a second turns the change since the
 * previous snapshot into rates in the TextViews inflated from net_speed_view. Attaching takes a
 * fresh baseline and schedules the first tick a second later. Each tick reads new counters, writes
 * the rates and reposts itself, and detaching removes the pending tick, so nothing refreshes off
 * screen. setMulti switches rows and refreshes at once, which also moves the baseline.
 */
package com.zenviria.workshop.newui.laboratory.netspeed;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenviria.workshop.R;

import java.util.Locale;

/**
 * Shows download and upload rates from TrafficStats, refreshed every second while attached.
 * Multi mode shows the mobile and the WLAN rates apart (WLAN = total - mobile); otherwise one
 * row shows the total.
 */
public class NetSpeedView extends LinearLayout {

    private static final long INTERVAL_MS = 1000;

    private final TextView mobileRx, mobileTx, wlanRx, wlanTx;
    private final View wlanRow;
    /**
     * Bound to the main looper so tick, which sets text on views, always runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean multi;
    /**
     * Counter values from the latest readCounters call; update compares new readings against
     * these, so every call to it uses up the interval since the previous read.
     */
    private long lastMobileRx, lastMobileTx, lastTotalRx, lastTotalTx;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            update();
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public NetSpeedView(Context context) {
        this(context, null);
    }

    public NetSpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.net_speed_view, this, true);
        mobileRx = findViewById(R.id.MobileRx);
        mobileTx = findViewById(R.id.MobileTx);
        wlanRx = findViewById(R.id.WlanRx);
        wlanTx = findViewById(R.id.WlanTx);
        wlanRow = findViewById(R.id.net_speed_wlan_row);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NetSpeedView);
        int color = a.getColor(R.styleable.NetSpeedView_RxTextColor, 0xFF263238);
        // 0 when the attribute is missing; the loop below then keeps each TextView's own text size
        // from the layout.
        float size = a.getDimension(R.styleable.NetSpeedView_RxTextSize, 0);
        multi = a.getBoolean(R.styleable.NetSpeedView_isMulti, false);
        a.recycle();
        for (TextView tv : new TextView[]{mobileRx, mobileTx, wlanRx, wlanTx}) {
            tv.setTextColor(color);
            if (size > 0) tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
        applyMode();
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
        applyMode();
        update();
    }

    private void applyMode() {
        wlanRow.setVisibility(multi ? VISIBLE : GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A fresh baseline here keeps the first rate from counting all traffic since boot or since
        // the view was last detached.
        readCounters();
        handler.postDelayed(tick, INTERVAL_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    private void readCounters() {
        lastMobileRx = counter(TrafficStats.getMobileRxBytes());
        lastMobileTx = counter(TrafficStats.getMobileTxBytes());
        lastTotalRx = counter(TrafficStats.getTotalRxBytes());
        lastTotalTx = counter(TrafficStats.getTotalTxBytes());
    }

    /** TrafficStats answers UNSUPPORTED (-1) where a counter can't be read. */
    private static long counter(long value) {
        // An unreadable counter then reads 0 every time and shows 0 B/s rather than taking part in
        // the subtraction as -1.
        return value == TrafficStats.UNSUPPORTED ? 0 : value;
    }

    private void update() {
        long prevMobileRx = lastMobileRx, prevMobileTx = lastMobileTx;
        long prevTotalRx = lastTotalRx, prevTotalTx = lastTotalTx;
        readCounters();
        // A counter that went backwards, as after a reset, would give a negative delta; clamping
        // shows 0 for that second.
        long mRx = Math.max(0, lastMobileRx - prevMobileRx);
        long mTx = Math.max(0, lastMobileTx - prevMobileTx);
        long tRx = Math.max(0, lastTotalRx - prevTotalRx);
        long tTx = Math.max(0, lastTotalTx - prevTotalTx);
        // With INTERVAL_MS at 1000 this is 1, so each delta is already in bytes per second.
        long perSecond = 1000 / INTERVAL_MS;
        if (multi) {
            mobileRx.setText(getContext().getString(R.string.net_speed_mobile_rx, format(mRx * perSecond)));
            mobileTx.setText(getContext().getString(R.string.net_speed_mobile_tx, format(mTx * perSecond)));
            // WLAN is what the total gained beyond mobile: total 300000 and mobile 100000 bytes in
            // a second give 200000 B/s, shown as 195.3 KB/s; the clamp covers readings where
            // mobile moved more than total.
            wlanRx.setText(getContext().getString(R.string.net_speed_wlan_rx, format(Math.max(0, tRx - mRx) * perSecond)));
            wlanTx.setText(getContext().getString(R.string.net_speed_wlan_tx, format(Math.max(0, tTx - mTx) * perSecond)));
        } else {
            // Single mode reuses the first row's views for the totals while applyMode keeps the
            // WLAN row hidden.
            mobileRx.setText(getContext().getString(R.string.net_speed_rx, format(tRx * perSecond)));
            mobileTx.setText(getContext().getString(R.string.net_speed_tx, format(tTx * perSecond)));
        }
    }

    static String format(long bytesPerSecond) {
        // Binary units: 1023 gives "1023 B/s", 204800 gives "200.0 KB/s" and 3145728 gives "3.00
        // MB/s"; Locale.US keeps a dot as the decimal separator.
        if (bytesPerSecond < 1024) return bytesPerSecond + " B/s";
        if (bytesPerSecond < 1024 * 1024) return String.format(Locale.US, "%.1f KB/s", bytesPerSecond / 1024f);
        return String.format(Locale.US, "%.2f MB/s", bytesPerSecond / (1024f * 1024f));
    }
}
