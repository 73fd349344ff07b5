/*
 * Shows a list of Wi-Fi hotspot records and opens a detail dialog when a row is tapped. Each row
 * gets a colour from a fixed palette chosen by its position, and that same colour is passed on to
 * the detail dialog. The detail view is gated: VIP users and anyone who has already unlocked in
 * this adapter's lifetime see it straight away. Other users get a choice dialog; the tapped item
 * is stored in pendingBean and pendingColor so the unlock callback can open its details
 * afterwards. Band, colour and quality labels all come from the small mapping helpers near the
 * end.
 */
package com.zenviria.workshop.newui.laboratory.wifi;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.ui.membership.MembershipBenefitsActivity;
import com.zenviria.workshop.utils.DialogUtils;

import java.util.List;

public class WifiHotspotAdapter extends RecyclerView.Adapter<WifiHotspotAdapter.VH> {

    /** 列表项信号条按位置循环使用的颜色 */
    private static final int[] SIGNAL_COLORS = {
            0xFF26A69A, 0xFF42A5F5, 0xFF66BB6A, 0xFF7986CB,
            0xFFFFCA28, 0xFF26C6DA, 0xFFA1887F, 0xFF9575CD
    };

    private final Context context;
    private final List<WifiHotspotBean> list;

    /** 本次 Session 内广告已解锁，无需重复确认 */
    private boolean adUnlocked = false;
    /** 记录待回调的 item */
    private WifiHotspotBean pendingBean;
    /**
     * Set together with pendingBean so the dialog opened after unlocking uses the same colour the
     * row had.
     */
    private int pendingColor;

