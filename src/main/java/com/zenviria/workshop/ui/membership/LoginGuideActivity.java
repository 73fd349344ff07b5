/*
 * Shows a guide screen whose single button changes role with login state: a logged-in user is sent
 * to MembershipBenefitsActivity, anyone else starts the WeChat login confirmation flow through
 * WeChatLoginHelper. onCreate fills the texts and wires the button, then registers a receiver for
 * the WECHAT_LOGIN_SUCCESS broadcast. When that broadcast arrives, the screen shows a toast, opens
 * MembershipBenefitsActivity with EXTRA_SHOW_SUBSCRIBE_TIP set, and finishes. onDestroy
 * unregisters the receiver.
 */
package com.zenviria.workshop.ui.membership;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenviria.workshop.R;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.util.WeChatLoginHelper;

/**
 * 登录引导：展示微信登录等入口。
 */
public class LoginGuideActivity extends AppCompatActivity {

    /**
     * Created in registerLoginSuccessReceiver and kept so onDestroy can unregister the same
     * instance; it stays null if registration was never reached.
     */
    private BroadcastReceiver loginSuccessReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_guide);

        findViewById(R.id.iv_back).setOnClickListener(v -> finish());

        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvSubtitle = findViewById(R.id.tv_subtitle);
        TextView btnWechat = findViewById(R.id.btn_wechat_login);

        // Login state is read only once, here; the button keeps this role until the activity is
        // recreated or the login broadcast finishes it.
        if (UserManager.getInstance().isLoggedIn()) {
            tvTitle.setText(R.string.login_guide_go_membership_title);
            tvSubtitle.setText(R.string.login_guide_go_membership_desc);
            btnWechat.setText(R.string.vip_only_go_subscribe);
            btnWechat.setOnClickListener(v -> {
                Intent intent = new Intent(LoginGuideActivity.this, MembershipBenefitsActivity.class);
                startActivity(intent);
                finish();
            });
        } else {
            tvTitle.setText(R.string.login_guide_wechat_title);
            tvSubtitle.setText(R.string.login_guide_wechat_desc);
            btnWechat.setText(R.string.wechat_login);
            btnWechat.setOnClickListener(v -> {
                WeChatLoginHelper.showConfirmDialogThenLaunchWeChatLogin(LoginGuideActivity.this);
            });
        }

        // Registering in onCreate rather than onStart keeps the receiver live while this screen is
        // stopped, so the broadcast still arrives while WeChat is in the foreground.
        registerLoginSuccessReceiver();
    }

    /**
     * 微信登录成功广播
     */
    private void registerLoginSuccessReceiver() {
        loginSuccessReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter already limits delivery to this action; the check returns early for
                // any other intent.
                if (!"com.zenviria.workshop.WECHAT_LOGIN_SUCCESS".equals(intent.getAction())) {
                    return;
                }
                // Skips navigation once the activity is closing, so a late broadcast does not
                // start a second benefits screen.
                if (!isFinishing()) {
                    // 登录成功：Toast 后返回「会员开通」
                    Toast.makeText(LoginGuideActivity.this, R.string.login_guide_login_success_tip, Toast.LENGTH_SHORT).show();
                    Intent intent1 = new Intent(LoginGuideActivity.this, MembershipBenefitsActivity.class);
                    // The flag makes MembershipBenefitsActivity show its own login-success toast
                    // in onCreate.
                    intent1.putExtra(MembershipBenefitsActivity.EXTRA_SHOW_SUBSCRIBE_TIP, true);
                    startActivity(intent1);
                    finish();
                }
            }
        };
        IntentFilter filter = new IntentFilter("com.zenviria.workshop.WECHAT_LOGIN_SUCCESS");
        // On API 33 and later the receiver is registered as not exported, so other apps'
        // broadcasts cannot reach it; older versions use the overload without that flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(loginSuccessReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(loginSuccessReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered; the catch keeps onDestroy
        // from failing in that case.
        try {
            if (loginSuccessReceiver != null) {
                unregisterReceiver(loginSuccessReceiver);
            }
        } catch (Exception ignored) {
        }
    }
}
