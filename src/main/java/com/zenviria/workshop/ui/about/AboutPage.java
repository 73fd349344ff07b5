/*
 * Builds the settings page as a view tree through chained calls. addGroup opens a titled section,
 * and each later row call inflates an about_page_item row into that section, or into the top-level
 * content before any group exists. Every row uses the same layout, and the helpers only set its
 * icon, title, subtitle and click action, or swap its arrow for a switch. The personalised-ads row
 * and the show-not-done row read their state from SPUtils when built and write it back on every
 * tap. setProfileHeader only records values; build() adds the header at the top and the account
 * block at the bottom, then returns the root view.
 */
package com.zenviria.workshop.ui.about;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.bumptech.glide.Glide;
import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.AdInitUtils;
import com.zenviria.workshop.newui.Constants;
import com.zenviria.transmission.ToastNativeLayoutUtils;
import com.zenviria.workshop.utils.SPUtils;

/**
 * Builds the settings/about list of the user tab: an optional profile header (with the
 * membership row and the account rows), then groups of rows in the order they were added.
 */
public class AboutPage {

    private static final String DEVELOPER_URL = "http://www.author-site.example/about/";

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final View mView;
    private final LinearLayout mContent;
    /**
     * Holds the items container of the most recent group; rows always go into the newest group, so
     * a row call must come after the addGroup it belongs to.
     */
    private LinearLayout mGroupItems;

    private boolean mHasProfile;
    private String mProfileName;
    private String mProfileAvatarUrl;
    private String mProfileSubtitle;
    private View.OnClickListener mProfileListener;

    public AboutPage(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mView = mInflater.inflate(R.layout.about_page, null);
        mContent = mView.findViewById(R.id.about_page_content);
    }

    public AboutPage addGroup(String name) {
        View group = mInflater.inflate(R.layout.about_page_group, mContent, false);
        ((TextView) group.findViewById(R.id.about_group_title)).setText(name);
        mGroupItems = group.findViewById(R.id.about_group_items);
        mContent.addView(group);
        return this;
    }

    public AboutPage addItem(AboutItem item) {
        View row = addRow(item.title, item.subtitle, item.clickListener);
        ImageView icon = row.findViewById(R.id.about_item_icon);
        TextView title = row.findViewById(R.id.about_item_title);
        TextView subtitle = row.findViewById(R.id.about_item_subtitle);
        // Icon sources are tried in order: a bitmap, then a URL, then a resource id. For example,
        // an empty iconIdUrl with iconIds 0 and no bitmap hides the icon.
        if (item.icon != null) {
            icon.setImageBitmap(item.icon);
        } else if (!TextUtils.isEmpty(item.iconIdUrl)) {
            Glide.with(mContext).load(item.iconIdUrl).into(icon);
        } else if (item.iconIds != 0) {
            icon.setImageResource(item.iconIds);
        } else {
            icon.setVisibility(View.GONE);
        }
        // A colour of 0 means keep the layout's colour, so a fully transparent 0 can't be applied
        // this way.
        if (item.titleColor != 0) {
            title.setTextColor(item.titleColor);
        }
        if (item.subtitleColor != 0) {
            subtitle.setTextColor(item.subtitleColor);
        }
        // Hands the views back to the item so its owner can change the title and icon after the
        // page is built.
        item.setTitleView(title);
        item.setImageView(icon);
        return this;
    }

    public AboutPage addIdeas(String title, View.OnClickListener listener) {
        return addIconRow(R.drawable.ic_settings_feedback, title, listener);
    }

    /**
     * Personalised ads on/off: stored under Constants.gexinghua_data ("1" on, "0" off) and handed
     * to the ad SDK at once.
     */
    public AboutPage addAdGexinghua() {
        View row = addRow(mContext.getString(R.string.about_gexinghua_title), null, null);
        ImageView icon = row.findViewById(R.id.about_item_icon);
        TextView subtitle = row.findViewById(R.id.about_item_subtitle);
        SwitchCompat switchView = showSwitch(row);
        // Nothing stored counts as on, because the default read here is "1".
        boolean on = "1".equals(SPUtils.getString(Constants.SP_FILE_NAME, Constants.gexinghua_data, "1"));
        showGexinghua(switchView, icon, subtitle, on);
        row.setOnClickListener(v -> {
            // The new state is taken from the switch rather than from storage; the switch, icon
            // and subtitle are redrawn only after the value is saved and sent.
            boolean nowOn = !switchView.isChecked();
            String value = nowOn ? "1" : "0";
            SPUtils.saveValue(Constants.SP_FILE_NAME, Constants.gexinghua_data, value);
            AdInitUtils.updateData(value);
            showGexinghua(switchView, icon, subtitle, nowOn);
        });
        return this;
    }

    private void showGexinghua(SwitchCompat switchView, ImageView icon, TextView subtitle, boolean on) {
        switchView.setChecked(on);
        icon.setImageResource(on ? R.mipmap.dakaigexinghuatuijian : R.mipmap.guanbigexinghuatuijian);
        // addRow hides the subtitle when given none, so it is made visible here.
        subtitle.setVisibility(View.VISIBLE);
        subtitle.setText(on ? R.string.about_gexinghua_on : R.string.about_gexinghua_off);
    }

