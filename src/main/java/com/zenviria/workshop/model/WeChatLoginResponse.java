package com.zenviria.workshop.model;

import com.google.gson.annotations.SerializedName;

/**
 * 微信登录响应：{ "code": 200, "message": "...", "data": LoginData }
 */
public class WeChatLoginResponse {

  @SerializedName("code")
  private int code;

  @SerializedName("message")
  private String message;

  @SerializedName("data")
  private LoginData data;

  public boolean isSuccess() {
    return code == 200 && data != null;
  }

  public LoginData getData() {
    return data;
  }

  public String getMessage() {
    return message;
  }
}
