/*
 * Holds one generated password with its remark and creation time in milliseconds, and turns it
 * into a single pipe-delimited string for storage and back. The equality and hash methods compare
 * all three fields.
 */
package com.zenviria.workshop.newui.laboratory.other.password;

/**
 * 生成历史记录实体
 * 用于存储在 SharedPreferences 中，使用简单的分隔符序列化
 */
public class PasswordHistoryBean {
    private final String password;
    private final String remark;
    private final long createdAt;

    public PasswordHistoryBean(String password, String remark, long createdAt) {
        this.password = password;
        this.remark = remark;
        this.createdAt = createdAt;
    }

    public String getPassword() {
        return password;
    }

    public String getRemark() {
        return remark;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    /**
     * 序列化为字符串存储
     * 格式：password|remark|createdAt
     */
    public String toStorage() {
        return password + "|" + remark + "|" + createdAt;
    }

    /**
     * 从存储字符串反序列化
     */
    public static PasswordHistoryBean fromStorage(String stored) {
        if (stored == null || stored.isEmpty()) {
            return null;
        }
        // Splits from the right: for "a|b|x|42" the last pipe comes before "42" and the one before
        // it comes before "x", giving password "a|b" and remark "x". Everything ahead of the
        // second-to-last pipe therefore counts as the password.
        int lastPipe = stored.lastIndexOf('|');
        if (lastPipe == -1) return null;

        int secondLastPipe = stored.lastIndexOf('|', lastPipe - 1);
        if (secondLastPipe == -1) return null;

        String password = stored.substring(0, secondLastPipe);
        String remark = stored.substring(secondLastPipe + 1, lastPipe);
        String timeStr = stored.substring(lastPipe + 1);

        // A tail that is not a number, or is too large for a long, returns null instead of
        // throwing, so callers can skip the entry.
        try {
            long createdAt = Long.parseLong(timeStr);
            return new PasswordHistoryBean(password, remark, createdAt);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "PasswordHistoryBean{password='" + password + "', remark='" + remark + "', createdAt=" + createdAt + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PasswordHistoryBean that = (PasswordHistoryBean) o;
        if (createdAt != that.createdAt) return false;
        if (password != null ? !password.equals(that.password) : that.password != null) return false;
        return remark != null ? remark.equals(that.remark) : that.remark == null;
    }

    @Override
    public int hashCode() {
        int result = password != null ? password.hashCode() : 0;
        result = 31 * result + (remark != null ? remark.hashCode() : 0);
        // Folds the 64-bit time into 32 bits by XOR-ing its high and low halves, the same mix that
        // Long.hashCode uses.
        result = 31 * result + (int) (createdAt ^ (createdAt >>> 32));
        return result;
    }
}
