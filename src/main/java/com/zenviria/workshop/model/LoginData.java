package com.zenviria.workshop.model;

import com.google.gson.annotations.SerializedName;

/**
 * 登录返回数据（UserManager 以 JSON 持久化；TokenRefreshHelper 读取同一 JSON 的 token / refreshToken）
 */
public class LoginData {

  @SerializedName("token")
  private String token;

  @SerializedName("refreshToken")
  private String refreshToken;

  @SerializedName("userInfo")
  private WeChatUserInfo userInfo;

  @SerializedName("membershipInfo")
  private MembershipInfo membershipInfo;

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public String getRefreshToken() {
    return refreshToken;
  }

  public void setRefreshToken(String refreshToken) {
    this.refreshToken = refreshToken;
  }

  public WeChatUserInfo getUserInfo() {
    return userInfo;
  }

  public void setUserInfo(WeChatUserInfo userInfo) {
    this.userInfo = userInfo;
  }

  public MembershipInfo getMembershipInfo() {
    return membershipInfo;
  }

  public void setMembershipInfo(MembershipInfo membershipInfo) {
    this.membershipInfo = membershipInfo;
  }
}
