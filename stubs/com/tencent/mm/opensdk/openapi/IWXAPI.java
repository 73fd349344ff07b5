/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): sign-in and payment are WeChat
 * services that cannot be had here. Written from the app's callers (WeChatLoginHelper,
 * MembershipPurchaseHelper, UserFragment) and the wxapi entry activities that receive answers.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Only four of the real IWXAPI's methods are declared here; the SDK's interface has others too,
 * such as openWXApp and unregisterApp.
 */
public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** Hands a request to "WeChat"; its answer comes back to the app's wxapi entry activity. */
    boolean sendReq(BaseReq req);

    /** Reads an answer from the intent that started an entry activity; false if it holds none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
