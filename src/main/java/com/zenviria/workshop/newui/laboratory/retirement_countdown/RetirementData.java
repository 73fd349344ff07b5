/*
 * Stores the user's birth year and month, person type, theme index and dream-plan choices in one
 * private SharedPreferences file, and derives retirement figures from them. The constructor opens
 * the file and converts an old gender value into a person type before any getter runs. The
 * retirement getters rerun ChinaRetirementPolicy.calculate on the stored values at every call, so
 * a setter's change shows up on the next read without any cache to refresh.
 */
package com.zenviria.workshop.newui.laboratory.retirement_countdown;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class RetirementData {

    private static final String PREFS_NAME = "retirement_prefs";
    private static final String KEY_BIRTH_YEAR = "birth_year";
    private static final String KEY_BIRTH_MONTH = "birth_month";
    private static final String KEY_BIRTH_DAY = "birth_day";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_RETIREMENT_AGE = "retirement_age";
    private static final String KEY_THEME = "theme_index";
    private static final String KEY_FIRST_SETUP = "first_setup";
    private static final String KEY_DREAM_MASK = "dream_mask";
    private static final String KEY_RETIREMENT_DECLARATION = "retirement_declaration";
    /** 人员类型（男职工 / 女职工），取代旧的性别字段 */
    private static final String KEY_PERSON_TYPE = "person_type";

    private final SharedPreferences prefs;

    public RetirementData(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        migrateIfNeeded();
    }

    /**
     * Runs only when a gender is stored but no person type yet, so it writes at most once. Gender
     * 1 maps to the male type and any other value to the 55-year female type. The old gender key
     * is left in place.
     */
    private void migrateIfNeeded() {
        if (!prefs.contains(KEY_PERSON_TYPE) && prefs.contains(KEY_GENDER)) {
            int oldGender = prefs.getInt(KEY_GENDER, 1);
            int personType = oldGender == 1
                    ? ChinaRetirementPolicy.TYPE_MALE
                    : ChinaRetirementPolicy.TYPE_FEMALE_55;
            prefs.edit().putInt(KEY_PERSON_TYPE, personType).apply();
        }
    }

    public void setBirthYearMonth(int year, int month) {
        // Clamps the month to 1..12 but stores the year unchanged, and sets the flag that hasSetup
        // reports afterwards.
        int safeMonth = month < 1 ? 1 : (month > 12 ? 12 : month);
        prefs.edit()
                .putInt(KEY_BIRTH_YEAR, year)
                .putInt(KEY_BIRTH_MONTH, safeMonth)
                .putBoolean(KEY_FIRST_SETUP, true)
                .apply();
    }

    public int getBirthYear() {
        // These defaults apply until setBirthYearMonth has run, so before setup the figures are
        // based on January 1990.
        return prefs.getInt(KEY_BIRTH_YEAR, 1990);
    }

    public int getBirthMonth() {
        return prefs.getInt(KEY_BIRTH_MONTH, 1);
    }

    /** 生日固定按当月 1 日处理 */
    public int getBirthDay() {
        return 1;
    }

    public boolean hasSetup() {
        return prefs.getBoolean(KEY_FIRST_SETUP, false);
    }

    public void setPersonType(int personType) {
        prefs.edit().putInt(KEY_PERSON_TYPE, personType).apply();
    }

    public int getPersonType() {
        return prefs.getInt(KEY_PERSON_TYPE, ChinaRetirementPolicy.TYPE_MALE);
    }

    /** 兼容旧逻辑：男职工 → 1，否则 0（女） */
    public int getGender() {
        return getPersonType() == ChinaRetirementPolicy.TYPE_MALE ? 1 : 0;
    }

    public void setTheme(int themeIndex) {
        prefs.edit().putInt(KEY_THEME, themeIndex).apply();
    }

    public int getTheme() {
        return prefs.getInt(KEY_THEME, 0);
    }

    /** 保存退休梦想计划勾选位掩码与退休宣言 */
    public void setDreamPlan(int mask, String declaration) {
        // A null declaration is saved as an empty string and other declarations are trimmed, so
        // the value stored here is never null.
        prefs.edit()
                .putInt(KEY_DREAM_MASK, mask)
                .putString(KEY_RETIREMENT_DECLARATION, declaration == null ? "" : declaration.trim())
                .apply();
    }

    public int getDreamMask() {
        return prefs.getInt(KEY_DREAM_MASK, 0);
    }

    public String getRetirementDeclaration() {
        return prefs.getString(KEY_RETIREMENT_DECLARATION, "");
    }

    /** 当前配置下的完整法定退休速算结果 */
    public ChinaRetirementPolicy.Result getPolicyResult() {
        return ChinaRetirementPolicy.calculate(getBirthYear(), getBirthMonth(), getPersonType());
    }

    public Calendar getRetirementDate() {
        // Each call builds a fresh Calendar through calculate, so callers may change the returned
        // object without affecting later calls.
        return getPolicyResult().retireDate;
    }

    public Calendar getBirthDate() {
        Calendar c = Calendar.getInstance();
        c.clear();
        // Uses the same day-1, local-midnight convention as the retirement date, so the two can be
        // subtracted directly for progress.
        c.set(getBirthYear(), getBirthMonth() - 1, 1, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** 实际退休年龄的整周岁部分 */
    public int getRetirementAge() {
        // 不含额外月数；精确展示请用 getPolicyResult().ageLabel()
        return getPolicyResult().retireAgeYears;
    }

    public String getRetirementAgeLabel() {
        return getPolicyResult().ageLabel();
    }
}
