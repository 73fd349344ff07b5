/*
 * Passes every launch intent, first or repeated, to the WeChat SDK, which calls back onReq or
 * onResp. An intent the SDK cannot handle closes the screen at once, as do any request and any
 * response other than an auth answer. A failed or cancelled auth answer shows a toast and closes.
 * A good one hands its code to WeChatApiClient, and the screen stays open until that callback
 * ends; both outcomes of the callback finish it.
 */
package com.zenviria.workshop.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenviria.workshop.R;
import com.zenviria.workshop.WeChatIntentActions;
import com.zenviria.workshop.model.LoginData;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.network.WeChatApiClient;
import com.zenviria.transmission.ToastNativeLayoutUtils;

/**
 * 微信登录回调：WeChatLoginHelper 发出 SendAuth.Req 后，微信带着授权 code 启动本页；
 * 用 code 向后台换取登录数据，保存到 UserManager 后发送登录成功广播。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onNewIntent reuses this handle, so it relies on onCreate having run first.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() in step with the newest delivery before the SDK reads it.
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
        if (resp.getType() != ConstantsAPI.COMMAND_SENDAUTH) {
            finish();
            return;
        }
        String code = ((SendAuth.Resp) resp).code;
        // An OK answer with an empty code also counts as a failure. Only ERR_USER_CANCEL gets the
        // cancelled text; every other error gets the generic failure text.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK || TextUtils.isEmpty(code)) {
            ToastNativeLayoutUtils.toast(this, getString(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL
                    ? R.string.wechat_login_cancelled : R.string.wechat_login_failed));
            finish();
            return;
        }
        WeChatApiClient.getInstance().loginWithWeChatCode(this, code, new WeChatApiClient.LoginCallback() {
            @Override
            public void onSuccess(LoginData data) {
                // Runs before the broadcast is sent, in this order; setPackage limits the
                // broadcast to receivers in this app's own package.
                UserManager.getInstance().onLoginSuccess(data);
                sendBroadcast(new Intent(WeChatIntentActions.ACTION_WECHAT_LOGIN_SUCCESS).setPackage(getPackageName()));
                ToastNativeLayoutUtils.toast(WXEntryActivity.this, R.string.login_guide_login_success_tip);
                finish();
            }

            @Override
            public void onError(String message) {
                // A null or empty server message falls back to the generic failure text.
                ToastNativeLayoutUtils.toast(WXEntryActivity.this,
                        TextUtils.isEmpty(message) ? getString(R.string.wechat_login_failed) : message);
                finish();
            }
        });
    }
}