    /** The QQ group row: a tap copies its text (the group) to the clipboard. */
    public AboutPage addQQ(String qq) {
        // The same qq string is both the row's title and the text copied.
        return addIconRow(R.drawable.ic_settings_qqgroup, qq, v -> {
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("qq", qq));
            ToastNativeLayoutUtils.toast(mContext, mContext.getString(R.string.about_copied, qq));
        });
    }

    public AboutPage addDelete(String title, View.OnClickListener listener) {
        return addIconRow(R.mipmap.delete, title, listener);
    }

    public AboutPage daoChuData(String title, View.OnClickListener listener) {
        return addIconRow(R.mipmap.beifeng, title, listener);
    }

    public AboutPage showAllDate(String title, View.OnClickListener listener) {
        return addIconRow(R.mipmap.alllist, title, listener);
    }

    public AboutPage huifu(String title, View.OnClickListener listener) {
        return addIconRow(R.mipmap.huifu, title, listener);
    }

    /** The list setting the memo lists read (SPUtils.show_success_data "yes": hide done items). */
    public AboutPage addShowOnlyNoDoneData() {
        View row = addRow(mContext.getString(R.string.about_show_only_not_done), null, null);
        ((ImageView) row.findViewById(R.id.about_item_icon)).setImageResource(R.mipmap.alllist);
        SwitchCompat switchView = showSwitch(row);
        // Off unless "yes" is stored; the default read is "no".
        switchView.setChecked("yes".equals(SPUtils.getString(SPUtils.sp_file_name, SPUtils.show_success_data, "no")));
        row.setOnClickListener(v -> {
            // The switch flips first, and the state it then shows is the one saved.
            switchView.setChecked(!switchView.isChecked());
            SPUtils.saveValue(SPUtils.sp_file_name, SPUtils.show_success_data, switchView.isChecked() ? "yes" : "no");
        });
        return this;
    }

    public AboutPage addDeveloper(String title) {
        return addIconRow(R.drawable.ic_settings_developer, title, v -> open(new Intent(Intent.ACTION_VIEW, Uri.parse(DEVELOPER_URL)), R.string.bunengdakai));
    }

    public AboutPage addRate(String title) {
        // A market: link needs a store app; without one, open shows can_not_open_shichang.
        return addIconRow(R.drawable.ic_settings_rate, title, v -> open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + mContext.getPackageName())), R.string.can_not_open_shichang));
    }

    public AboutPage addEmail(String title, String email) {
        // ACTION_SENDTO with a mailto: URI is answered only by apps that send mail; with none,
        // open shows about_no_email_app.
        return addIconRow(R.drawable.ic_message_36, title, v -> open(new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + email)), R.string.about_no_email_app));
    }

    public AboutPage addYinSi(String title, View.OnClickListener listener) {
        return addIconRow(R.drawable.ic_baseline_info_24, title, listener);
    }

    /** Shown above the groups; the header's views keep the ids the user tab restyles. */
    public AboutPage setProfileHeader(String name, String avatarUrl, String subtitle, View.OnClickListener listener) {
        // Nothing is inflated here, so calling this after rows were added still puts the header
        // first.
        mHasProfile = true;
        mProfileName = name;
        mProfileAvatarUrl = avatarUrl;
        mProfileSubtitle = subtitle;
        mProfileListener = listener;
        return this;
    }

    /**
     * Call once, after all rows: every call inflates and adds another header and account block.
     */
    public View build() {
        if (mHasProfile) {
            View header = mInflater.inflate(R.layout.about_page_profile_header, mContent, false);
            ((TextView) header.findViewById(R.id.profileName)).setText(mProfileName);
            TextView subtitle = header.findViewById(R.id.profileSubtitle);
            subtitle.setText(mProfileSubtitle);
            // An empty subtitle hides its view rather than leaving a blank line.
            subtitle.setVisibility(TextUtils.isEmpty(mProfileSubtitle) ? View.GONE : View.VISIBLE);
            ImageView avatar = header.findViewById(R.id.profileAvatar);
            // Without a URL the avatar keeps the layout's image; with one, Glide loads it cropped
            // to a circle.
            if (!TextUtils.isEmpty(mProfileAvatarUrl)) {
                Glide.with(mContext).load(mProfileAvatarUrl).circleCrop().into(avatar);
            }
            header.findViewById(R.id.profileWrapper).setOnClickListener(mProfileListener);
            // Index 0 puts the header above the groups already added; the account layout, added
            // without an index, lands after the last group.
            mContent.addView(header, 0);
            mContent.addView(mInflater.inflate(R.layout.about_page_account, mContent, false));
        }
        return mView;
    }

    private AboutPage addIconRow(int iconRes, String title, View.OnClickListener listener) {
        View row = addRow(title, null, listener);
        ((ImageView) row.findViewById(R.id.about_item_icon)).setImageResource(iconRes);
        return this;
    }

    private View addRow(String title, String subtitle, View.OnClickListener listener) {
        ViewGroup parent = mGroupItems != null ? mGroupItems : mContent;
        View row = mInflater.inflate(R.layout.about_page_item, parent, false);
        ((TextView) row.findViewById(R.id.about_item_title)).setText(title);
        // The subtitle view keeps the layout's state unless text is given.
        if (!TextUtils.isEmpty(subtitle)) {
            TextView subtitleView = row.findViewById(R.id.about_item_subtitle);
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitle);
        }
        // A null listener leaves the row without a click handler; the switch rows rely on this and
        // set their own handler after addRow returns.
        if (listener != null) {
            row.setOnClickListener(listener);
        }
        parent.addView(row);
        return row;
    }

    private SwitchCompat showSwitch(View row) {
        // Hides the arrow and shows the switch, which the caller then sets and drives.
        row.findViewById(R.id.about_item_arrow).setVisibility(View.GONE);
        SwitchCompat switchView = row.findViewById(R.id.about_item_switch);
        switchView.setVisibility(View.VISIBLE);
        return switchView;
    }

    private void open(Intent intent, int failText) {
        try {
            // Any exception, including no activity to handle the intent, ends in the failText
            // toast.
            mContext.startActivity(intent);
        } catch (Exception e) {
            ToastNativeLayoutUtils.toast(mContext, failText);
        }
    }
}
