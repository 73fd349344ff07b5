/*
 * Runs the membership purchase flow. showPlanDialog shows a loading toast, fetches plans
 * asynchronously and passes them to UserManager, then either toasts that none exist or opens a
 * dialog listing them. Tapping a plan closes the dialog and calls startVipPayment. That method
 * checks for the WeChat app, requests a prepay order for the plan, validates the returned order
 * number, prepayId and timestamp, and hands a PayReq to the WeChat SDK. The order number is stored
 * in PaymentManager as pending just before sending and is cleared if sending fails. The plan and
 * prepay callbacks return early once the activity is finishing.
 */
package com.zenviria.workshop.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.base.BaseDialog;
import com.zenviria.workshop.R;
import com.zenviria.workshop.adapter.VipPlanAdapter;
import com.zenviria.workshop.model.PaymentManager;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.model.VipPlan;
import com.zenviria.workshop.model.WeChatPrepayResponse;
import com.zenviria.workshop.network.MembershipApiClient;
import com.zenviria.transmission.ToastNativeLayoutUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

public final class MembershipPurchaseHelper {

    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Returns false and does nothing for a null or finishing activity. A true result only means
     * the fetch was started, not that plans loaded.
     */
    public static boolean showPlanDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        ToastNativeLayoutUtils.toast(activity, R.string.membership_plans_loading);
        MembershipApiClient.getInstance().fetchMembershipPlans("AWorkShop", new MembershipApiClient.PlansCallback() {
            @Override
            public void onSuccess(List<VipPlan> plans) {
                // The callback can arrive after the activity has closed, so toasts and the dialog
                // are skipped in that case.
                if (activity.isFinishing()) {
                    return;
                }
                // The plans are passed to UserManager before the empty check, so a null or empty
                // result is handed on as well.
                UserManager.getInstance().updateLocalMembershipPlans(plans);
                if (plans == null || plans.isEmpty()) {
                    ToastNativeLayoutUtils.toast(activity, R.string.no_plans_available);
                } else {
                    showPlanDialogInternal(activity, plans);
                }
            }

            @Override
            public void onError(String errorMsg) {
                if (activity.isFinishing()) {
                    return;
                }
                // Falls back to a fixed message when the error text is null or empty.
                ToastNativeLayoutUtils.toast(activity, errorMsg == null || errorMsg.isEmpty() ? "加载套餐失败" : errorMsg);
            }
        });
        return true;
    }

    private static void showPlanDialogInternal(Activity activity, List<VipPlan> plans) {
        BaseDialog dialog = new BaseDialog(activity).setCustomerContent(R.layout.dialog_membership_plans);
        RecyclerView rvPlans = dialog.findViewById(R.id.rv_plans);
        TextView tvEmptyPlans = dialog.findViewById(R.id.tv_empty_plans);
        TextView tvClose = dialog.findViewById(R.id.tv_close);

        // The list is shown and the empty label hidden unconditionally, because the only caller
        // reaches this method with a non-empty list.
        rvPlans.setVisibility(View.VISIBLE);
        tvEmptyPlans.setVisibility(View.GONE);

        rvPlans.setLayoutManager(new LinearLayoutManager(activity));
        // Converts ten dp to pixels with truncation, then splits that value half above and half
        // below each item. At density 3.0 this gives 30 px, so each item gets 15 px on each side
        // and neighbours sit 30 px apart. At density 2.625 it gives 26 px, split 13 and 13.
        int spaceDp = (int) (activity.getResources().getDisplayMetrics().density * 10);
        rvPlans.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.top = spaceDp / 2;
                outRect.bottom = spaceDp / 2;
            }
        });

        VipPlanAdapter adapter = new VipPlanAdapter(plans);
        // Closes the dialog, then starts payment for the tapped plan using the same activity.
        adapter.setOnPlanClickListener(plan -> {
            dialog.dismiss();
            startVipPayment(activity, plan);
        });
        rvPlans.setAdapter(adapter);

        tvClose.setOnClickListener(v -> dialog.dismiss());
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Does nothing for a null activity. The plan must be non-null, since its id is read without a
     * check.
     */
    public static void startVipPayment(Activity activity, VipPlan plan) {
        if (activity == null) {
            return;
        }
        // If the WeChat app is missing, the flow ends with a toast before any network call.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, WECHAT_APP_ID, true);
        if (!api.isWXAppInstalled()) {
            ToastNativeLayoutUtils.toast(activity, "您还未安装微信客户端");
            return;
        }
        ToastNativeLayoutUtils.toast(activity, "正在获取支付信息...");
        MembershipApiClient.getInstance().createWeChatPrepay(plan.getPlanId(), new MembershipApiClient.PrepayCallback() {
            @Override
            public void onSuccess(WeChatPrepayResponse response) {
                if (activity.isFinishing()) {
                    return;
                }
                // data may be null, but the order-number check returns first in that case, so
                // every later getter runs on a non-null data.
                WeChatPrepayResponse.DataBean data = response.getData();
                String orderNo = data != null ? data.getOrderNo() : null;
                if (orderNo == null || orderNo.isEmpty()) {
                    ToastNativeLayoutUtils.toast(activity, "预下单失败：未返回订单号");
                    return;
                }
                if (data.getPrepayId() == null || data.getPrepayId().isEmpty()) {
                    ToastNativeLayoutUtils.toast(activity, "后端未返回微信支付参数(prepayId等)，请确认预下单接口已调用微信统一下单并返回 appId/partnerId/prepayId/sign");
                    return;
                }
                // The top-level pay timestamp takes priority. data's own timestamp is used only
                // when that one is null or empty, and the flow stops if both are.
                String timestamp = response.getTimestampForPay();
                if (timestamp == null || timestamp.isEmpty()) {
                    timestamp = data.getTimestamp();
                }
                if (timestamp == null || timestamp.isEmpty()) {
                    ToastNativeLayoutUtils.toast(activity, "后端未返回 timestamp，微信 PayReq 必填项");
                    return;
                }
                String packageValue = data.getPackageValue();
                // An empty or missing package value defaults to the fixed "Sign=WXPay" string.
                if (packageValue == null || packageValue.isEmpty()) {
                    packageValue = "Sign=WXPay";
                }
                PayReq payReq = new PayReq();
                payReq.appId = data.getAppId();
                payReq.partnerId = data.getPartnerId();
                payReq.prepayId = data.getPrepayId();
                payReq.packageValue = packageValue;
                payReq.nonceStr = data.getNonceStr();
                payReq.timeStamp = timestamp;
                payReq.sign = data.getSign();
                // The order is marked pending before sending and cleared again if sendReq returns
                // false. A pending order therefore remains only for a request the SDK accepted.
                PaymentManager.getInstance().savePendingOrder(orderNo);
                if (!api.sendReq(payReq)) {
                    PaymentManager.getInstance().clearPending();
                    ToastNativeLayoutUtils.toast(activity, "调起微信支付失败");
                }
            }

            @Override
            public void onError(String errorMsg) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                ToastNativeLayoutUtils.toast(activity, errorMsg);
            }
        });
    }
}
