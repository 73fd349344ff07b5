/*
 * Handles WeChat payment answers through the SDK and shares the pending order number with
 * PaymentManager. A non-OK answer clears the pending order and shows a toast. An OK answer with no
 * pending order closes silently. An OK answer with an order asks MembershipApiClient to confirm
 * it, and only confirmation success clears the order and sends the purchase broadcast. Every path
 * ends in finish(), and non-payment answers or requests close at once.
 */
package com.zenviria.workshop.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenviria.workshop.R;
import com.zenviria.workshop.WeChatIntentActions;
import com.zenviria.workshop.model.PaymentManager;
import com.zenviria.workshop.network.MembershipApiClient;
import com.zenviria.transmission.ToastNativeLayoutUtils;

/**
 * 微信支付回调：支付成功时向后台确认 MembershipPurchaseHelper 保存的待查询订单，确认成功后清除该订单并
 * 发送会员开通成功广播；取消或失败时不确认任何订单。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
            finish();
            return;
        }
        // Read before the error check but used only on the OK path.
        String orderNo = PaymentManager.getInstance().getPendingOrderNo();
        // ERR_USER_CANCEL gets the cancelled text; any other non-OK code gets the generic failure
        // text.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            PaymentManager.getInstance().clearPending();
            ToastNativeLayoutUtils.toast(this, getString(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL
                    ? R.string.pay_cancelled : R.string.pay_failed));
            finish();
            return;
        }
        // Nothing to confirm: closes with no toast and no broadcast.
        if (TextUtils.isEmpty(orderNo)) {
            finish();
            return;
        }
        MembershipApiClient.getInstance().confirmOrder(orderNo, null, new MembershipApiClient.ConfirmCallback() {
            @Override
            public void onSuccess() {
                // The pending order is dropped only after the server confirms it, and before the
                // broadcast goes out; setPackage keeps the broadcast inside this app.
                PaymentManager.getInstance().clearPending();
                sendBroadcast(new Intent(WeChatIntentActions.ACTION_VIP_PURCHASE_SUCCESS).setPackage(getPackageName()));
                finish();
            }

            @Override
            public void onError(String error) {
                // The order stays pending (PaymentManager keeps orders still to be queried).
                ToastNativeLayoutUtils.toast(WXPayEntryActivity.this,
                        TextUtils.isEmpty(error) ? getString(R.string.pay_failed) : error);
                finish();
            }
        });
    }
}
