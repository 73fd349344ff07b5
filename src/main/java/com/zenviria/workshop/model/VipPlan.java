package com.zenviria.workshop.model;

import com.google.gson.annotations.SerializedName;

/**
 * 会员套餐（/api/app-membership/plans 列表项）
 */
public class VipPlan {

  @SerializedName("planId")
  private int planId;

  @SerializedName("planName")
  private String planName;

  @SerializedName("price")
  private double price;

  @SerializedName("originalPrice")
  private double originalPrice;

  @SerializedName("durationDays")
  private int durationDays;

  @SerializedName("description")
  private String description;

  public int getPlanId() {
    return planId;
  }

  public String getPlanName() {
    return planName;
  }

  public double getPrice() {
    return price;
  }

  public double getOriginalPrice() {
    return originalPrice;
  }

  public int getDurationDays() {
    return durationDays;
  }

  public String getDescription() {
    return description;
  }
}
