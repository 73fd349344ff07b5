/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): sign-in and payment are WeChat
 * services that cannot be had here. Written from the app's callers (WeChatLoginHelper,
 * MembershipPurchaseHelper, UserFragment) and the wxapi entry activities that receive answers.
 */
package com.tencent.mm.opensdk.modelbase;

/** An answer from WeChat, handed to IWXAPIEventHandler.onResp by IWXAPI.handleIntent. */
public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;

    public abstract int getType();

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
        int ERR_UNSUPPORT = -5;
    }
}
