/*
 * Membership page that switches between a subscribe call-to-action and an already-VIP section
 * based on UserManager.isVip(). The subscribe button sends logged-out users to LoginGuideActivity
 * and otherwise opens the plan dialog from MembershipPurchaseHelper. A receiver for
 * VIP_PURCHASE_SUCCESS is registered in onStart and removed in onStop. A purchase finished while
 * the page is visible therefore refreshes the section and shows a thank-you toast.
 * refreshSubscribeSection also runs in onCreate and on every onResume, which picks up VIP changes
 * made while the page was hidden.
 */
package com.zenviria.workshop.ui.membership;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zenviria.workshop.R;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.transmission.ToastNativeLayoutUtils;
import com.zenviria.workshop.util.MembershipPurchaseHelper;

/**
 * 开通会员页：权益文案与订阅入口。
 */
public class MembershipBenefitsActivity extends AppCompatActivity {

    /**
     * 由 {@link LoginGuideActivity} 等从登录页进入时携带，Toast 提示「登录成功」。
     */
    public static final String EXTRA_SHOW_SUBSCRIBE_TIP = "extra_show_subscribe_tip";

    /**
     * Looked up in onCreate; while either section view is null, refreshSubscribeSection returns
     * without doing anything.
     */
    private View llSubscribeCta;
    private View llAlreadyVip;
    private View btnSubscribe;

    /**
     * Held in a field so that onStart and onStop register and unregister the same instance.
     */
    private final BroadcastReceiver vipPurchaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zenviria.workshop.VIP_PURCHASE_SUCCESS".equals(intent.getAction())) {
                refreshSubscribeSection();
                ToastNativeLayoutUtils.toast(MembershipBenefitsActivity.this, "开通成功，感谢您的支持！");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership_benefits);

        // Set by LoginGuideActivity after a WeChat login; a missing extra reads as false, so an
        // ordinary launch shows no toast.
        if (getIntent() != null && getIntent().getBooleanExtra(EXTRA_SHOW_SUBSCRIBE_TIP, false)) {
            ToastNativeLayoutUtils.toast(this, R.string.login_guide_login_success_tip);
        }

        View ivBack = findViewById(R.id.iv_back);
        if (ivBack != null) {
            ivBack.setOnClickListener(v -> finish());
        }

        llSubscribeCta = findViewById(R.id.ll_subscribe_cta);
        llAlreadyVip = findViewById(R.id.ll_already_vip);
        btnSubscribe = findViewById(R.id.btn_subscribe);

        View docLink = findViewById(R.id.tv_member_service_agreement);
        if (docLink != null) {
            docLink.setOnClickListener(v ->
                    startActivity(new Intent(MembershipBenefitsActivity.this, MemberServiceAgreementActivity.class)));
        }
        // The button and the agreement link are null-checked, so a layout without them just leaves
        // those actions unwired.
        if (btnSubscribe != null) {
            btnSubscribe.setOnClickListener(v -> {
                // Login is checked when the button is tapped, not in onCreate, so the user can log
                // in, return and purchase without the page being recreated.
                if (!UserManager.getInstance().isLoggedIn()) {
                    ToastNativeLayoutUtils.toast(this, "请先登录后再开通会员");
                    Intent intent = new Intent(MembershipBenefitsActivity.this, LoginGuideActivity.class);
                    startActivity(intent);
                    return;
                }
                MembershipPurchaseHelper.showPlanDialog(MembershipBenefitsActivity.this);
            });
        }

        refreshSubscribeSection();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so a purchase broadcast sent while the page
        // is stopped is missed here and picked up instead by the onResume refresh.
        IntentFilter filter = new IntentFilter("com.zenviria.workshop.VIP_PURCHASE_SUCCESS");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(vipPurchaseReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(vipPurchaseReceiver, filter);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The catch absorbs the exception unregisterReceiver throws when the receiver is not
        // currently registered.
        try {
            unregisterReceiver(vipPurchaseReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the page returns from the plan dialog flow, the login screen or
        // elsewhere, since VIP state may have changed while it was paused.
        refreshSubscribeSection();
    }

    /** 开通章节：非会员展示文案与开通按钮；已是会员展示「已开通」。 */
    private void refreshSubscribeSection() {
        if (llSubscribeCta == null || llAlreadyVip == null) {
            return;
        }
        // Both sections are set from this one flag, so exactly one of them is visible after each
        // refresh.
        boolean vip = UserManager.getInstance().isVip();
        llSubscribeCta.setVisibility(vip ? View.GONE : View.VISIBLE);
        llAlreadyVip.setVisibility(vip ? View.VISIBLE : View.GONE);
    }

}
