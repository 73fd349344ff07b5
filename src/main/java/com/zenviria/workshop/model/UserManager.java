/*
 * Holds the logged-in user's LoginData in memory and mirrors it as Gson JSON under one
 * SharedPreferences key. The constructor loads that JSON, so the lazily created singleton starts
 * with whatever the last session saved. Each mutating method changes the in-memory object and then
 * rewrites the whole JSON, and logout clears both the memory and the stored copy. The getters read
 * only memory and fall back to "", null or false when there is no login data.
 */
package com.zenviria.workshop.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenviria.workshop.MyApplication;

import java.util.List;

/**
 * 用户数据管理器
 * 负责用户登录信息缓存、持久化和状态判断
 */
public class UserManager {

  /**
   * The volatile field, together with the double-checked lock in getInstance, makes other threads
   * see a fully built instance.
   */
  private static volatile UserManager instance;
  private static final String SP_NAME = "user_manager";
  public static final String KEY_LOGIN_DATA = "login_data";

  private final SharedPreferences sp;
  private final Gson gson;
  private LoginData loginData;

  private UserManager() {
    this.gson = new Gson();
    this.sp = MyApplication.getAppContext()
        .getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    // MyApplication's context must already be available before the first getInstance call.
    loadFromDisk();
  }

  public static UserManager getInstance() {
    if (instance == null) {
      synchronized (UserManager.class) {
        if (instance == null) {
          instance = new UserManager();
        }
      }
    }
    return instance;
  }

  // ======================== 登录/登出 ========================

  /**
   * 登录成功，保存登录数据
   */
  public void onLoginSuccess(LoginData loginData) {
    // Replaces any previous session as a whole, including its membership info and tokens.
    this.loginData = loginData;
    saveToDisk();
  }

  /**
   * 更新用户信息（已登录状态下刷新用户数据）
   * 注意：如果当前没有登录数据，不会更新
   */
  public void updateUserInfo(WeChatUserInfo userInfo) {
    // Without login data, or with a null userInfo, nothing is changed or saved. Otherwise only six
    // fields are copied onto the existing user object, and its other fields keep their stored
    // values. If no user object exists yet, the passed object itself is stored.
    if (loginData != null && userInfo != null) {
      if (loginData.getUserInfo() != null) {
        loginData.getUserInfo().setVip(userInfo.isVip());
        loginData.getUserInfo().setVipExpireTime(userInfo.getVipExpireTime());
        loginData.getUserInfo().setVipPlanName(userInfo.getVipPlanName());
        loginData.getUserInfo().setNickname(userInfo.getNickname());
        loginData.getUserInfo().setAvatarUrl(userInfo.getAvatarUrl());
        loginData.getUserInfo().setLastLoginTime(userInfo.getLastLoginTime());
      } else {
        loginData.setUserInfo(userInfo);
      }

      // 同步VIP信息到membershipInfo
      MembershipInfo membershipInfo = loginData.getMembershipInfo();
      // membershipInfo keeps its own VIP flag and expiry, so both copies are updated together to
      // keep isVip and getMembershipInfo in step.
      if (membershipInfo != null) {
        membershipInfo.setVip(userInfo.isVip());
        membershipInfo.setVipExpireTime(userInfo.getVipExpireTime());
      }

      saveToDisk();
    }
  }

  /**
   * 退出登录
   */
  public void logout() {
    loginData = null;
    sp.edit().remove(KEY_LOGIN_DATA).apply();
  }

  // ======================== 登录状态判断 ========================

  /**
   * 是否已登录（token和用户信息都存在）
   */
  public boolean isLoggedIn() {
    // A saved session with an empty token or no user object counts as logged out.
    return loginData != null
        && !TextUtils.isEmpty(loginData.getToken())
        && loginData.getUserInfo() != null;
  }

  // ======================== 数据获取 ========================

  public LoginData getLoginData() {
    return loginData;
  }

  public WeChatUserInfo getUserInfo() {
    return loginData != null ? loginData.getUserInfo() : null;
  }

  public String getToken() {
    // Returns "" when there is no login data, but a stored null token is still returned as null.
    return loginData != null ? loginData.getToken() : "";
  }

  public String getRefreshToken() {
    return loginData != null ? loginData.getRefreshToken() : "";
  }

  public String getNickname() {
    WeChatUserInfo info = getUserInfo();
    return info != null ? info.getNickname() : "";
  }

  public String getAvatarUrl() {
    WeChatUserInfo info = getUserInfo();
    return info != null ? info.getAvatarUrl() : "";
  }

  public boolean isVip() {
    WeChatUserInfo info = getUserInfo();
    return info != null && info.isVip();
  }

  public String getVipExpireTime() {
    WeChatUserInfo info = getUserInfo();
    // A missing expiry and an empty expiry both become null.
    if (info != null && info.getVipExpireTime() != null && !info.getVipExpireTime().isEmpty()) {
      return info.getVipExpireTime();
    }
    return null;
  }

  public String getVipPlanName() {
    WeChatUserInfo info = getUserInfo();
    return info != null ? info.getVipPlanName() : null;
  }

  public MembershipInfo getMembershipInfo() {
    return loginData != null ? loginData.getMembershipInfo() : null;
  }

  // ======================== 离线数据更新 ========================

  /**
   * 离线更新会员套餐列表
   */
  public void updateLocalMembershipPlans(List<VipPlan> plans) {
    if (loginData != null && plans != null) {
      MembershipInfo info = loginData.getMembershipInfo();
      // The membership holder is created on demand, so plans can be stored even when the login
      // returned none.
      if (info == null) {
        info = new MembershipInfo();
        loginData.setMembershipInfo(info);
      }
      info.setPlans(plans);
      saveToDisk();
    }
  }

  /**
   * 更新Token
   */
  public void updateToken(String newToken, String refreshToken) {
    if (loginData == null) {
      return;
    }
    // A null or empty argument leaves that token unchanged. Passing only a new access token
    // therefore keeps the current refresh token, and the data is still saved.
    if (newToken != null && !newToken.isEmpty()) {
      loginData.setToken(newToken);
    }
    if (refreshToken != null && !refreshToken.isEmpty()) {
      loginData.setRefreshToken(refreshToken);
    }
    saveToDisk();
  }

  // ======================== 持久化 ========================

  private void saveToDisk() {
    // Gson serializes the whole LoginData. A null loginData, which onLoginSuccess(null) can
    // produce, is written as the text "null", and loadFromDisk reads that back as null.
    String json = gson.toJson(loginData);
    sp.edit().putString(KEY_LOGIN_DATA, json).apply();
  }

  private void loadFromDisk() {
    String json = sp.getString(KEY_LOGIN_DATA, "");
    if (!TextUtils.isEmpty(json)) {
      try {
        // Corrupt or incompatible JSON is treated as logged out instead of crashing the
        // singleton's construction.
        loginData = gson.fromJson(json, LoginData.class);
      } catch (Exception e) {
        loginData = null;
      }
    }
  }
}
