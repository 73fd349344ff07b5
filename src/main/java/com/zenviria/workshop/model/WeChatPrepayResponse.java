/*
 * Gson target for the backend's prepay reply: an envelope with a code, a message and a millisecond
 * timestamp, plus a DataBean with the order fields and the signed values a WeChat pay request
 * needs. isSuccess decides whether data may be used. getOrderNo accepts either orderNo or a
 * numeric orderId, and getTimestampForPay converts the envelope time to seconds.
 */
package com.zenviria.workshop.model;

import com.google.gson.annotations.SerializedName;

/**
 * 微信支付预下单响应DTO
 */
public class WeChatPrepayResponse {

  @SerializedName("code")
  private int code;

  @SerializedName("message")
  private String message;

  @SerializedName("timestamp")
  private Long timestamp;

  @SerializedName("data")
  private DataBean data;

  public boolean isSuccess() {
    // Both conditions are needed: code 200 with no data object still counts as failure. After this
    // returns true, getData() is non-null.
    return code == 200 && data != null;
  }

  public DataBean getData() {
    return data;
  }

  public String getMessage() {
    return message;
  }

  /**
   * 获取秒级时间戳（微信PayReq.timeStamp单位是秒）
   * 后端返回毫秒级，需要转为秒级
   */
  public String getTimestampForPay() {
    if (timestamp != null) {
      // Integer division drops the milliseconds, so 1234567 becomes "1234". Returns null when the
      // reply had no timestamp.
      return String.valueOf(timestamp / 1000);
    }
    return null;
  }

  public static class DataBean {

    @SerializedName("orderNo")
    private String orderNo;

    /**
     * Declared as Number so Gson accepts an integer of any size. getOrderNo turns it into its
     * decimal text, so 1024 becomes "1024".
     */
    @SerializedName("orderId")
    private Number orderId;

    @SerializedName("planName")
    private String planName;

    @SerializedName("amount")
    private double amount;

    @SerializedName("durationDays")
    private int durationDays;

    @SerializedName("status")
    private String status;

    @SerializedName("appId")
    private String appId;

    @SerializedName("partnerId")
    private String partnerId;

    @SerializedName("prepayId")
    private String prepayId;

    /**
     * package is a Java keyword, so the field uses another name and SerializedName maps the JSON
     * key to it.
     */
    @SerializedName("package")
    private String packageValue;

    @SerializedName("nonceStr")
    private String nonceStr;

    /**
     * This string timestamp inside data is separate from the envelope's millisecond Long, which
     * getTimestampForPay uses.
     */
    @SerializedName("timestamp")
    private String timestamp;

    @SerializedName("sign")
    private String sign;

    public String getOrderNo() {
      // orderNo wins when both orderNo and orderId are present, and null means neither was sent.
      if (orderNo != null) {
        return orderNo;
      }
      if (orderId != null) {
        return String.valueOf(orderId);
      }
      return null;
    }

    public String getPlanName() {
      return planName;
    }

    public double getAmount() {
      return amount;
    }

    public int getDurationDays() {
      return durationDays;
    }

    public String getStatus() {
      return status;
    }

    public String getAppId() {
      return appId;
    }

    public String getPartnerId() {
      return partnerId;
    }

    public String getPrepayId() {
      return prepayId;
    }

    public String getPackageValue() {
      return packageValue;
    }

    public String getNonceStr() {
      return nonceStr;
    }

    public String getTimestamp() {
      return timestamp;
    }

    public String getSign() {
      return sign;
    }
  }
}
