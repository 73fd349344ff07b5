/*
 * Turns a birth year and month plus one of three person types into a statutory retirement age and
 * month under the delayed-retirement rules. calculate picks the base age, the number of counted
 * months that earns one month of delay, and the delay cap for the type. It counts how far the
 * undelayed retirement month lies from January 2025, rounds that up into a delay and adds the
 * delay to the base age. The age, the calendar month and a Calendar at local midnight on day 1 of
 * that month come back in a Result of final fields, whose label methods format them.
 */
package com.zenviria.workshop.newui.laboratory.retirement_countdown;

import java.util.Calendar;
import java.util.Locale;

/**
 * 中国法定退休年龄速算（延迟退休新政，按出生年月推算退休时点）。
 * 规则：
 * - 男职工原60周岁、女职工原55周岁：每4个月延迟1个月，最多延迟36个月；
 * - 原50周岁女职工：每2个月延迟1个月，最多延迟60个月；
 * - 延迟月数按原退休月份自2025年1月起的月序数向上取整计算。
 * 退休点统一取退休月的1日，用于天数倒计时。
 */
public final class ChinaRetirementPolicy {

    /** 人员类型：男职工 / 原55周岁女职工 / 原50周岁女职工 */
    public static final int TYPE_MALE = 0;
    public static final int TYPE_FEMALE_55 = 1;
    public static final int TYPE_FEMALE_50 = 2;

    private ChinaRetirementPolicy() {
    }

    public static Result calculate(int birthYear, int birthMonth, int personType) {
        // The month is clamped to 1..12, but birthYear is used exactly as given.
        int month = birthMonth < 1 ? 1 : birthMonth;
        month = month > 12 ? 12 : month;

        int basicAge;
        int periodMonth;
        int maxDelay;
        switch (personType) {
            case TYPE_FEMALE_55:
                basicAge = 55;
                periodMonth = 4;
                maxDelay = 36;
                break;
            case TYPE_FEMALE_50:
                basicAge = 50;
                periodMonth = 2;
                maxDelay = 60;
                break;
            case TYPE_MALE:
            default:
                basicAge = 60;
                periodMonth = 4;
                maxDelay = 36;
                // Rewriting personType means Result.personType is always one of the three
                // constants, so labels built from it match the rules actually applied.
                personType = TYPE_MALE;
                break;
        }

        // 原退休月份自2025年1月起的月序数，不大于0则不延迟
        final int baseY = 2025;
        // Month ordinal with January 2025 as 1. A man born May 1970 gets (1970 + 60 - 2025) * 12 +
        // 5 = 65. A man born December 1964 gets 0, so there is no delay.
        int diffMonths = (birthYear + basicAge - baseY) * 12 + month;
        int delayMonths;
        if (diffMonths <= 0) {
            delayMonths = 0;
        } else {
            // Integer ceiling division: 65 with a 4-month period gives (65 + 3) / 4 = 17, and a
            // count of 1 already yields 1.
            delayMonths = (diffMonths + periodMonth - 1) / periodMonth;
            // A man hits the 36-month cap once the count reaches 141, since ceil(140 / 4) is only
            // 35.
            if (delayMonths > maxDelay) {
                delayMonths = maxDelay;
            }
        }

        int totalRetireMonths = basicAge * 12 + delayMonths;
        int retireAgeYears = totalRetireMonths / 12;
        int retireAgeExtraMonths = totalRetireMonths % 12;

        // Counts months from year 0 with January as 0. The example gives 1970 * 12 + 4 + 737 =
        // 24381, which splits into year 2031 and month 24381 % 12 + 1 = 10, at age 61 years 5
        // months.
        int retireAbsMonth = birthYear * 12 + (month - 1) + totalRetireMonths;
        int retireYear = retireAbsMonth / 12;
        int retireMonth = retireAbsMonth % 12 + 1;

        // clear() drops the current time, so unset fields fall back to their defaults instead of
        // carrying today's values.
        Calendar retireDate = Calendar.getInstance();
        retireDate.clear();
        retireDate.set(retireYear, retireMonth - 1, 1, 0, 0, 0);
        retireDate.set(Calendar.MILLISECOND, 0);

        return new Result(birthYear, month, personType, basicAge, delayMonths,
                retireAgeYears, retireAgeExtraMonths, retireYear, retireMonth, retireDate);
    }

    public static String personTypeLabel(int personType) {
        switch (personType) {
            case TYPE_FEMALE_55:
                return "女职工（原55周岁）";
            case TYPE_FEMALE_50:
                return "女职工（原50周岁）";
            case TYPE_MALE:
            default:
                return "男职工";
        }
    }

    public static final class Result {
        public final int birthYear;
        public final int birthMonth;
        public final int personType;
        /** 原基准退休年龄（未延迟前的整周岁） */
        public final int originalAgeYears;
        /** 总延迟月数 */
        public final int delayMonths;
        /** 实际退休年龄（周岁 + 额外月数） */
        public final int retireAgeYears;
        public final int retireAgeExtraMonths;
        public final int retireYear;
        public final int retireMonth;
        /** 退休月月初日期时点 */
        public final Calendar retireDate;

        Result(int birthYear, int birthMonth, int personType, int originalAgeYears, int delayMonths,
               int retireAgeYears, int retireAgeExtraMonths, int retireYear, int retireMonth, Calendar retireDate) {
            this.birthYear = birthYear;
            this.birthMonth = birthMonth;
            this.personType = personType;
            this.originalAgeYears = originalAgeYears;
            this.delayMonths = delayMonths;
            this.retireAgeYears = retireAgeYears;
            this.retireAgeExtraMonths = retireAgeExtraMonths;
            this.retireYear = retireYear;
            this.retireMonth = retireMonth;
            this.retireDate = retireDate;
        }

        /**
         * Omits the month part when there are no extra months, giving "60周岁" rather than
         * "60周岁0个月".
         */
        public String ageLabel() {
            if (retireAgeExtraMonths <= 0) {
                return retireAgeYears + "周岁";
            }
            return retireAgeYears + "周岁" + retireAgeExtraMonths + "个月";
        }

        public String retireDateLabel() {
            return String.format(Locale.CHINA, "%d年%d月1日", retireYear, retireMonth);
        }

        public String retireMonthLabel() {
            return String.format(Locale.CHINA, "%d年%d月", retireYear, retireMonth);
        }
    }
}
