/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): sign-in and payment are WeChat
 * services that cannot be had here. Written from the app's callers (WeChatLoginHelper,
 * MembershipPurchaseHelper, UserFragment) and the wxapi entry activities that receive answers.
 */
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/** Sign-in: the request asks for a scope, the answer carries the one-time code. */
public final class SendAuth {
    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDAUTH;
        }
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDAUTH;
        }
    }
}
