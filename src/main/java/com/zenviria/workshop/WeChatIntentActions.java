/*
 * Holds broadcast action strings for login and purchase success so that senders and receivers use
 * the same value; the private constructor blocks instances.
 */
package com.zenviria.workshop;

/**
 * Intent action 常量
 */
public final class WeChatIntentActions {

    /**
     * 微信登录成功广播
     */
    public static final String ACTION_WECHAT_LOGIN_SUCCESS = "com.zenviria.workshop.WECHAT_LOGIN_SUCCESS";

    /**
     * VIP 充值成功广播
     */
    public static final String ACTION_VIP_PURCHASE_SUCCESS = "com.zenviria.workshop.VIP_PURCHASE_SUCCESS";

    private WeChatIntentActions() {
        // no instance
    }
}
