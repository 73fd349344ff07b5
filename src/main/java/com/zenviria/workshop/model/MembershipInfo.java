package com.zenviria.workshop.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 会员信息（登录数据中的 membershipInfo，含本地缓存的套餐列表）
 */
public class MembershipInfo {

  @SerializedName("vip")
  private boolean vip;

  @SerializedName("vipExpireTime")
  private String vipExpireTime;

  @SerializedName("plans")
  private List<VipPlan> plans;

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

  public List<VipPlan> getPlans() {
    return plans;
  }

  public void setPlans(List<VipPlan> plans) {
    this.plans = plans;
  }
}
