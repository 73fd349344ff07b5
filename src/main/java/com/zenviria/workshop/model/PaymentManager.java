/*
 * Keeps at most one pending order number in a private SharedPreferences file, so it survives
 * process restarts until clearPending removes it. The single instance is created lazily, using
 * double-checked locking on a volatile field.
 */
package com.zenviria.workshop.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenviria.workshop.MyApplication;

/**
 * 支付相关的数据持久化（目前用于保存待查询的订单号）
 */
public class PaymentManager {
  private static final String SP_NAME = "payment_pending";
  private static final String KEY_ORDER_NO = "order_no";
  private static volatile PaymentManager instance;
  private final SharedPreferences sp;

  private PaymentManager() {
    sp = MyApplication.getAppContext()
        .getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
  }

  public static PaymentManager getInstance() {
    if (instance == null) {
      synchronized (PaymentManager.class) {
        if (instance == null) {
          instance = new PaymentManager();
        }
      }
    }
    return instance;
  }

  /**
   * A new value overwrites any earlier pending order. apply updates memory at once and writes to
   * disk asynchronously, so getPendingOrderNo sees the value immediately.
   */
  public void savePendingOrder(String orderNo) {
    sp.edit().putString(KEY_ORDER_NO, orderNo).apply();
  }

  public String getPendingOrderNo() {
    // An empty string, not null, means there is no pending order.
    return sp.getString(KEY_ORDER_NO, "");
  }

  public void clearPending() {
    sp.edit().remove(KEY_ORDER_NO).apply();
  }
}
