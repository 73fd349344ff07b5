package com.zenviria.workshop.model;

import com.google.gson.annotations.SerializedName;

/**
 * 微信登录用户信息（/api/auth/wechat/login 的 data.userInfo，/api/user/info 的 data）
 */
public class WeChatUserInfo {

  @SerializedName("userId")
  private long userId;

  @SerializedName("nickname")
  private String nickname;

  @SerializedName("avatarUrl")
  private String avatarUrl;

  @SerializedName("vip")
  private boolean vip;

  @SerializedName("vipExpireTime")
  private String vipExpireTime;

  @SerializedName("vipPlanName")
  private String vipPlanName;

  @SerializedName("lastLoginTime")
  private String lastLoginTime;

  public long getUserId() {
    return userId;
  }

  public String getNickname() {
    return nickname;
  }

  public void setNickname(String nickname) {
    this.nickname = nickname;
  }

  public String getAvatarUrl() {
    return avatarUrl;
  }

  public void setAvatarUrl(String avatarUrl) {
    this.avatarUrl = avatarUrl;
  }

  public boolean isVip() {
    return vip;
  }

  public void setVip(boolean vip) {
    this.vip = vip;
  }

  public String getVipExpireTime() {
    return vipExpireTime;
  }

  public void setVipExpireTime(String vipExpireTime) {
    this.vipExpireTime = vipExpireTime;
  }

  public String getVipPlanName() {
    return vipPlanName;
  }

  public void setVipPlanName(String vipPlanName) {
    this.vipPlanName = vipPlanName;
  }

  public String getLastLoginTime() {
    return lastLoginTime;
  }

  public void setLastLoginTime(String lastLoginTime) {
    this.lastLoginTime = lastLoginTime;
  }
}
