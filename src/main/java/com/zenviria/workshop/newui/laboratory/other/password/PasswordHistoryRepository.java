/*
 * Keeps up to 50 history entries in a private SharedPreferences string set, each entry being the
 * bean's storage string. Inserting reads the set, adds the new entry and, when the set grows past
 * the cap, keeps only the 50 newest by creation time. Loading decodes every entry and sorts newest
 * first. Because entries live in a set, an identical string (same password, remark and
 * millisecond) is stored once.
 */
package com.zenviria.workshop.newui.laboratory.other.password;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 密码历史仓库（SharedPreferences 实现）
 */
public class PasswordHistoryRepository {
    private static final String PREFS_NAME = "pwd_history";
    private static final String KEY_ITEMS  = "items";
    private static final int    MAX_ENTRIES = 50;

    private final SharedPreferences prefs;

    public PasswordHistoryRepository(Context context) {
        // Uses the application context, so the caller's Context is used only to reach it.
        prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 插入新记录
     */
    public void insert(String password, String remark) {
        PasswordHistoryBean bean = new PasswordHistoryBean(
                password, remark, System.currentTimeMillis());
        // The set returned by getStringSet is copied before being changed, because the framework's
        // own instance must not be modified.
        Set<String> current = new HashSet<>(
                prefs.getStringSet(KEY_ITEMS, Collections.emptySet()));
        current.add(bean.toStorage());
        // 超出最大数量时删除最旧的
        if (current.size() > MAX_ENTRIES) {
            // With 51 entries the sorted list runs newest to oldest, so subList(0, 50) drops the
            // single oldest. Strings that fail to decode are also dropped during this rewrite.
            List<PasswordHistoryBean> list = toSortedList(current);
            List<PasswordHistoryBean> trimmed =
                    list.subList(0, MAX_ENTRIES);
            current = new HashSet<>();
            for (PasswordHistoryBean b : trimmed) {
                current.add(b.toStorage());
            }
        }
        prefs.edit().putStringSet(KEY_ITEMS, current).apply();
    }

    /**
     * 获取全部记录，按创建时间降序排列（最新的在前）
     */
    public List<PasswordHistoryBean> loadAll() {
        Set<String> stored = prefs.getStringSet(KEY_ITEMS, Collections.emptySet());
        // A missing key yields an empty list, and callers receive a read-only view.
        return Collections.unmodifiableList(toSortedList(stored));
    }

    /**
     * 清空历史
     */
    public void clearAll() {
        prefs.edit().remove(KEY_ITEMS).apply();
    }

    // ===== 私有工具 =====

    private List<PasswordHistoryBean> toSortedList(Set<String> raw) {
        // Strings rejected by fromStorage are skipped, so the result can be shorter than the set.
        List<PasswordHistoryBean> list = new ArrayList<>(raw.size());
        for (String s : raw) {
            PasswordHistoryBean b = PasswordHistoryBean.fromStorage(s);
            if (b != null) list.add(b);
        }
        // 降序（新的在前）
        Collections.sort(list, (a, b) -> Long.compare(b.getCreatedAt(), a.getCreatedAt()));
        return list;
    }
}
