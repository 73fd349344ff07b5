/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): sign-in and payment are WeChat
 * services that cannot be had here. Written from the app's callers (WeChatLoginHelper,
 * MembershipPurchaseHelper, UserFragment) and the wxapi entry activities that receive answers.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/** Implemented by the app's wxapi entry activities. */
public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
