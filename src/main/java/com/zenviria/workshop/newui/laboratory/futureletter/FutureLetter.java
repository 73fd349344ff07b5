/*
 * Serializable model of a letter that stays locked until a set time. It counts as unlocked when
 * its status flag is set or when the clock reaches unlockAt. getRemainingTime uses that check and
 * otherwise turns the time left into a short Chinese countdown.
 */
package com.zenviria.workshop.newui.laboratory.futureletter;

import java.io.Serializable;

/**
 * 数据模型类
 */
public class FutureLetter implements Serializable {
    public static final int STATUS_LOCKED = 0;
    public static final int STATUS_UNLOCKED = 1;

    /**
     * The local id defaults to the creation time in milliseconds; the server's id is held
     * separately in apiId.
     */
    public long id = System.currentTimeMillis();
    public long apiId = 0; // API返回的信件ID
    public String title;
    public String content;
    public String recipient;
    public String email; // 收件人邮箱
    public long unlockAt; // 解锁时间戳（毫秒）
    public long createdAt = System.currentTimeMillis(); // 创建时间戳（毫秒）
    public int status = STATUS_LOCKED;

    /**
     * 检查信件是否已解锁
     * 解锁条件：1) status = 1 或 2) 到达解锁时间
     */
    public boolean isUnlocked() {
        // Either condition is enough, so a letter can be unlocked before its time by setting the
        // status flag.
        return status == STATUS_UNLOCKED || System.currentTimeMillis() >= unlockAt;
    }

    /**
     * 获取剩余时间描述
     */
    public String getRemainingTime() {
        if (isUnlocked()) {
            return "已解锁";
        }

        long now = System.currentTimeMillis();
        long diff = unlockAt - now;

        // Example: 90,000,000 ms left gives 1 day and 1 hour, shown as "1 天 1 小时后解锁"; the int
        // products stay within int range.
        long days = diff / (1000 * 60 * 60 * 24);
        long hours = (diff % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);

        if (days > 0) {
            return days + " 天 " + hours + " 小时后解锁";
        } else {
            long minutes = (diff % (1000 * 60 * 60)) / (1000 * 60);
            if (hours > 0) {
                return hours + " 小时 " + minutes + " 分钟后解锁";
            } else {
                // Under one hour, this is the total number of seconds left, for example 125,000 ms
                // gives "125 秒后解锁".
                long seconds = diff / 1000;
                return seconds + " 秒后解锁";
            }
        }
    }
}
