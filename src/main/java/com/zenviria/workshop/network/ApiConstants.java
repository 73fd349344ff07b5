/*
 * Holds endpoint paths and app identifiers. BASE_URL is read from a system property once, when the
 * class initializes, and REFRESH_TOKEN_URL is built from it at that moment, so later property
 * changes have no effect.
 */
package com.zenviria.workshop.network;

/**
 * API 公开常量（Base URL、AppId 等），供网络层与配置使用。
 */
public interface ApiConstants {

    /** 后端地址：系统属性 workshop.api.base_url 可将其指向别处（如本机的替身服务器） */
    String BASE_URL = System.getProperty("workshop.api.base_url", "http://203.0.113.10:8080");

    /** 刷新 Token 接口路径（与 BASE_URL 拼接） */
    String REFRESH_TOKEN_URL = BASE_URL + "/api/auth/token/refresh";
    /** 微信开放平台 AppId（预支付下单使用） */
    String WECHAT_OPEN_APP_ID = "YOUR_WECHAT_OPEN_APP_ID";
    String MINI_PROGRAM_USERNAME = "YOUR_MINI_PROGRAM_USERNAME";
    /** 会员后台 AppId（VIP 等接口用） */
    String MEMBERSHIP_APP_ID = "AWorkShop";
}
