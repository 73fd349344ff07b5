/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): sign-in and payment are WeChat
 * services that cannot be had here. Written from the app's callers (WeChatLoginHelper,
 * MembershipPurchaseHelper, UserFragment) and the wxapi entry activities that receive answers.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.UUID;

/**
 * Makes the IWXAPI. Its "WeChat" answers a SendAuth.Req with a fresh sign-in code (delivered to
 * &lt;package&gt;.wxapi.WXEntryActivity) and a PayReq with "not paid" (user cancelled, delivered to
 * &lt;package&gt;.wxapi.WXPayEntryActivity), unless a test has called {@link #payNextOrder()}.
 * A mini program launch is accepted and answers nothing.
 */
public final class WXAPIFactory {
    static final String EXTRA_TYPE = "wxapi_stand_in_type";
    static final String EXTRA_ERR_CODE = "wxapi_stand_in_err_code";
    static final String EXTRA_TRANSACTION = "wxapi_stand_in_transaction";
    static final String EXTRA_CODE = "wxapi_stand_in_code";
    static final String EXTRA_STATE = "wxapi_stand_in_state";
    static final String EXTRA_PREPAY_ID = "wxapi_stand_in_prepay_id";

    private static boolean payNext;

    private WXAPIFactory() {
    }

    /** For tests only: the next PayReq is answered as paid (one order, then unpaid again). */
    public static void payNextOrder() {
        payNext = true;
    }

    /**
     * appId and checkSignature are ignored here, while the SDK's API uses them to address and
     * verify the WeChat app.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    private static final class Api implements IWXAPI {
        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            // Always true in this stub, while the SDK checks whether WeChat is installed on the
            // device.
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Intent answer;
            if (req instanceof SendAuth.Req) {
                answer = entry("WXEntryActivity", req, BaseResp.ErrCode.ERR_OK)
                        .putExtra(EXTRA_CODE, UUID.randomUUID().toString())
                        .putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
            } else if (req instanceof PayReq) {
                int errCode = payNext ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
                payNext = false;
                answer = entry("WXPayEntryActivity", req, errCode)
                        .putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
            } else {
                return req != null;
            }
            // Starts the app's own entry activity with a made-up answer, where the SDK hands the
            // request to the WeChat app instead.
            context.startActivity(answer);
            return true;
        }

        private Intent entry(String activity, BaseReq req, int errCode) {
            return new Intent()
                    .setClassName(context.getPackageName(), context.getPackageName() + ".wxapi." + activity)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(EXTRA_TYPE, req.getType())
                    .putExtra(EXTRA_ERR_CODE, errCode)
                    .putExtra(EXTRA_TRANSACTION, req.transaction);
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            // Reads only this stub's own extras, not the ones WeChat itself puts in the intent.
            if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                return false;
            }
            BaseResp resp;
            int type = intent.getIntExtra(EXTRA_TYPE, 0);
            if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                auth.state = intent.getStringExtra(EXTRA_STATE);
                resp = auth;
            } else if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
                PayResp pay = new PayResp();
                pay.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
                resp = pay;
            } else {
                return false;
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}
