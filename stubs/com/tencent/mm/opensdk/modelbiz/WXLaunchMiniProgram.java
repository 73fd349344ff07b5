/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): sign-in and payment are WeChat
 * services that cannot be had here. Written from the app's callers (WeChatLoginHelper,
 * MembershipPurchaseHelper, UserFragment) and the wxapi entry activities that receive answers.
 */
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class WXLaunchMiniProgram {
    private WXLaunchMiniProgram() {
    }

    public static class Req extends BaseReq {
        /** Spelled as UserFragment spells it. */
        public static final int MINIPROGRAM_TYPE_RELEASE = 0;

        public String userName;
        public String path;
        public int miniprogramType = MINIPROGRAM_TYPE_RELEASE;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM;
        }
    }
}
