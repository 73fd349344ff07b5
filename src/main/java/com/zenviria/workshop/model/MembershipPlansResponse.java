package com.zenviria.workshop.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 会员套餐列表响应：{ "code": 200, "message": "...", "data": [VipPlan...] }
 */
public class MembershipPlansResponse {

  @SerializedName("code")
  private int code;

  @SerializedName("message")
  private String message;

  @SerializedName("data")
  private List<VipPlan> data;

  public boolean isSuccess() {
    return code == 200 && data != null;
  }

  public List<VipPlan> getPlans() {
    return data;
  }

  public String getMessage() {
    return message;
  }
}
