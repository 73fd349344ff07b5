/*
 * Profile screen for the logged-in user. bindUi reads UserManager and its WeChatUserInfo to fill
 * in the nickname, user id, VIP state, last login time and avatar, using a placeholder string for
 * missing values. onCreate and onResume both leave at once when no user is logged in, so a logout
 * made elsewhere closes the page on return. Logout clears the local session through
 * UserManager.logout after a confirm dialog. Account deletion calls WeChatApiClient.deleteAccount
 * and logs out locally only in onSuccess; the deleteAccountInProgress flag blocks a second request
 * while one is pending.
 */
package com.zenviria.workshop.ui.membership;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.zenviria.base.BaseDialog;
import com.zenviria.workshop.R;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.model.WeChatUserInfo;
import com.zenviria.workshop.network.WeChatApiClient;
import com.zenviria.transmission.ToastNativeLayoutUtils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * 个人信息页：展示头像、昵称、USER_ID、VIP、最近登录时间。
 * <ul>
 *   <li><b>退出登录</b>：仅本地注销（清 {@link UserManager}）。</li>
 *   <li><b>一键注销</b>：请求删账号，成功后再本地清会话。</li>
 * </ul>
 */
public class UserProfileDetailActivity extends AppCompatActivity {

    /**
     * Set when the delete request starts and cleared in both callbacks; volatile so a write from
     * whichever thread runs the callbacks is seen by the click handlers.
     */
    private volatile boolean deleteAccountInProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView; the return skips the listeners and bindUi, which would
        // otherwise look up views in a layout that was never set.
        if (!UserManager.getInstance().isLoggedIn()) {
            ToastNativeLayoutUtils.toast(this, R.string.login_guide_prompt);
            finish();
            return;
        }
        setContentView(R.layout.activity_user_profile_detail);

        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.row_logout).setOnClickListener(v -> showLogoutDialog());
        findViewById(R.id.row_delete_account).setOnClickListener(v -> showDeleteAccountDialog());
        bindUi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!UserManager.getInstance().isLoggedIn()) {
            finish();
            return;
        }
        // Rebinding on each resume shows changes made in UserManager elsewhere, such as a new VIP
        // status, when the user comes back.
        bindUi();
    }

    private void bindUi() {
        UserManager um = UserManager.getInstance();
        WeChatUserInfo info = um.getUserInfo();

        ImageView ivAvatar = findViewById(R.id.iv_detail_avatar);
        TextView tvNick = findViewById(R.id.tv_detail_nickname);
        TextView tvUserId = findViewById(R.id.tv_user_id_value);
        TextView tvVip = findViewById(R.id.tv_vip_value);
        TextView tvLoginTime = findViewById(R.id.tv_login_time_value);
        FrameLayout flRing = findViewById(R.id.fl_avatar_ring);

        String nick = um.getNickname();
        // A null or empty nickname shows the shared placeholder string instead of blank text.
        tvNick.setText(TextUtils.isEmpty(nick) ? getString(R.string.user_profile_empty) : nick);

        // Without WeChatUserInfo, the id, VIP and login time rows all show the placeholder; the
        // nickname, ring and avatar come from UserManager getters and are set regardless.
        if (info != null) {
            tvUserId.setText(String.valueOf(info.getUserId()));
            tvVip.setText(info.isVip() ? getString(R.string.user_profile_vip_yes_display) : getString(R.string.user_profile_vip_no_display));
            tvLoginTime.setText(formatLastLoginTime(info.getLastLoginTime()));
        } else {
            tvUserId.setText(R.string.user_profile_empty);
            tvVip.setText(R.string.user_profile_empty);
            tvLoginTime.setText(R.string.user_profile_empty);
        }

        if (um.isVip()) {
            flRing.setBackgroundResource(R.drawable.bg_avatar_vip_ring);
        } else {
            flRing.setBackgroundResource(R.drawable.bg_avatar_soft_ring);
        }

        String avatar = um.getAvatarUrl();
        // An empty or null URL falls back to the bundled app icon, cropped to a circle the same
        // way as a remote avatar.
        if (!TextUtils.isEmpty(avatar)) {
            Glide.with(this)
                    .load(avatar)
                    .circleCrop()
                    .into(ivAvatar);
        } else {
            Glide.with(this)
                    .load(R.mipmap.new_new_icon)
                    .circleCrop()
                    .into(ivAvatar);
        }
    }

    /**
     * Tries strict ISO local date-time parsing first; on failure it trims the raw string by hand.
     * For example, a time part "12:34:56.789+08:00" makes the strict parse fail on the offset, the
     * manual path cuts it at the dot to "12:34:56", and the result is the date, a space and
     * "12:34:56".
     */
    private String formatLastLoginTime(String iso) {
        if (TextUtils.isEmpty(iso)) {
            return getString(R.string.user_profile_empty);
        }
        try {
            // ISO_LOCAL_DATE_TIME accepts fractional seconds but throws on a trailing Z or offset,
            // which sends such values to the manual path.
            LocalDateTime ldt = LocalDateTime.parse(iso, DateTimeFormatter.ISO_LOCAL_DATE_TIME);
            return ldt.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.getDefault()));
        } catch (Exception e) {
            String s = iso;
            // A string without 'T' is returned unchanged.
            if (s.contains("T")) {
                int t = s.indexOf('T');
                String date = s.substring(0, t);
                String timePart = s.substring(t + 1);
                int dot = timePart.indexOf('.');
                // The fraction is cut first, which also drops any Z or offset after it; the Z and
                // '+' checks then handle values without a fraction, e.g. "12:34:56Z" becomes
                // "12:34:56".
                if (dot > 0) {
                    timePart = timePart.substring(0, dot);
                }
                int z = timePart.indexOf('Z');
                if (z > 0) {
                    timePart = timePart.substring(0, z);
                }
                int plus = timePart.indexOf('+');
                if (plus > 0) {
                    timePart = timePart.substring(0, plus);
                }
                s = date + " " + timePart;
            }
            return s;
        }
    }

    /**
     * Logout only clears local state through UserManager; no server request is made.
     */
    private void showLogoutDialog() {
        BaseDialog dialog = new BaseDialog(this).setCustomerContent(R.layout.dialog_logout);
        View tvCancel = dialog.findViewById(R.id.tv_cancel);
        View tvConfirm = dialog.findViewById(R.id.tv_confirm);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        tvCancel.setOnClickListener(v -> dialog.dismiss());
        tvConfirm.setOnClickListener(v -> {
            // The dialog is dismissed before finish, so it is not left showing on a finishing
            // activity.
            dialog.dismiss();
            UserManager.getInstance().logout();
            ToastNativeLayoutUtils.toast(this, "已退出登录");
            finish();
        });
        dialog.show();
    }

    private void showDeleteAccountDialog() {
        // Returns early while a deletion is running, so no new confirm dialog opens.
        if (deleteAccountInProgress) {
            return;
        }
        BaseDialog dialog = new BaseDialog(this).setCustomerContent(R.layout.dialog_delete_account);
        View tvCancel = dialog.findViewById(R.id.tv_cancel);
        View tvConfirm = dialog.findViewById(R.id.tv_confirm);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        tvCancel.setOnClickListener(v -> dialog.dismiss());
        tvConfirm.setOnClickListener(v -> {
            dialog.dismiss();
            // Rechecked at confirm time, since the flag may have been set after this dialog was
            // opened.
            if (deleteAccountInProgress) {
                return;
            }
            // Set before the request is sent, so repeated confirms cannot start a second deletion.
            deleteAccountInProgress = true;
            ToastNativeLayoutUtils.toast(this, "正在注销…");
            WeChatApiClient.getInstance().deleteAccount(new WeChatApiClient.DeleteAccountCallback() {
                @Override
                public void onSuccess() {
                    deleteAccountInProgress = false;
                    // The local session is cleared only after the server reports success, so a
                    // failed request leaves the user logged in.
                    UserManager.getInstance().logout();
                    ToastNativeLayoutUtils.toast(UserProfileDetailActivity.this, R.string.account_delete_success);
                    finish();
                }

                @Override
                public void onError(String message) {
                    // Resetting the flag lets the user retry; the server message is shown when
                    // present, otherwise the generic failure string.
                    deleteAccountInProgress = false;
                    ToastNativeLayoutUtils.toast(UserProfileDetailActivity.this,
                            TextUtils.isEmpty(message) ? getString(R.string.account_delete_failed) : message);
                }
            });
        });
        dialog.show();
    }
}