    /**
     * Keeps the caller's list by reference, not a copy, so later changes to it only show after a
     * notify call.
     */
    public WifiHotspotAdapter(Context context, List<WifiHotspotBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row proper layout params, and
        // RecyclerView attaches it itself.
        View v = LayoutInflater.from(context).inflate(R.layout.item_wifi_hotspot, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int pos) {
        WifiHotspotBean b = list.get(pos);
        // The colour depends on position, not on the item: position 9 gives 9 % 8 = 1, the second
        // colour, so a reordered item changes colour.
        int signalColor = SIGNAL_COLORS[pos % SIGNAL_COLORS.length];

        // The tint goes onto the background drawable, so the layout must give view_signal_bar a
        // background.
        h.viewSignalBar.getBackground().setTint(signalColor);

        // A null or empty SSID shows a placeholder instead of a blank line.
        h.tvSsid.setText((b.ssid == null || b.ssid.isEmpty()) ? "<隐藏网络>" : b.ssid);
        h.tvBssid.setText(b.bssid);
        h.ivLock.setVisibility(b.isSecure ? View.VISIBLE : View.GONE);

        String band = freqToBand(b.frequency);
        int bandColor = getBandColor(b.frequency);
        h.tvFreq.setText(band);
        h.tvFreq.setTextColor(bandColor);

        // A channel of zero or below shows "--".
        h.tvChannel.setText(b.channel > 0 ? String.valueOf(b.channel) : "--");
        h.tvChannel.setTextColor(signalColor);

        h.tvRssi.setText(b.rssi + " dBm");
        // Colour bands: -45 gives teal, -60 green, -70 amber, and -80 or lower orange.
        h.tvRssi.setTextColor(rssiColor(b.rssi));

        // Worked out again on every bind, so once the unlock callback calls notifyDataSetChanged,
        // all lock icons disappear.
        boolean showLock = !UserManager.getInstance().isVip() && !adUnlocked;
        h.ivVipLock.setVisibility(showLock ? View.VISIBLE : View.GONE);

        // The listener captures this bind's item and colour, and is replaced each time the holder
        // is bound again.
        h.itemView.setOnClickListener(v -> {
            if (UserManager.getInstance().isVip() || adUnlocked) {
                showDetailDialog(b, signalColor);
            } else {
                // If the context is not a FragmentActivity, a tap from a locked user does nothing.
                if (context instanceof FragmentActivity) {
                    pendingBean  = b;
                    pendingColor = signalColor;
                    showVipOrAdDialog((FragmentActivity) context);
                }
            }
        });
    }

    // ─────────────────────────────────────────────────────
    //  会员 / 广告二选一弹窗
    // ─────────────────────────────────────────────────────
    private void showVipOrAdDialog(FragmentActivity activity) {
        // Three callbacks: the first starts the reward-ad activity, the second grants the
        // temporary unlock, and the third opens the membership page.
        DialogUtils.showRewardVideoDialog(
                activity,
                "查看热点详情",
                "开通会员可查看全部热点详细信息\n或观看一段广告临时解锁",
                v -> activity.startActivity(new Intent(activity, MediationRewardActivity.class)),
                () -> {
                    // The flag is set before the refresh so the rebound rows hide their locks, and
                    // only then do the pending item's details open.
                    adUnlocked = true;
                    notifyDataSetChanged();
                    if (pendingBean != null) showDetailDialog(pendingBean, pendingColor);
                    Toast.makeText(activity, "已临时解锁", Toast.LENGTH_SHORT).show();
                },
                () -> activity.startActivity(new Intent(activity, MembershipBenefitsActivity.class))
        );
    }

    // ─────────────────────────────────────────────────────
    //  详情弹窗
    // ─────────────────────────────────────────────────────
    private void showDetailDialog(WifiHotspotBean b, final int signalColor) {
        // A new dialog is built on every tap and nothing keeps a reference to it; it has to be
        // shown from an Activity context.
        final Dialog dialog = new Dialog(context);
        // 必须先请求去除标题栏
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature request has to come before any content is set, because Android
        // throws if it comes after.
        dialog.setContentView(R.layout.dialog_wifi_detail);

        // 窗口配置
        if (dialog.getWindow() != null) {
            // 去除 Window 默认背景
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // 1. 宽度取屏宽的 92%，最大不超过 520dp
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // For example, with 1080 px at density 3, 1080 × 0.92 gives 993 px, which is below the
            // 1560 px limit, so 993 is used.
            int width = (int) (metrics.widthPixels * 0.92f);
            int maxWidth = (int) (metrics.density * 520); // 520dp 限制

            // 2. 设置 LayoutParams，宽度取两者最小值，高度自适应
            dialog.getWindow().setLayout(Math.min(width, maxWidth), ViewGroup.LayoutParams.WRAP_CONTENT);

            // 3. 居中显示，遮罩透明度 0.45
            dialog.getWindow().setGravity(Gravity.CENTER);
            // Darkens the content behind the dialog to 45 % instead of the theme's default dim.
            dialog.getWindow().setDimAmount(0.45f);
        }

        // SSID
        TextView tvSsid = dialog.findViewById(R.id.tv_dialog_ssid);
        tvSsid.setText((b.ssid == null || b.ssid.isEmpty()) ? "<隐藏网络>" : b.ssid);
        tvSsid.setTextColor(signalColor);

        // 加密状态
        TextView tvSecure = dialog.findViewById(R.id.tv_dialog_secure_tag);
        tvSecure.setText(b.isSecure ? "🔒 已加密" : "🔓 开放网络");
        // Secure networks get a darker grey tag and open networks a lighter one.
        tvSecure.setTextColor(b.isSecure ? 0xFF78909C : 0xFFB0BEC5);

        // 大 RSSI
        TextView tvRssiBig = dialog.findViewById(R.id.tv_dialog_rssi_big);
        // Shows the bare number; the unit is not added here, unlike the row's "dBm" text.
        tvRssiBig.setText(String.valueOf(b.rssi));
        tvRssiBig.setTextColor(signalColor);

        // BSSID / 频段 / 信道
        ((TextView) dialog.findViewById(R.id.tv_dialog_bssid)).setText(b.bssid);
        ((TextView) dialog.findViewById(R.id.tv_dialog_freq)).setText(b.frequency + " MHz");
        ((TextView) dialog.findViewById(R.id.tv_dialog_channel))
                .setText(b.channel > 0 ? "CH " + b.channel : "--");
        TextView tvBand = dialog.findViewById(R.id.tv_dialog_band);
        tvBand.setText(freqToBand(b.frequency));
        tvBand.setTextColor(getBandColor(b.frequency));

        // 信号质量标签
        String[] qInfo = signalQuality(b.rssi);
        TextView tvQuality = dialog.findViewById(R.id.tv_dialog_quality);
        tvQuality.setText(qInfo[0]);
        // qInfo[1] is always one of the hex strings built into signalQuality, so parsing it cannot
        // fail.
        tvQuality.setTextColor(Color.parseColor(qInfo[1]));

        // 信号进度条：将 dBm（-100 ~ -20）大致换算到 0-100 刻度
        ProgressBar pb = dialog.findViewById(R.id.pb_dialog_signal);
        // For example, -60 dBm gives (40) / 0.8 = 50. Values at or above -20 clamp to 100, and
        // values at or below -100 clamp to 0.
        int progress = (int) Math.max(0f, Math.min(100f, (b.rssi + 100) / 0.8f));
        pb.setProgress(progress);
        pb.setProgressTintList(ColorStateList.valueOf(signalColor));

        // 关闭按钮
        dialog.findViewById(R.id.btn_dialog_close).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }


    // ─────────────────────────────────────────────────────
    //  工具方法
    // ─────────────────────────────────────────────────────
    private String freqToBand(int freq) {
        // The ranges are checked in order: 2400–2499 is "2.4G", 5000–5949 is "5G", and 5950 or
        // more is "6G". Anything else, such as 3600, gives "?G".
        if (freq >= 2400 && freq < 2500) return "2.4G";
        if (freq >= 5000 && freq < 5950) return "5G";
        if (freq >= 5950)                return "6G";
        return "?G";
    }

    /**
     * Uses lower bounds only, so any frequency below 5000, including "?G" ones, gets the 2.4G
     * colour.
     */
    private int getBandColor(int freq) {
        if (freq >= 5950) return 0xFF26A69A;
        if (freq >= 5000) return 0xFF66BB6A;
        return 0xFF7986CB;
    }

    /**
     * These thresholds differ from signalQuality's: -62 is green here but is labelled "一般" in
     * amber in the dialog.
     */
    private int rssiColor(int rssi) {
        if (rssi >= -50) return Color.parseColor("#26A69A");
        if (rssi >= -65) return Color.parseColor("#66BB6A");
        if (rssi >= -75) return Color.parseColor("#FFCA28");
        return Color.parseColor("#FF8A65");
    }

    /** 返回 [文字, 颜色hex] */
    private String[] signalQuality(int rssi) {
        if (rssi >= -50) return new String[]{"极好", "#26A69A"};
        if (rssi >= -60) return new String[]{"好",   "#66BB6A"};
        if (rssi >= -70) return new String[]{"一般", "#FFCA28"};
        if (rssi >= -80) return new String[]{"差",   "#FF8A65"};
        return new String[]{"极差", "#EF9A9A"};
    }

    @Override
    public int getItemCount() { return list.size(); }

    // ─────────────────────────────────────────────────────
    //  ViewHolder
    // ─────────────────────────────────────────────────────
    static class VH extends RecyclerView.ViewHolder {
        View      viewSignalBar;
        TextView  tvSsid, tvBssid, tvFreq, tvChannel, tvRssi;
        ImageView ivLock, ivVipLock;

        VH(@NonNull View v) {
            super(v);
            viewSignalBar = v.findViewById(R.id.view_signal_bar);
            tvSsid        = v.findViewById(R.id.tv_hotspot_ssid);
            tvBssid       = v.findViewById(R.id.tv_hotspot_bssid);
            tvFreq        = v.findViewById(R.id.tv_hotspot_freq);
            tvChannel     = v.findViewById(R.id.tv_hotspot_channel);
            tvRssi        = v.findViewById(R.id.tv_hotspot_rssi);
            ivLock        = v.findViewById(R.id.iv_hotspot_lock);
            ivVipLock     = v.findViewById(R.id.iv_vip_lock);
        }
    }
}
